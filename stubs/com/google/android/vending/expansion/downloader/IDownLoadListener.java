/* Stand-in for the game SDK's modified copy of Google's expansion downloader (no artifact): see ObbDownLoadClient. */
package com.google.android.vending.expansion.downloader;

import java.util.List;

public interface IDownLoadListener {
    void failed(int code);

    void success(List<ObbFileInfo> list);
}
