/*
 * Intent-based sharing restricted to the Instagram app package, with its own log tag; all logic is
 * inherited.
 */
package com.renlano.global.share.instagram;

import com.renlano.global.share.factory.IntentSharePlatform;

public class InsSharePlatform extends IntentSharePlatform {

    @Override
    protected String platformName() {
        return "InsSharePlatform--";
    }

    @Override
    protected String platformPackage() {
        return "com.instagram.android";
    }


}
