/*
 * Intent-based sharing restricted to the VK app package; all behaviour is inherited from the base
 * class.
 */
package com.renlano.global.share.vk;

import com.renlano.global.share.factory.IntentSharePlatform;

public class VkSharePlatform extends IntentSharePlatform {

    @Override
    protected String platformName() {
        return "VkSharePlatform--";
    }

    @Override
    protected String platformPackage() {
        return "com.vkontakte.android";
    }

}
