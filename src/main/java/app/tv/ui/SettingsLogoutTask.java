/*
 * Sends a logout request for the static OtherSetting_Phone session on a background thread. It then
 * passes the URL prefix, the session and a "callLogout" tag to LogHelper.logCall. The params array
 * and the response are both ignored, and onPostExecute does nothing beyond the superclass hook.
 */
package app.tv.ui;

import android.os.AsyncTask;

import com.melvizo.tvapp.OtherSetting_Phone;
import com.uflix.appv2.R;

import app.tv.ui.LogHelper;

/**
 * Logs the current session out in the background
 */
public class SettingsLogoutTask extends AsyncTask{

    public final OtherSetting_Phone activity;
    public SettingsLogoutTask(final OtherSetting_Phone context) {
        this.activity = context;
    }
    @Override
    public Object doInBackground(final Object[] params) {
        ApiClient api = new ApiClient();
        // The session is read from a static field, not from the activity instance.
        String searchURL = activity.getResources().getString(R.string.api_url) +
                "user/logout/?user_loggedsession=" + OtherSetting_Phone.session;
        // The response is discarded, so a failed request is not reported.
        api.fetch(searchURL);

        LogHelper.logCall(new StringBuilder().append(activity.getResources().getString(
                R.string.api_url)).append("user/logout/?user_loggedsession="), OtherSetting_Phone.session, "callLogout");
        return null;
    }

    @Override
    public void onPostExecute(final Object result) {
        // No UI work follows the request.
        super.onPostExecute(result);
    }
}
