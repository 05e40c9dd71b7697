/*
 * Runs the system's content picker for a caller that is not an activity. start launches this
 * activity in a new task with the wanted MIME type, onCreate asks ACTION_GET_CONTENT for that
 * type, and onActivityResult posts a MediaPickedEvent on the bus and finishes.
 */
package com.naver.plug.ui.article.write.attach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.naver.plug.cafe.util.bus.CafeBusRegistrar;

/**
 * A see-through activity that asks the system's picker for an image or a video and posts it on the
 * bus for the write screen shown.
 */
public class MediaPickActivity extends Activity {
    private static final String EXTRA_TYPE = "com.naver.glink.PICK_TYPE";
    private static final int PICK = 1;

    public static class MediaPickedEvent {
        public final Uri uri;
        public final boolean video;

        MediaPickedEvent(Uri uri, boolean video) {
            this.uri = uri;
            this.video = video;
        }
    }

    /** type: "image/*" or "video/*". */
    public static void start(Context context, String type) {
        // FLAG_ACTIVITY_NEW_TASK lets any Context, not only an Activity, start it.
        context.startActivity(new Intent(context, MediaPickActivity.class).putExtra(EXTRA_TYPE, type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is recreated, such as after a configuration change, so a
        // second picker is not opened over the first.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(getIntent().getStringExtra(EXTRA_TYPE)), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The video flag comes from the type that was asked for, not from the picked item; a
            // cancelled pick posts nothing but still finishes.
            CafeBusRegistrar.post(new MediaPickedEvent(data.getData(), "video/*".equals(getIntent().getStringExtra(EXTRA_TYPE))));
        }
        finish();
    }
}
