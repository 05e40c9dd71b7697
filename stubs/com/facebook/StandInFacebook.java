/*
 * Stand-in for the Facebook app's login and share screens behind the Facebook SDK stand-ins (com.facebook).
 * A request opens a screen for a result; the host hands the answer to a CallbackManager from its
 * onActivityResult. The answer is what the test hands back: RESULT_CANCELED cancels, no intent fails, and
 * the request intent itself succeeds, with a user derived from the app that asked and a post id from the
 * content shared.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class StandInFacebook {
    public static final int LOGIN = 64206;
    public static final int SHARE = 64207;

    private StandInFacebook() {
    }

    public static void open(Activity activity, int requestCode, Intent request) {
        activity.startActivityForResult(request.putExtra("app", activity.getPackageName()), requestCode);
    }

    /** The stand-in user of the app that asked: the same id each time. */
    public static String userId(Intent request) {
        return String.valueOf(100000000000000L + (String.valueOf(request.getStringExtra("app")).hashCode() & 0x7fffffffL));
    }

    public static Callbacks callbacks(CallbackManager manager) {
        return (Callbacks) manager;
    }

    /** What CallbackManager.Factory.create() makes: the answer of each screen by its request code. */
    public static final class Callbacks implements CallbackManager {
        private final Map<Integer, BiConsumer<Integer, Intent>> mAnswers = new HashMap<>();

        public <T> void register(int requestCode, FacebookCallback<T> callback, Function<Intent, T> success) {
            mAnswers.put(requestCode, (resultCode, data) -> {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null) {
                    callback.onError(new FacebookException("no result from the Facebook screen"));
                } else {
                    callback.onSuccess(success.apply(data));
                }
            });
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            BiConsumer<Integer, Intent> answer = mAnswers.get(requestCode);
            if (answer != null) {
                answer.accept(resultCode, data);
            }
            return answer != null;
        }
    }
}
