/*
 * Sends a logout request in the background and then logs the call. The request is built from the
 * API base url of the current HomeActivity and the static session held by MainMenuController. The
 * reply is ignored and nothing happens afterwards.
 */
package app.tv.ui;

import android.os.AsyncTask;

import com.melvizo.tvapp.HomeActivity;
import com.uflix.appv2.R;

public class LogoutTask5 extends AsyncTask {

    public LogoutTask5(MainMenuController controller) {

    }


	@Override
	public Object doInBackground(Object[] params) {
		
		ApiClient client = new ApiClient();

		// HomeActivity.currentActivity must be set when this runs, because its resources supply
		// the base url.
		String logoutUrl = HomeActivity.currentActivity.getResources().getString(R.string.api_url) + "user/logout/?user_loggedsession=" + MainMenuController.userSession;
		client.fetch(logoutUrl);
        LogHelper.logCall(new StringBuilder().append(HomeActivity.currentActivity.getResources().getString(R.string.api_url)).append("user/logout/?user_loggedsession="), MainMenuController.userSession, "callLogout");

        return null;
	}

	@Override
	public void onPostExecute(Object o) {
		super.onPostExecute(o);
	}

}
