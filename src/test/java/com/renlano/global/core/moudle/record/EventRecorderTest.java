/*
 * Checks that EventRecorder's pay, login-session and restart events reach the analytics log route,
 * with a fresh local server as the client log domain. setUp must finish the recorder's initSdk and
 * then point DfgaPlatform at the server's base URL, so events are posted to it. events() rebuilds
 * the list of received request bodies until enough have arrived. The tests then search those
 * bodies as text. The second test drives RoleLoginRecordReceiver directly and reads the next
 * AlarmManager alarm to see whether it armed itself again.
 */
package com.renlano.global.core.moudle.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.renlano.dfga.sdk.DfgaConfig;
import com.renlano.dfga.sdk.DfgaPlatform;
import com.renlano.global.base.AppContext;
import com.google.gson.Gson;
import com.renlano.global.core.bean.LoginBean;
import com.renlano.global.core.cache.SdkSessionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EventRecorderTest {
    private StandInServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        AppContext.init(mContext);
        // Port 0 lets the server pick a free port. getBaseUrl then carries that port into the
        // config below.
        mServer = StandInServer.start(0);
        String[] miit = new String[1];
        EventRecorder.getDfgaRecorder().initSdk(v -> miit[0] = v);
        // Init goes on only once the analytics answer the MIIT listener.
        assertNotNull(miit[0]);
        // The client log domain of this run: the stand-in server on its chosen port.
        DfgaPlatform.getInstance().initAppInfo(mContext, new DfgaConfig.Builder().setTaskId(4).setAppId(1)
                .setClientLogDomain(mServer.getBaseUrl()).build());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * The list is cleared and refilled from all requests received so far on every round, so there
     * are no duplicates. After 30 seconds it returns what it has, even if that is fewer than
     * count, and the caller's assertions report the shortfall.
     */
    private List<String> events(int count) throws InterruptedException {
        List<String> events = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 30000; events.size() < count && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            events.clear();
            for (StandInServer.Request request : mServer.received()) {
                events.add(request.bodyText());
            }
        }
        return events;
    }

    // Both naming schemes of the pay events, and a login session recorded once per uid
    @Test
    public void recorderEventsReachTheLogRoute() throws Exception {
        // A capitalised store name here and a lower-case one below both come out as "payTo" plus
        // the capitalised name, as the assertions below check.
        EventRecorder.getInstance().recordPay("Huawei", "p1", "u1", "o1", "success", "");
        EventRecorder.getInstance().reportPayEvent("flexion", "p2", "u1", "o2", "cancel", "");
        EventRecorder.getLoginRecorder().recordSession("u1");
        // The same uid a second time sends nothing, which is why exactly three events are
        // expected.
        EventRecorder.getLoginRecorder().recordSession("u1");
        List<String> events = events(3);
        assertEquals(3, events.size());
        String all = String.join("\n", events);
        assertTrue(all, all.contains("\"event\":\"payToHuawei\"") && all.contains("\"orderid\":\"o1\""));
        assertTrue(all, all.contains("\"event\":\"payToFlexion\"") && all.contains("\"result\":\"cancel\""));
        assertTrue(all, all.contains("\"event\":\"loginSDK\""));
    }

    // The alarm's receiver records a new session and arms the next one while a user is in
    @Test
    public void receiverRecordsAndReArms() throws Exception {
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // With no user logged in, the receiver neither records an event nor schedules an alarm.
        SdkSessionState.getInstance().clearUserInfo();
        new RoleLoginRecordReceiver().onReceive(mContext, new Intent());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        // A login bean holding only a uid is enough for the receiver to act.
        SdkSessionState.getInstance().setLoginBean(new Gson().fromJson("{\"uid\":\"u2\"}", LoginBean.class));
        new RoleLoginRecordReceiver().onReceive(mContext, new Intent());
        assertTrue(events(1).get(0).contains("\"event\":\"restart\""));
        // The receiver schedules the next alarm again, which the shadow AlarmManager shows as
        // scheduled.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
