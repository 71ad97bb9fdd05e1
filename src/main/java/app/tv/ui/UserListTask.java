/*
 * Fills results by calling SettingsLoadTask.load off the main thread with OtherSetting's static
 * language code and session id. On the main thread it then hands the activity's six setting
 * buttons to SettingsLoadTask.show; results is the caller's list, filled in place.
 */
package app.tv.ui;

import android.os.AsyncTask;

import com.melvizo.tvapp.OtherSetting;

import java.util.ArrayList;

/* The tablet settings pane's current values (OtherSetting), read and shown as SettingsLoadTask does for SettingsActivity. */
public class UserListTask extends AsyncTask {
    public final OtherSetting activity;
    public final ArrayList results;

    public UserListTask(OtherSetting activity, ArrayList results) {
        this.activity = activity;
        this.results = results;
    }

    @Override
    public Object doInBackground(Object[] params) {
        SettingsLoadTask.load(activity, OtherSetting.languageCode, OtherSetting.sessionId, results);
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        SettingsLoadTask.show(activity, activity.tvResBtn, activity.tvServerBtn, activity.vodResBtn, activity.vodServerBtn, activity.vodAudioBtn, activity.vodSubBtn);
    }
}
