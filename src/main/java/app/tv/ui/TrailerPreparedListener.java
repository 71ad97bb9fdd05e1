/*
 * Once the trailer's media is prepared, hides the activity's progress bar and starts the video;
 * TrailerFetchTask installs it on the trailer video view.
 */
package app.tv.ui;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.view.View;

import com.melvizo.tvapp.TrailerActivity;

public class TrailerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final TrailerActivity activity;

    public TrailerPreparedListener(TrailerActivity trailerActivity) {
        this.activity = trailerActivity;
    }

    @Override
    @TargetApi(16)
    public void onPrepared(MediaPlayer mediaPlayer) {
        activity.progressBar.setVisibility(View.GONE);
        activity.trailerVideoView.start();
    }
}
