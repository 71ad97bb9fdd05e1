/*
 * On a background thread, calls the user logout endpoint with the player activity's static
 * sessionId and logs the call through LogHelper. The response is discarded and nothing happens on
 * the UI thread.
 */
package app.tv.ui;

import android.os.AsyncTask;

import com.melvizo.tvapp.TvExoPlayerActivityNative;
import com.uflix.appv2.R;

public class LogoutTask3 extends AsyncTask {

	public final TvExoPlayerActivityNative activity;

	public LogoutTask3(TvExoPlayerActivityNative activity) {
		this.activity = activity;
	}

	@Override
	public Object doInBackground(Object[] objects) {
		ApiClient api = new ApiClient();
		String logoutUrl = activity.getResources().getString(R.string.api_url) + "user/logout/?user_loggedsession=" + TvExoPlayerActivityNative.sessionId;
		api.fetch(logoutUrl);
		// Hands the same URL prefix and session id to LogHelper.logCall, tagged callLogout.
		LogHelper.logCall(new StringBuilder().append(activity.getResources().getString(R.string.api_url)).append("user/logout/?user_loggedsession="), TvExoPlayerActivityNative.sessionId, "callLogout");
		return null;
	}

	@Override
	public void onPostExecute(Object o) {
		super.onPostExecute(o);
	}

}
