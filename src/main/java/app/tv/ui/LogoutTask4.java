/*
 * Sends a logout request for the session key held by MainActivity on a background thread. It then
 * passes the same URL prefix, the key and a "callLogout" tag to LogHelper.logCall. The response is
 * not examined, and nothing happens on the UI thread afterwards.
 */
package app.tv.ui;

import android.os.AsyncTask;

import com.melvizo.tvapp.MainActivity;
import com.uflix.appv2.R;

import app.tv.ui.LogHelper;

/**
 * Logs the current session out in the background
 */
public class LogoutTask4 extends AsyncTask{

    public final MainActivity activity;
    public LogoutTask4(final MainActivity context) {
        this.activity = context;
    }
    @Override
    public Object doInBackground(final Object[] params) {
        ApiClient api = new ApiClient();
        String logoutUrl = activity.getResources().getString(R.string.api_url) +
                "user/logout/?user_loggedsession=" + activity.sessionKey;
        // The returned text is discarded, so a failed request goes unnoticed.
        api.fetch(logoutUrl);

        // The URL prefix is rebuilt in a StringBuilder and handed over together with the key and
        // the tag.
        LogHelper.logCall(new StringBuilder().append(activity.getResources().getString(
                R.string.api_url)).append("user/logout/?user_loggedsession="), activity.sessionKey, "callLogout");
        return null;
    }

    @Override
    public void onPostExecute(final Object result) {
        // There is no follow-up work; only the superclass hook runs.
        super.onPostExecute(result);
    }
}
