/*
 * Tells the server to end the current session off the UI thread, then hands the logout URL prefix,
 * Tv_Home.sessionId and the tag callLogout to LogHelper.logCall. Completion does nothing beyond
 * the base call.
 */
package app.tv.ui;

import android.os.AsyncTask;

import com.melvizo.tvapp.Tv_Home;
import com.uflix.appv2.R;

public class LogoutTask6 extends AsyncTask {
    public final Tv_Home home;

    public LogoutTask6(Tv_Home tv_Home) {
        this.home = tv_Home;
    }

    @Override
    public Object doInBackground(Object[] objArr) {
        new ApiClient().fetch(home.getResources().getString(R.string.api_url) + "user/logout/?user_loggedsession=" + Tv_Home.sessionId);
        LogHelper.logCall(new StringBuilder().
                append(home.getResources().getString(R.string.api_url)).
                append("user/logout/?user_loggedsession="), Tv_Home.sessionId, "callLogout");
        return null;
    }

    @Override
    public void onPostExecute(Object obj) {
        super.onPostExecute(obj);
    }
}
