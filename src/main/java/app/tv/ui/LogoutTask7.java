/*
 * Ends the player's server session in the background by calling the logout endpoint with the
 * player's static session id. It then passes the same URL pieces to LogHelper.logCall.
 */
package app.tv.ui;

import android.os.AsyncTask;

import com.melvizo.tvapp.VodPlayer2;
import com.uflix.appv2.R;

public class LogoutTask7 extends AsyncTask {
    public final VodPlayer2 player;

    public LogoutTask7(VodPlayer2 player) {
        this.player= player;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient apiClient = new ApiClient();
        String LogoutUrl=this.player.getResources().getString(R.string.api_url)+"user/logout/?user_loggedsession="+VodPlayer2.SessionId;
        // The reply is discarded; the task yields no result, and onPostExecute does nothing beyond
        // the base call.
        apiClient.fetch(LogoutUrl);
        LogHelper.logCall(new StringBuilder().append(this.player.getResources().getString(R.string.api_url))
                .append("user/logout/?user_loggedsession="),VodPlayer2.SessionId, "callLogout");
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);

    }
}
