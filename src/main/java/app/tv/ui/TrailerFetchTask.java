/*
 * Fetches a trailer's stream address from the backend for a video id, then sets up playback in the
 * trailer activity. The raw response goes into both holders. onPostExecute extracts the first url
 * element and hands it to the activity's video view with prepared, completion and error listeners,
 * or leaves the activity when there is none.
 */
package app.tv.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.TrailerActivity;
import com.uflix.appv2.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrailerFetchTask extends AsyncTask {
    public final TrailerActivity activity;
    public final String[] resultHolder;
    public final String videoId;
    public final String[] urlHolder;

    public TrailerFetchTask(TrailerActivity trailerActivity, String videoId, String[] resultHolder, String[] urlHolder) {
        this.activity = trailerActivity;
        this.videoId = videoId;
        this.resultHolder = resultHolder;
        this.urlHolder = urlHolder;
    }

    @Override
    public Object doInBackground(Object[] voidArr) {
        String url = this.activity.getResources().getString(R.string.backend_url)
                + "/backend/youtube_filescrape/result.php?type=Download&videoid="
                + this.videoId;
        Log.e("callurl", url);
        this.resultHolder[0] = new ApiClient().fetch(url);
        LogHelper.logCall(LogHelper.startBuilder("result---"), this.resultHolder[0], "result");
        this.urlHolder[0] = this.resultHolder[0];
        return this.resultHolder[0];
    }

    @Override
    public void onPostExecute(Object obj) {
        super.onPostExecute((String) obj);
        // The lazy group takes the text of the first url element only, so <url>A</url><url>B</url>
        // yields A. The element must be non-empty and on one line, since . matches no line break.
        // A null response is matched as empty text.
        Matcher matcher = Pattern.compile("<url>(.+?)</url>").matcher(this.urlHolder[0] == null ? "" : this.urlHolder[0]);
        if (!matcher.find()) {
            // no trailer for this id, or the lookup failed: as TrailerActivity does for "na"
            Toast.makeText(this.activity, "No Trailer", Toast.LENGTH_LONG).show();
            this.activity.finish();
            return;
        }
        String url = matcher.group(1);
        this.activity.trailerVideoView.setVideoURI(Uri.parse(url));
        this.activity.trailerVideoView.setOnPreparedListener(new TrailerPreparedListener(this.activity));
        this.activity.trailerVideoView.setOnCompletionListener(new TrailerCompletionListener(this.activity));
        this.activity.trailerVideoView.setOnErrorListener(new TrailerErrorListener(this.activity));
    }
}
