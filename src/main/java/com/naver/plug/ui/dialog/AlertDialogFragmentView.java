/*
 * Shows a one-message dialog as a view added to PlugFragmentManager under its own tag and removed
 * by that tag. Each instance's tag ends in its identity hash, so two dialogs shown at once do not
 * replace each other, and dismiss removes only its own. Each button dismisses first and notifies
 * afterwards, so a listener that opens another dialog does so with this one already gone.
 */
package com.naver.plug.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.ui.base.FragmentView;

/**
 * A message over the plug-in's screens with a confirm button, and for confirm() a cancel button.
 * The pressed button dismisses it and is then reported to the listener.
 */
public class AlertDialogFragmentView extends FragmentView implements DialogInterface {
    /**
     * For an instance whose identity hash is 12345 the tag is plug.sdk.dialog.alert.12345.
     */
    private final String tag = "plug.sdk.dialog.alert." + System.identityHashCode(this);
    /**
     * Starts as a do-nothing listener so a click before setListener still has a listener to call.
     */
    private ButtonListener listener = new ButtonListener();

    private AlertDialogFragmentView(Context context, String message, boolean cancelable) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.plug_dialog_alert, this, true);
        ((TextView) findViewById(R.id.message)).setText(message);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            dismiss();
            listener.onPositiveClick(this, BUTTON_POSITIVE);
        });
        // Hidden for alert() and newInstance(), shown for confirm(); the click handler is set
        // either way.
        View cancel = findViewById(R.id.cancel);
        cancel.setVisibility(cancelable ? VISIBLE : GONE);
        cancel.setOnClickListener(v -> {
            dismiss();
            listener.onNegativeClick(this, BUTTON_NEGATIVE);
        });
        // The dimmed background keeps touches from the screens under the dialog.
        setClickable(true);
    }

    public static AlertDialogFragmentView newInstance(Context context, String message) {
        return new AlertDialogFragmentView(context, message, false);
    }

    /**
     * Same as newInstance: no cancel button.
     */
    public static AlertDialogFragmentView alert(Context context, String message) {
        return newInstance(context, message);
    }

    public static AlertDialogFragmentView confirm(Context context, String message) {
        return new AlertDialogFragmentView(context, message, true);
    }

    public AlertDialogFragmentView setListener(ButtonListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The dialog stays on screen until a button, cancel() or dismiss() removes it by this same
     * tag.
     */
    public void show() {
        PlugFragmentManager.getInstance().beginTransaction().add(this, tag).commit();
    }

    @Override
    public void cancel() {
        // Cancelling is the same as dismissing; neither one calls the listener.
        dismiss();
    }

    @Override
    public void dismiss() {
        PlugFragmentManager.getInstance().remove(tag);
    }

    /**
     * Hears the pressed button; each step does nothing unless overridden.
     */
    public static class ButtonListener {
        public void onPositiveClick(DialogInterface dialogInterface, int which) {
        }

        public void onNegativeClick(DialogInterface dialogInterface, int which) {
        }
    }
}
