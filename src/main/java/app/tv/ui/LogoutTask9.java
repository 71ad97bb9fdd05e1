/*
 * Ends the stored session in the background: doInBackground requests user/logout with TvActivity's
 * static session and then passes the same URL parts to LogHelper.logCall.
 */
package app.tv.ui;

import android.os.AsyncTask;

import com.melvizo.tvapp.TvActivity;
import com.uflix.appv2.R;

public class LogoutTask9 extends AsyncTask {
    public final TvActivity activity;

    public LogoutTask9(TvActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient apiClient = new ApiClient();

        String baseUrl = activity.getResources().getString(R.string.api_url);
        String fullUrl = baseUrl + "user/logout/?user_loggedsession=" + TvActivity.session;
        // The reply is not read, and a failed request only makes fetch return null.
        apiClient.fetch(fullUrl);

        LogHelper.logCall(new StringBuilder().append(activity.getResources().getString(R.string.api_url))
                .append("user/logout/?user_loggedsession="), TvActivity.session, "callLogout");

        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
    }
}
