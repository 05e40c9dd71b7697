package com.naver.plug.ui.article.write.attach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.net.Uri;

import com.naver.plug.cafe.util.bus.CafeBusRegistrar;

/**
 * A see-through activity that asks the system's picker for an image and posts it on the bus for
 * the write screen shown.
 */
public class ImagePickActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    public static class ImagePickedEvent {
        public final Uri image;

        ImagePickedEvent(Uri image) {
            this.image = image;
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ImagePickActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            CafeBusRegistrar.post(new ImagePickedEvent(data.getData()));
        }
        finish();
    }
}
