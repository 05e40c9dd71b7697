package com.renlano.global.share;

import androidx.core.content.FileProvider;

/**
 * 分享的图片文件通过内容解析器共享的方式
 */
public class ShareFileProvider extends FileProvider {
}
