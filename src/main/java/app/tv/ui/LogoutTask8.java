/*
 * Sends a logout request for the current session id to the API in the background and ignores the
 * response. onPostExecute adds nothing beyond the base call.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.OtherSetting;
import com.uflix.appv2.R;

public class LogoutTask8 extends AsyncTask {

    public final OtherSetting settings;

    public LogoutTask8(OtherSetting settings) {
        this.settings = settings;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        String xmlURL = settings.getResources().getString(R.string.api_url)
                + "user/logout/?user_loggedsession=" + OtherSetting.sessionId;
        client.fetch(xmlURL);
        // The logged URL leaves out the query string, so the session id does not appear in the
        // log.
        Log.e("callLogout", settings.getResources().getString(R.string.api_url)
                + "user/logout/");
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
    }
}
