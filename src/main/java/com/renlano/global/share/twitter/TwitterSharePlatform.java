/*
 * Intent-based sharing restricted to the Twitter package; the base class also pins its intent to
 * the first matching activity.
 */
package com.renlano.global.share.twitter;

import com.renlano.global.share.factory.IntentSharePlatform;

public class TwitterSharePlatform extends IntentSharePlatform {

    @Override
    protected String platformName() {
        return "TwitterSharePlatform--";
    }

    @Override
    protected String platformPackage() {
        return "com.twitter.android";
    }

}
