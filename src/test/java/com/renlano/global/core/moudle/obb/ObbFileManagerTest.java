package com.renlano.global.core.moudle.obb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.ObbDownLoadClient;
import com.renlano.global.base.AppContext;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.ObbFileStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObbFileManagerTest {
    private Activity mActivity;
    private String mAnswer;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String check() throws Exception {
        mAnswer = null;
        ObbFileManager.checkObbFiles(mActivity, "license-key", new IGlobalSdkAPICallback.IGetExternalFilesCallback() {
            @Override
            public void onFailed(int code) {
                mAnswer = "failed " + code;
            }

            @Override
            public void noObbFileInGooglePlay() {
                mAnswer = "none";
            }

            @Override
            public void onObbInfo(List<ObbFileStatus> list) {
                StringBuilder answer = new StringBuilder();
                for (ObbFileStatus status : list) {
                    answer.append(status.getFileName()).append('=').append(status.isMatching()).append(' ');
                }
                mAnswer = answer.toString().trim();
            }
        });
        for (int i = 0; i < 300 && mAnswer == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return mAnswer;
    }

    // J19: the licence server's stand-in refuses, so the check ends in onFailed
    @Test
    public void theLicenceRefusalReachesOnFailed() throws Exception {
        assertEquals("failed " + ObbDownLoadClient.NOT_LICENSED, check());
    }
}
