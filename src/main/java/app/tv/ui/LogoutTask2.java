/*
 * Sends the log-out request for the account screen's session in the background. It then passes the
 * same URL prefix, the session and the tag "callLogout" to LogHelper.logCall. The reply is
 * ignored, and onPostExecute does nothing beyond the base call.
 */
package app.tv.ui;

import android.os.AsyncTask;

import com.melvizo.tvapp.AccountActivity;
import com.uflix.appv2.R;

public class LogoutTask2 extends AsyncTask {
    public final AccountActivity activity;

    public LogoutTask2(AccountActivity activity) {
        this.activity = activity;
    }

    public Object doInBackground(Object[] p1) {
        new ApiClient().fetch(activity.getResources().getString(R.string.api_url) + "user/logout/?user_loggedsession=" + AccountActivity.session);
        LogHelper.logCall(new StringBuilder().append(activity.getResources().getString(R.string.api_url))
                .append("user/logout/?user_loggedsession="), AccountActivity.session, "callLogout");
        return null;
    }

    public void onPostExecute(Object p1) {
        super.onPostExecute(p1);
    }
}
