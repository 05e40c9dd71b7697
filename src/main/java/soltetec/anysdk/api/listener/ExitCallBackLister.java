/*
 * The game's callbacks for the exit dialog: cancelled, not exited, or exited.
 */
package soltetec.anysdk.api.listener;

public interface ExitCallBackLister {

    void onExitDialogCancel();

    void onNotExitDialog();

    void onExitDialogSuccess();
}
