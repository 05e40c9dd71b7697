package com.naver.glink.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.core.PlugCore;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.naver.NaverCafeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GlinkBaseTest {
    private StandInServer mServer;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(18380);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkSessionState.getInstance().reset();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Polls every 10 ms for up to 30 seconds and each pass rebuilds, from the server's full log,
     * the parameters of requests to path; it returns what it found even with fewer than count, so
     * a later get can throw.
     */
    private List<Map<String, String>> received(String path, int count) throws InterruptedException {
        List<Map<String, String>> params = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 30000; params.size() < count && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            params.clear();
            for (StandInServer.Request request : mServer.received()) {
                if (request.path.equals(path)) params.add(request.params());
            }
        }
        return params;
    }

    /** Statistics and jackpot events reach the server with the cafe and the session; the SDK's end opens a new session. */
    @Test
    public void statisticsAndJackpotReachServer() throws Exception {
        // The community ID passed here, 28000001, is what the stats request must carry as
        // communityId.
        Glink.init(mActivity, "client", "secret", 28000001);
        // A click with the numbers 12 and 34; the server is expected to see 34 as itemId.
        JackpotLogger.logClick(JackpotEvent.CLICK.ARTICLE_DETAIL_COMMENT_TRANSLATION, 12, 34);
        Statistics.sendRequest("GSP");
        // Resetting the SDK state ends the session, so the exposure logged next carries a
        // different session than the click.
        SdkState.reset();
        JackpotLogger.log(JackpotEvent.EXPOSURE.EMPTY_SCENE_SDK_END);

        Map<String, String> stat = received("/stats", 1).get(0);
        assertEquals("GSP", stat.get("code"));
        assertEquals("28000001", stat.get("communityId"));
        List<Map<String, String>> jackpot = received("/jackpot", 2);
        // Relies on the server recording the click before the exposure, in the order they were
        // logged.
        assertEquals("ARTICLE_DETAIL_COMMENT_TRANSLATION", jackpot.get(0).get("event"));
        assertEquals("34", jackpot.get(0).get("itemId"));
        assertEquals("exposure", jackpot.get(1).get("type"));
        assertEquals(stat.get("session"), jackpot.get(0).get("session"));
        assertNotEquals(stat.get("session"), jackpot.get(1).get("session"));
    }

    /** Opening the community hands the plug-in the SDK's logged-in user; without one it is logged out. */
    @Test
    public void accountProviderAnswersLoggedInUser() {
        // Starting the cafe links the plug-in to the SDK's login state, which has no user yet
        // after setUp's reset.
        NaverCafeManager.start(mActivity);
        assertFalse(SdkConfig.isLoggedIn());
        // Setting a login bean is enough for the plug-in to answer with its uid and username.
        SdkSessionState.getInstance().setLoginBean(
                JsonUtils.fromJson("{\"uid\":\"100001\",\"token\":\"t\",\"username\":\"Mina\"}", LoginBean.class));
        assertTrue(SdkConfig.isLoggedIn());
        assertEquals("100001", PlugCore.getUserId());
        assertEquals("Mina", PlugCore.getNickname());
    }
}
