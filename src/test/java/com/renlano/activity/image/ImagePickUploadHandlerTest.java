/*
 * Checks the image functions that a page reaches through the dialog's JavaScript bridge:
 * chooseImg, uploadImg and chooseAndUploadImg. setUp registers key-77 for appId 77 with
 * ActivityRoutes and in the SDK's sign info, and adds an X-Client-Data header. It then opens the
 * dialog on the test server's page, so every test can call the bridge at once. A call runs from
 * callBridge through the camera permission request and the chooser, both answered with
 * ShadowActivity.receiveResult, to an upload against the test server. The outcome comes back as
 * script evaluated in the WebView, which answer polls for and parses. Failure cases differ only in
 * the answer's code.
 */
package com.renlano.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.renlano.activity.ActivityConfig;
import com.renlano.activity.ActivitySDK;
import com.renlano.activity.ActivitySDKTest;
import com.renlano.activity.dialog.ActivityDialog;
import com.renlano.activity.widget.Brower;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stub.server.ActivityRoutes;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImagePickUploadHandlerTest {

    private StandInServer mServer;
    private Activity mActivity;
    private ActivityDialog mDialog;
    private Brower mBrower;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start(0);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same key the SDK signs with for appId 77; appId 99 is registered in neither place,
        // which the failure test relies on.
        ActivityRoutes.putGameKey("77", "key-77");
        ActivitySDK.getInstance().init(new ActivityConfig.Builder()
                .addSignInfo("77", "key-77").addHeadInfo("X-Client-Data", "encoded").build());
        ActivitySDK.getInstance().showWebViewWithUrl(mActivity, mServer.getBaseUrl() + "/activity/page?appId=77");
        shadowOf(Looper.getMainLooper()).idle();
        mDialog = (ActivityDialog) mActivity.getFragmentManager().findFragmentByTag("ActivitySDK");
        // The dialog's root view is the Brower whose WebView carries the bridge and records the
        // evaluated script.
        mBrower = (Brower) mDialog.getView();
    }

    @After
    public void tearDown() {
        ActivitySDK.getInstance().release();
        mServer.stop();
    }

    /** What the page's script sends. */
    private void callBridge(String json) throws Exception {
        ActivitySDKTest.callBridge(mBrower, json);
    }

    /** The answer that reached the page's callback, once it came. */
    private JSONObject answer(String callback) throws Exception {
        // Polls for up to 30 s: the real sleep gives background work time, and idleFor runs what
        // that work posted back. The script looks like onUser("{\"code\":0}"). Cutting the prefix
        // and the final ")" leaves the quoted literal, JSONTokener.nextValue turns it into the
        // plain string {"code":0}, and that string is parsed as the answer.
        String prefix = callback + "(";
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            String js = shadowOf(mBrower.getWebView()).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                return new JSONObject((String) new JSONTokener(js.substring(prefix.length(), js.length() - 1)).nextValue());
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        throw new AssertionError("no answer for " + callback);
    }

    /** The user's answer to the permission request that the dialog made. */
    private static void answerPermissions(ShadowActivity activity, int grant) {
        // The dialog asks for permissions through an activity started for result that carries the
        // names, and exactly CAMERA must be requested. Every name gets the same grant value.
        // Idling lets the dialog act on the answer before the next started intent is read.
        Intent request = activity.getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals("[" + Manifest.permission.CAMERA + "]", Arrays.toString(names));
        int[] results = new int[names.length];
        Arrays.fill(results, grant);
        activity.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] png(int width, int height) throws Exception {
        // A blank RGB PNG of the given size; only its dimensions matter to the resize checks.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void chooseImgAsksForTheCameraOpensTheChooserAndReturnsThePickedImageCompressed() throws Exception {
        // Bounds of 100x100 at quality 80.
        callBridge("{\"funcname\":\"chooseImg\",\"callback\":\"onChoose\",\"width\":100,\"height\":100,\"quality\":80}");
        ShadowActivity activity = shadowOf(mActivity);
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);

        // After the grant the dialog starts a chooser. GET_CONTENT is its main intent, and a
        // camera capture with an output Uri for the photo is its first extra option.
        Intent chooser = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        Uri picked = Uri.parse("content://media/external/images/media/42");
        // The picked Uri serves a 400x300 PNG. Returning that Uri as the result's data picks the
        // gallery path rather than the camera output.
        shadowOf(mActivity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(400, 300)));
        activity.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        JSONObject answer = answer("onChoose");
        assertEquals(0, answer.getInt("code"));
        assertEquals("success", answer.getString("message"));
        // The image comes back as Base64 JPEG in result.img. Fitting 400x300 into 100x100 keeps
        // the ratio: the factor is 100/400, so 300 becomes 75.
        byte[] jpeg = Base64.decode(answer.getJSONObject("result").getString("img"), Base64.DEFAULT);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertEquals(100, image.getWidth());
        assertEquals(75, image.getHeight());
    }

    /** The page's uploadImg call, signed for appId, with extra fields. */
    private String upload(String callback, String appId, String extra) {
        // extra is spliced in just before the closing brace, so it must be empty or start with a
        // comma. Bounds are 320x320 at quality 70, and signatureName is the appId.
        return "{\"funcname\":\"uploadImg\",\"callback\":\"" + callback + "\",\"url\":\"" + mServer.getBaseUrl()
                + "/activity/upload\",\"fileName\":\"image\",\"width\":320,\"height\":320,\"quality\":70,"
                + "\"appId\":\"" + appId + "\",\"signatureName\":\"" + appId + "\",\"params\":{\"activity\":\"event\"}"
                + extra + "}";
    }

    @Test
    public void uploadImgSendsTheImageSignedAndReturnsTheServersAnswer() throws Exception {
        File photo = new File(mActivity.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), png(640, 480));

        // imagePath skips the picker; clientDataFlag "1" goes with the X-Client-Data header check
        // below.
        callBridge(upload("onUpload", "77", ",\"imagePath\":\"" + photo.getAbsolutePath() + "\",\"clientDataFlag\":\"1\""));

        JSONObject answer = answer("onUpload");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        JSONObject result = answer.getJSONObject("result");
        // The result names the form field and the uploaded size: 640x480 fitted into 320x320 is
        // scaled by 1/2, giving 320x240.
        assertEquals("image", result.getString("field"));
        assertEquals(320, result.getInt("width"));
        assertEquals(240, result.getInt("height"));
        StandInServer.Request sent = mServer.received().get(mServer.received().size() - 1);
        assertEquals("/activity/upload", sent.path);
        assertTrue(sent.header("Content-Type").startsWith("multipart/form-data"));
        // ISO-8859-1 maps every byte to one char, so the binary image part can't disturb the text
        // search.
        String body = new String(sent.body, StandardCharsets.ISO_8859_1);
        // Each entry of params becomes its own form part; "event" is 5 bytes.
        assertTrue(body.contains("name=\"activity\"\r\nContent-Length: 5\r\n\r\nevent"));
        assertTrue(body.contains("name=\"sign\""));
        // The header that was sent is JSON holding the app's package name, not the configured
        // "encoded" value.
        assertTrue(new JSONObject(sent.header("X-Client-Data")).getString("packageName").equals(mActivity.getPackageName()));
    }

    @Test
    public void pickerResultOfUploadImgIsUploadedACancelledPickAnswersNoImageAndCloseHidesTheDialog() throws Exception {
        ShadowActivity activity = shadowOf(mActivity);
        // The same request as uploadImg but under chooseAndUploadImg, so it passes through the
        // permission request and the picker first.
        callBridge(upload("onUpload", "77", "").replace("uploadImg", "chooseAndUploadImg"));
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        Intent chooser = activity.getNextStartedActivityForResult().intent;
        Uri output = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0])
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app's photo
        shadowOf(mActivity.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(png(500, 400)));
        // RESULT_OK with no data intent means the camera's photo, read from the EXTRA_OUTPUT Uri
        // registered above. 500x400 fitted into 320x320 is scaled by 320/500, giving 320x256.
        activity.receiveResult(chooser, Activity.RESULT_OK, null);
        JSONObject answer = answer("onUpload");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        assertEquals(256, answer.getJSONObject("result").getInt("height"));

        callBridge(upload("onCancelled", "77", "").replace("uploadImg", "chooseAndUploadImg"));
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        // Cancelling the chooser still answers the page, with code -5.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(-5, answer("onCancelled").getInt("code"));

        // close() still hides the dialog after image calls have run through it.
        ActivitySDK.getInstance().close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mDialog.isDialogShowing());
    }

    @Test
    public void failedCallsAnswerThePageWithTheirError() throws Exception {
        File photo = new File(mActivity.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), png(64, 64));
        String image = ",\"imagePath\":\"" + photo.getAbsolutePath() + "\"";

        // An upload URL that isn't HTTP answers -2.
        callBridge("{\"funcname\":\"uploadImg\",\"callback\":\"onBadUrl\",\"url\":\"ftp://host/x\",\"fileName\":\"image\"" + image + "}");
        assertEquals(-2, answer("onBadUrl").getInt("code"));

        // appId 99 has no key, so the request goes out without a sign part and the answer is -3.
        callBridge(upload("onNoKey", "99", image));
        assertEquals(-3, answer("onNoKey").getInt("code"));
        assertTrue(new String(mServer.received().get(mServer.received().size() - 1).body, StandardCharsets.ISO_8859_1)
                .indexOf("name=\"sign\"") < 0);

        // Starting and stopping a server gives a URL where nothing listens any more, so the upload
        // can't connect.
        StandInServer gone = StandInServer.start(0);
        String goneUrl = gone.getBaseUrl();
        gone.stop();
        callBridge(upload("onOffline", "77", image).replace(mServer.getBaseUrl(), goneUrl));
        JSONObject offline = answer("onOffline");
        assertEquals(-3, offline.getInt("code"));
        assertEquals("network error, upload failed", offline.getString("message"));

        // No size fields this time; denying CAMERA ends the call with -6.
        callBridge("{\"funcname\":\"chooseImg\",\"callback\":\"onRefused\"}");
        answerPermissions(shadowOf(mActivity), PackageManager.PERMISSION_DENIED);
        assertEquals(-6, answer("onRefused").getInt("code"));
    }
}
