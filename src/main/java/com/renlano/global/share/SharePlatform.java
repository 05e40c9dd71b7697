/*
 * Source-retained int constants identifying share targets; WX evaluates to 4 | 8 = 12.
 */
package com.renlano.global.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SharePlatform {
    int Facebook = 1;
    int TWITTER = 3;
    int Ins = 1 << 4;
    int VK = 9;
    int WX=  1 << 2 | 1 << 3;
}
