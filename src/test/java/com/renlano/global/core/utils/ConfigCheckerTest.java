/*
 * Checks ConfigChecker against an app's resources and the session state. An activity built for the
 * app's example component passes the theme, Facebook provider, required config and Google app id
 * checks. An activity whose resources hide one required string fails the config check, logs why
 * and also fails the theme check. checkSdkInitialized is shown to follow the session's privacy
 * flag, and the shared state is reset at the end.
 */
package com.renlano.global.core.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.renlano.global.core.cache.SdkSessionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConfigCheckerTest {

    /** An activity whose resources lack af_dev_key, as a game that left it out of its config. */
    public static class NoAfKeyActivity extends Activity {
        @Override
        public Resources getResources() {
            // The new Resources shares the real assets, display metrics and configuration, so
            // every lookup except the one hidden below behaves as before.
            Resources res = super.getResources();
            return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                @Override
                public int getIdentifier(String name, String type, String pkg) {
                    // getIdentifier returns 0 when a name does not exist, so any check that looks
                    // up af_dev_key by name finds nothing, while all other names resolve normally.
                    return "af_dev_key".equals(name) ? 0 : super.getIdentifier(name, type, pkg);
                }
            };
        }
    }

    @Test
    public void shippedConfigPassesEveryCheck() {
        // The intent names the app's example activity as its component, so whatever the checks
        // read from that activity's manifest entry comes from the shipped config.
        Activity game = Robolectric.buildActivity(Activity.class,
                new Intent().setClassName("com.soltetec.app", "com.soltetec.app.example.ExampleActivity")).setup().get();
        assertTrue(ConfigChecker.checkAppTheme(game));
        assertTrue(ConfigChecker.checkFacebookProvider(game));
        assertTrue(ConfigChecker.checkRequiredConfig(game));
        assertTrue(ConfigChecker.checkGoogleAppId(game));
    }

    @Test
    public void missingStringWrongThemeAndEarlyCallsFail() {
        Activity activity = Robolectric.buildActivity(NoAfKeyActivity.class).setup().get();
        assertFalse(ConfigChecker.checkRequiredConfig(activity));
        // The log under tag "SuperPrismGames" must contain a message ending with the text shown,
        // which names the missing key.
        assertTrue(ShadowLog.getLogsForTag("SuperPrismGames").stream().anyMatch(l -> l.msg.endsWith("未配置af_dev_key")));
        assertFalse(ConfigChecker.checkAppTheme(activity));

        // With privacy not yet agreed the check fails, and agreeing is enough for it to pass. The
        // reset afterwards keeps the flag from leaking into later tests, because SdkSessionState
        // is a singleton.
        assertFalse(ConfigChecker.checkSdkInitialized(activity, "login"));
        SdkSessionState.getInstance().setPrivacyAgreed(true);
        assertTrue(ConfigChecker.checkSdkInitialized(activity, "login"));
        SdkSessionState.getInstance().reset();
    }
}
