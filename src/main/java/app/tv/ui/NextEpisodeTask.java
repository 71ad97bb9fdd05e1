/*
 * Asks the server whether the next episode of a series exists and moves the player to it.
 * doInBackground builds the check URL from the CODE and SEASON intent extras and the episode given
 * at construction, and leaves the ep_result text in resultHolder[0]. onPostExecute then acts on
 * that answer on the UI thread.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.RerunPlayerActivity2;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NextEpisodeTask extends AsyncTask {
    public final RerunPlayerActivity2 activity;
    public final String[] resultHolder;
    public final String episode;

    public NextEpisodeTask(RerunPlayerActivity2 rerunPlayerActivity, String episode, String[] resultHolder) {
        this.activity = rerunPlayerActivity;
        this.episode = episode;
        this.resultHolder = resultHolder;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient apiClient = new ApiClient();
        String id = this.activity.getIntent().getStringExtra("CODE");
        String url = this.activity.getResources().getString(R.string.api_url)
                + "series/get/episodes/check/?serie_code="
                + id + "&season=" + this.activity.getIntent().
                getStringExtra("SEASON") + "&episode=" + this.episode;
        Log.e("xmlurl", url);
        String xml = apiClient.fetch(url);
        Log.e("xml", String.valueOf(xml));
        Document document = null;
        try {
            document = apiClient.parseXml(xml);
        } catch (DOMException e) {

        }
        if (document != null) {
            NodeList nodeList = document.getElementsByTagName("ep_valid");
            // When there are several ep_valid elements, each overwrites the holder, so the last
            // one wins; when there are none, the holder keeps whatever it held.
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element) NodeListUtil.itemAt(nodeList, i);
                this.resultHolder[0] = apiClient.getElementText(element, "ep_result");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (this.resultHolder[0] == null) {
            return; // no answer: stay on this episode
        }
        Log.e("pinresult", this.resultHolder[0]);
        if (this.resultHolder[0].equals("yes")) {
            // episodeNumber must hold a decimal integer: "4" becomes "5" before loadStream, and a
            // non-numeric value makes Integer.valueOf throw.
            this.activity.index = 1;
            this.activity.episodeNumber = String.valueOf(Integer.valueOf(this.activity.episodeNumber).intValue() + 1);
            this.activity.loadStream();
        } else if (this.resultHolder[0].equals("no")) {
            this.activity.finish();
        } else {
            // Any other answer is taken as a further episode to check. The checked episode is kept
            // as the current one, and a new task with a fresh holder checks the returned value.
            // The activity passed to executeOnExecutor is not read by doInBackground.
            this.activity.episodeNumber = this.episode;
            new NextEpisodeTask(this.activity, this.resultHolder[0], new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.activity);
        }
    }
}
