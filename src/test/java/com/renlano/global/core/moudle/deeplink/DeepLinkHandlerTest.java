/*
 * Checks that a deep link arriving before privacy consent is held in the session and sent as an
 * event once consent is given. The link's eventName and from parameters must appear in the body of
 * the first request the StandInServer receives, as "event" and "from". The test polls up to 30 s
 * for that request and stops the server at the end.
 */
package com.renlano.global.core.moudle.deeplink;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renlano.dfga.sdk.DfgaConfig;
import com.renlano.dfga.sdk.DfgaPlatform;
import com.renlano.global.base.AppContext;
import com.renlano.global.base.resource.ResourceUtil;
import com.renlano.global.core.cache.SdkSessionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerTest {

    // A link that comes before consent is held, and tracked once consent is given
    @Test
    public void linkHeldUntilConsent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        StandInServer server = StandInServer.start(0);
        // The tracking platform is pointed at the local server's base URL, so the event sent after
        // dispatch shows up in server.received().
        DfgaPlatform.getInstance().initAppInfo(context, new DfgaConfig.Builder().setAppId(1)
                .setClientLogDomain(server.getBaseUrl()).build());
        // The scheme joins "wp" with the facebook_app_id resource value; eventName and from are
        // the query values expected in the event.
        String link = "wp" + ResourceUtil.getString(context, "facebook_app_id") + "://event?eventName=promo&from=mail";
        SdkSessionState.getInstance().setPrivacyAgreed(false);
        DeepLinkHandler.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // With consent withheld, handleIntent leaves a pending handler in the session instead of
        // sending the event.
        assertNotNull(SdkSessionState.getInstance().getModuleHandler());
        SdkSessionState.getInstance().setPrivacyAgreed(true);
        DeepLinkHandler.dispatchPending();
        // Once consent is set, dispatchPending clears the held handler.
        assertNull(SdkSessionState.getInstance().getModuleHandler());
        for (long end = System.currentTimeMillis() + 30000; server.received().isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // Only the first received request is inspected; the assertion message prints its body if a
        // field is missing.
        String event = server.received().get(0).bodyText();
        assertTrue(event, event.contains("\"event\":\"promo\"") && event.contains("\"from\":\"mail\""));
        server.stop();
    }
}
