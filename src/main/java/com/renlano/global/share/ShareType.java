/*
 * Source-retained int constants naming kinds of shared content; Image is 2.
 */
package com.renlano.global.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareType {
    /**链接 */
    int Link = 0;
    int Image = 1 << 1;
}
