/*
 * Handles a confirm button in a dialog by logging the user out. It starts the logout request on
 * the thread pool and at once returns to MainActivity, without waiting for the request to finish.
 */
package app.tv.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.OtherSetting_Phone;

public class LogoutClickListener implements DialogInterface.OnClickListener {

    public final OtherSetting_Phone settings;

    public LogoutClickListener(OtherSetting_Phone settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // THREAD_POOL_EXECUTOR lets the request run alongside other tasks. The settings argument
        // ends up in params, which SettingsLogoutTask.doInBackground does not read.
        new SettingsLogoutTask(settings).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, settings);
        Intent i = new Intent(settings, MainActivity.class);
        // CLEAR_TOP removes any activities that sit above an existing MainActivity in the task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        settings.startActivity(i);
    }
}
