package com.renlano.global.core.moudle.obb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renlano.global.base.AppContext;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.ObbFileStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import stub.server.ObbRoutes;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ObbFileManagerTest {
    private StandInServer mServer;
    private Activity mActivity;
    private String mAnswer;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // The port of obb_server_url.
        mServer = StandInServer.start(18380);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        ObbRoutes.reset();
    }

    @After
    public void tearDown() {
        mServer.stop();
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

    // J19: the files Google Play lists, each matched by name and exact size in the OBB folder
    @Test
    public void obbFilesAreCheckedAgainstTheObbFolder() throws Exception {
        assertEquals("none", check());
        String main = "main.1.com.soltetec.app.obb";
        ObbRoutes.publish("com.soltetec.app", main, 3);
        ObbRoutes.publish("com.soltetec.app", "patch.1.com.soltetec.app.obb", 5);
        File file = new File(mActivity.getObbDir(), main);
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[3]);
        }
        assertEquals(main + "=true patch.1.com.soltetec.app.obb=false", check());
        assertTrue(mServer.received().get(1).query.contains("package=com.soltetec.app"));
    }

    @Test
    public void aServerFailureReachesOnFailed() throws Exception {
        mServer.stop();
        assertEquals("failed -1", check());
        mServer = StandInServer.start(18380);
    }
}
