/*
 * Dialog button handler whose action is picked by a mode: mode 0 logs a declined history removal
 * and cancels the dialog, while every other mode returns without doing anything.
 */
package app.tv.ui;

import android.content.DialogInterface;
import android.util.Log;

public final class DialogCancelListener implements android.content.DialogInterface.OnClickListener {

    /**
     * Shared instances for modes 0, 1 and 2, so callers can reuse them instead of constructing
     * their own.
     */
    public final static DialogCancelListener ADD_MAIN = new DialogCancelListener(0);
    public final static DialogCancelListener IGNORE = new DialogCancelListener(1);
    public final static DialogCancelListener CONFIRM_MAIN = new DialogCancelListener(2);

    public final int mode;

    public DialogCancelListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                Log.d("removeHistory", "no");
                dialog.cancel();
                return;
            case 1:
                return;
            default:
                return;
        }
    }
}
