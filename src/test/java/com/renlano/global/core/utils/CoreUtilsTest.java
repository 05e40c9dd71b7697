/*
 * Tests core helpers against the Robolectric application context. It covers how DeviceUtil picks
 * the device identifier and round-trips a string through encrypt and decrypt, and the order in
 * which DomainUtils moves through its domains. It also checks the order in which LanguageUtil
 * chooses the game language, and what PreconditionCheck requires for each share type. Session
 * state is reset after every test because several checks write into the shared SdkSessionState.
 */
package com.renlano.global.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.renlano.global.base.AppContext;
import com.renlano.global.base.util.PreferenceUtil;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.share.factory.ShareObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    private Context ctx;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        ctx = AppContext.getContext();
    }

    @After
    public void tearDown() {
        SdkSessionState.getInstance().reset();
    }

    @Test
    public void deviceIdsAndLocalCipher() {
        // The identifier must be stable across calls and equal to getDfgaUdid until an advertising
        // id is stored in preferences, which getDfgaUdid then returns instead. After a phone
        // number is put into the session, getDeviceIdentifier returns that number.
        String ndid = DeviceUtil.getDeviceIdentifier(ctx);
        assertEquals(ndid, DeviceUtil.getDeviceIdentifier(ctx));
        assertEquals(ndid, DeviceUtil.getDfgaUdid(ctx));
        PreferenceUtil.putString(ctx, "preference_param_advertising_id", "ad-1");
        assertEquals("ad-1", DeviceUtil.getDfgaUdid(ctx));
        SdkSessionState.getInstance().setPhoneNumber("+821000");
        assertEquals("+821000", DeviceUtil.getDeviceIdentifier(ctx));

        // The sealed text must differ from the input, and decrypt must give the input back.
        String sealed = DeviceUtil.encrypt("token-1");
        assertNotEquals("token-1", sealed);
        assertEquals("token-1", DeviceUtil.decrypt(sealed));
    }

    @Test
    public void domainsFailOverInOrder() {
        // The two added domains point at ports 1 and 2. The loop moves on until the 18380 domain
        // is current, so it ends only if that domain is in the list.
        DomainUtils.updateDomains(Arrays.asList("http://127.0.0.1:1", "http://127.0.0.1:2"));
        while (!DomainUtils.getCurrentDomain().equals("http://127.0.0.1:18380")) DomainUtils.getNextDomain();
        // From the 18380 domain, the next calls give port 1, then port 2, and then 18380 again.
        // That shows the list is walked in order and wraps around, while getGatewayDomains still
        // reports only the 18380 domain.
        assertEquals("http://127.0.0.1:1", DomainUtils.getNextDomain());
        assertEquals("http://127.0.0.1:2", DomainUtils.getNextDomain());
        assertEquals("http://127.0.0.1:18380", DomainUtils.getNextDomain());
        assertEquals("http://127.0.0.1:18380", DomainUtils.getGatewayDomains());
    }

    @Test
    public void languageIsTheGamesThenTheSystemsIfListedThenTheServerDefaultThenEnglish() {
        SdkSessionState state = SdkSessionState.getInstance();
        // With nothing set the result is English. With fr and de in the event list and "ko" set
        // through setUid, the language is ko. Putting en in the list makes the system locale win.
        // A language stored in the game's preference, here ja, overrides all of these.
        assertEquals(Locale.ENGLISH, LanguageUtil.getGameLanguage(ctx));
        state.setEventList(Arrays.asList("fr", "de"));
        state.setUid("ko");
        assertEquals("ko", LanguageUtil.getGameLanguage(ctx).getLanguage());
        state.setEventList(Arrays.asList("fr", "en"));
        assertEquals(LanguageUtil.getSystemLocale(), LanguageUtil.getGameLanguage(ctx));
        PreferenceUtil.putString(ctx, "preference_param_game_set_language", "ja");
        assertEquals("ja", LanguageUtil.getGameLanguage(ctx).getLanguage());
    }

    @Test
    public void sharePreconditionsPerType() {
        // Type 0 passes with a web link and fails with nothing. Type 2 needs an image uri, and a
        // link is not enough. Type 1 fails when it is given only a link.
        assertTrue(PreconditionCheck.checkPrecondition(new ShareObj.Builder().setShareType(0).setWebLink("http://127.0.0.1/a").build()));
        assertFalse(PreconditionCheck.checkPrecondition(new ShareObj.Builder().setShareType(0).build()));
        assertTrue(PreconditionCheck.checkPrecondition(new ShareObj.Builder().setShareType(2).setImgUri(Uri.parse("content://a/b.png")).build()));
        assertFalse(PreconditionCheck.checkPrecondition(new ShareObj.Builder().setShareType(2).setWebLink("http://127.0.0.1/a").build()));
        assertFalse(PreconditionCheck.checkPrecondition(new ShareObj.Builder().setShareType(1).setWebLink("http://127.0.0.1/a").build()));
    }
}
