/*
 * Dialog confirmation handler that continues the background task that produced the dialog, chosen
 * by mode. Mode 0 treats the stored task as a LoadMixedContentTask and starts a history removal on
 * the thread pool for its activity's last filter and category. Any other mode treats it as an
 * UpdateCheckTask and attempts login unless its activity has auto-login skipped.
 */
package app.tv.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.HomeActivity.LoadMixedContentTask;

public final class DialogYesNoListener implements android.content.DialogInterface.OnClickListener {

    public DialogYesNoListener(AsyncTask task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                // The cast throws ClassCastException if mode 0 is paired with another task type,
                // so the mode and task must be chosen together.
                LoadMixedContentTask historyTask = (LoadMixedContentTask) this.task;
                Log.d("removeHistory", "yes");
                HomeActivity activity = historyTask.activity;
                new RemoveHistoryTask(activity, activity.lastFilter, activity.lastCatId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
                return;
            }
            default:
                if (!((UpdateCheckTask)this.task).activity.skipAutologin) {
                    ((UpdateCheckTask)this.task).activity.attemptLogin();
                    return;
                }
                break;
        }
    }

    public final int mode;

    public final Object task;
}
