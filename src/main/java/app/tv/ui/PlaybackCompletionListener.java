package app.tv.ui;

import android.media.MediaPlayer;

import com.melvizo.tvapp.RerunPlayerActivity2;

/**
 * This is a CompletionListener for the media player
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final RerunPlayerActivity2 activity;

    /**
     * Constructor
     * @param rerunPlayer Reference to the current RerunPlayer
     */
    public PlaybackCompletionListener(final RerunPlayerActivity2 rerunPlayer) {
        this.activity = rerunPlayer;
    }

    // Close the player once playback ends
    @Override
    public final void onCompletion(final MediaPlayer arg0) {
        // Finishing the activity closes the player screen. The MediaPlayer passed in is not
        // touched here.
        activity.finish();
    }
}
