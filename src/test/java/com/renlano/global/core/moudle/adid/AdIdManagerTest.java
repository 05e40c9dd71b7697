/*
 * Reads the advertising id from two AdIdManager sources under Robolectric. The GOOGLE source must
 * yield a 36-character id that does not begin with "00000000". The HW source must return the value
 * stored under preference_param_advertising_id.
 */
package com.renlano.global.core.moudle.adid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.renlano.global.base.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdIdManagerTest {

    // Google's id as the client gives it; Huawei's all-zero id falls back to the stored one
    @Test
    public void adIdFromEachSource() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String google = AdIdManager.create(AdIdManager.AdIdType.GOOGLE).getAdIdSync(context);
        assertEquals(36, google.length());
        assertFalse(google.startsWith("00000000"));
        // The preference is written before the HW read, and the test expects exactly that value
        // back.
        PreferenceUtil.putString(context, "preference_param_advertising_id", "stored-id");
        assertEquals("stored-id", AdIdManager.create(AdIdManager.AdIdType.HW).getAdIdSync(context));
    }
}
