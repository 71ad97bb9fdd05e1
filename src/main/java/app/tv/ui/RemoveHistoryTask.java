/*
 * Asks the API to remove one content item from the user's viewing history, then reloads the recent
 * list on the UI thread. The response is only logged, so the reload happens whatever the result.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.HomeActivity;
import com.uflix.appv2.R;

public class RemoveHistoryTask extends AsyncTask {

    public final HomeActivity activity;
    public final String contentType;
    public final String contentId;

    public RemoveHistoryTask(HomeActivity activity, String contentType, String contentId) {
        this.activity = activity;
        this.contentType = contentType;
        this.contentId = contentId;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        // contentType and contentId are appended without encoding, so they must already be
        // URL-safe.
        String xmlURL = activity.getResources().getString(R.string.api_url)
                + "user/remove_history/?content_type=" + contentType
                + "&content_id=" + contentId
                + "&user_loggedsession=" + HomeActivity.sessionToken;
        String xmlStr = client.fetch(xmlURL);
        Log.d("removeResult", xmlStr);
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        activity.loadRecentVod(Boolean.TRUE);
    }
}
