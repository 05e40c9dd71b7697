/*
 * Checks ResourceUtil.getString by resource name: a present string is read, and an unknown name
 * throws Resources.NotFoundException instead of returning a value.
 */
package com.renlano.global.base.resource;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {

    @Test
    public void getStringReadsAPresentNameAndThrowsOnAMissingOne() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Security", ResourceUtil.getString(context, "app_name"));
        try {
            ResourceUtil.getString(context, "no_such_config_key");
            // Reached only when nothing was thrown; the NotFoundException handler does not catch
            // AssertionError, so the test fails.
            throw new AssertionError("a missing name must throw");
        } catch (Resources.NotFoundException expected) {
        }
    }
}
