/*
 * Resolves a replay stream for RerunPlayerActivity and starts it in that activity's video view.
 * doInBackground builds a play_v3 request from the rerun flag, the intent's "start_time" extra, a
 * fixed duration of 10800, the quality, the channel code and the static session. It then fetches
 * the XML and writes each channel's clear_url into activity.pendingChannel. The result travels
 * through that shared field rather than the return value, which is always null. onPostExecute runs
 * on the UI thread, passes the field to the video view as a URI and attaches the prepared and
 * error listeners.
 */
package app.tv.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.RerunPlayerActivity;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RerunUrlTask extends AsyncTask {

    public final RerunPlayerActivity activity;

    public final String quality;

    public final String channelCode;

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        Log.e("url", this.activity.pendingChannel);
        RerunPlayerActivity r = this.activity;
        // Reads the field written in doInBackground. If no channel was found, it still holds
        // whatever value it had before the task ran.
        Uri vidUri = Uri.parse(r.pendingChannel);
        r.videoView.setVideoURI(vidUri);

        // The prepared and error listeners are attached right after the URI is set.
        r.videoView.setOnPreparedListener(new VideoPreparedListener(r, 1));
        r.videoView.setOnErrorListener(new StreamErrorListener(r));
    }

    public RerunUrlTask(RerunPlayerActivity activity, String quality, String channelCode) {
        this.activity = activity;
        this.quality = quality;
        this.channelCode = channelCode;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();

        String url = this.activity.getResources().getString(R.string.api_url)
                + "tv/ch/play_v3/?rerun=1&start_time="
                + this.activity.getIntent().getStringExtra("start_time")
                + "&duration=10800"
                + "&q=" + this.quality
                + "&c=" + this.channelCode
                + "&user_loggedsession=" + RerunPlayerActivity.session;
        String response = client.fetch(url);
        Log.e("XML", response);
        Document document = null;

        try {
            // A DOMException is swallowed, leaving document null, so no channel is read.
            document = client.parseXml(response);
        } catch (DOMException e) {
        }

        if (document != null) {
            NodeList channels = document.getElementsByTagName("channel");
            // Each channel overwrites the field, so the last channel element wins; with zero
            // elements the field is left unchanged.
            for (int i = 0; i < channels.getLength(); ++i) {
                Element channel = (Element) channels.item(i);
                this.activity.pendingChannel = client.getElementText(channel, "clear_url");
            }
        }
        return null;
    }
}
