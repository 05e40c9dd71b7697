/*
 * Exercises ShareManager across its platforms under Robolectric with native graphics, so Bitmap
 * encoding yields real JPEG bytes. Each test builds a ShareObj from a platform id, share type,
 * link, image and scene. Its callback appends the outcome to mHeard, so the list shows both which
 * callbacks ran and their order. Apps are faked by registering ACTION_SEND filters with the
 * package manager. The test then reads the intent ShareManager started and feeds a result back
 * through onActivityResult, or, for WeChat, plays the answer through WXEntryActivity.
 */
package com.renlano.global.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.facebook.StandInFacebook;
import com.renlano.global.base.AppContext;
import com.renlano.global.share.facebook.FacebookSharePlatform;
import com.renlano.global.share.factory.PlatformFactory;
import com.renlano.global.share.factory.ShareObj;
import com.renlano.global.share.instagram.InsSharePlatform;
import com.renlano.global.share.twitter.TwitterSharePlatform;
import com.renlano.global.share.vk.VkSharePlatform;
import com.renlano.global.share.wechat.WeChatSharePlatform;
import com.soltetec.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.StandInWeChat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareManagerTest {
    private Activity mActivity;
    /**
     * Outcomes in arrival order: success, cancel, or error followed by the exception's simple
     * class name.
     */
    private final List<String> mHeard = new ArrayList<>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(mActivity.getApplication());
    }

    /**
     * Platform ids follow PlatformFactory, as platformIsChosenById shows; in these tests type 0
     * carries a link and type 2 an image.
     */
    private void share(int platform, int type, String link, Uri image, int scene) {
        ShareManager.getInstance().share(mActivity, new ShareObj.Builder().setSharePlatform(platform).setShareType(type)
                .setWebLink(link).setImgUri(image).setShareScene(scene).build(), new ShareCallback() {
            @Override
            public void onSuccess() {
                mHeard.add("success");
            }

            @Override
            public void onError(Throwable throwable) {
                // Only the class name is kept, so the expected strings do not depend on error
                // messages.
                mHeard.add("error " + throwable.getClass().getSimpleName());
            }

            @Override
            public void onCancel() {
                mHeard.add("cancel");
            }
        });
    }

    /** An app whose share screen takes ACTION_SEND of this type. */
    private void install(String pkg, String type) throws Exception {
        ComponentName screen = new ComponentName(pkg, pkg + ".ShareActivity");
        ShadowPackageManager pm = shadowOf(mActivity.getPackageManager());
        // Adds the activity component only if the package manager does not already list it.
        pm.addActivityIfNotPresent(screen);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, type);
        // Implicit intents resolved for starting an activity only match filters that carry
        // CATEGORY_DEFAULT, so without it the app would not be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(screen, filter);
    }

    // A link goes to the app of the id asked for; its result reaches the callback
    @Test
    public void linkShareSendsTheTextToTheChosenApp() throws Exception {
        install("com.vkontakte.android", "text/plain");
        share(9, 0, "https://game.test/invite", null, 0);
        ShadowActivity.IntentForResult chooser = shadowOf(mActivity).getNextStartedActivityForResult();
        // The send intent is wrapped in a chooser started for result with request code 1001.
        assertEquals(1001, chooser.requestCode);
        Intent sent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.vkontakte.android", sent.getPackage());
        assertEquals("https://game.test/invite", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The reply carries no data; the request code alone ties it to this share.
        ShareManager.getInstance().onActivityResult(1001, Activity.RESULT_OK, null);
        assertEquals(List.of("success"), mHeard);
    }

    // An image file is shared as a content URI of the SDK's one FileProvider
    @Test
    public void imageShareSendsTheFileAsContentUri() throws Exception {
        install("com.instagram.android", "image/*");
        // Created empty, because only the file's existence and location matter for building the
        // content URI.
        File image = new File(mActivity.getExternalCacheDir(), "shareImage.jpg");
        new FileOutputStream(image).close();
        share(16, 2, null, Uri.fromFile(image), 0);
        Intent sent = shadowOf(mActivity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file URI passed in is not sent as it is; it arrives as a content URI of this
        // authority.
        assertEquals("content", stream.getScheme());
        assertEquals("com.soltetec.app.globalSDK.fileProvider", stream.getAuthority());
    }

    @Test
    public void appNotInstalledGivesAppUninstallException() {
        // Platform 3 with no matching app installed: the error is already recorded when share
        // returns, since nothing is idled before the check.
        share(3, 0, "https://game.test/invite", null, 0);
        assertEquals(List.of("error AppUninstallException"), mHeard);
        // Nothing was started, so the failure came before any share screen.
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
    }

    // The link dialog succeeds; the photo dialog (which needs the Facebook app) is cancelled
    @Test
    public void facebookSharesLinkAndPhoto() throws Exception {
        // No Facebook app is installed yet, so the link goes through a dialog that carries it as
        // its content extra.
        share(1, 0, "https://game.test/invite", null, 0);
        ShadowActivity.IntentForResult dialog = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Uri.parse("https://game.test/invite"), dialog.intent.getParcelableExtra("content"));
        // Passing the dialog's own intent back as RESULT_OK reports the first success.
        ShareManager.getInstance().onActivityResult(dialog.requestCode, Activity.RESULT_OK, dialog.intent);

        install("com.facebook.katana", "image/*");
        // With the app installed, the photo share is started for result with StandInFacebook.SHARE
        // as its request code.
        share(1, 2, null, Uri.parse("content://com.soltetec.app.globalSDK.fileProvider/cache/a.jpg"), 0);
        dialog = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(StandInFacebook.SHARE, dialog.requestCode);
        // RESULT_CANCELED with no data becomes the cancel callback, after the earlier success.
        ShareManager.getInstance().onActivityResult(dialog.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("success", "cancel"), mHeard);
    }

    /** WeChat answers by opening the host's WXEntryActivity, which posts the answer to RxBus. */
    private void weChatAnswers() {
        // Advances looper time in 20 ms steps, for up to 30 s of wall time, until the share has
        // started an activity; peek leaves that activity for the next line to take.
        for (long end = System.currentTimeMillis() + 30000; shadowOf(mActivity).peekNextStartedActivity() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Running onCreate of WXEntryActivity on that intent delivers the answer, and the final
        // idle lets it reach the callback.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(mActivity).getNextStartedActivity()).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A link goes to WeChat as text, in the scene asked for
    @Test
    public void weChatSharesTextInTheScene() {
        // Scene 1 is asked for and must come back unchanged in the request.
        share(12, 0, "https://game.test/invite", null, 1);
        weChatAnswers();
        SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWeChat.lastRequest();
        assertEquals(1, req.scene);
        assertEquals("https://game.test/invite", ((WXTextObject) req.message.mediaObject).text);
        assertEquals(List.of("success"), mHeard);
    }

    @Test
    public void weChatImageThumbnailIsScaledUnder32KB() throws Exception {
        // 1200 x 800 random opaque pixels; noise compresses badly, so even the JPEG exceeds 32 KB,
        // which is checked before sharing.
        int[] noise = new int[1200 * 800];
        // A fixed seed, so every run writes the same image.
        Random random = new Random(7);
        for (int i = 0; i < noise.length; i++) {
            // 0xff000000 sets full alpha, and the low 24 bits are a random colour.
            noise[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        File image = new File(mActivity.getCacheDir(), "noise.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(noise, 1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(image.length() > 32 * 1024);
        share(12, 2, null, Uri.fromFile(image), 0);
        weChatAnswers();
        SendMessageToWX.Req req = (SendMessageToWX.Req) StandInWeChat.lastRequest();
        // The limit is 32 x 1024 = 32768 bytes; the message shows the actual size if it is
        // exceeded.
        assertTrue(req.message.thumbData.length + " bytes", req.message.thumbData.length <= 32 * 1024);
        assertEquals(List.of("success"), mHeard);
    }

    @Test
    public void platformIsChosenById() {
        assertTrue(PlatformFactory.createPlatform(1) instanceof FacebookSharePlatform);
        assertTrue(PlatformFactory.createPlatform(3) instanceof TwitterSharePlatform);
        assertTrue(PlatformFactory.createPlatform(9) instanceof VkSharePlatform);
        assertTrue(PlatformFactory.createPlatform(12) instanceof WeChatSharePlatform);
        assertTrue(PlatformFactory.createPlatform(16) instanceof InsSharePlatform);
        // An id with no platform gives null rather than an exception.
        assertNull(PlatformFactory.createPlatform(2));
    }
}
