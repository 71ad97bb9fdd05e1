package app.tv.ui;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.melvizo.tvapp.RerunPlayerActivity2;

/**
 * This is a ErrorListener for the media player
 */
public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

    public final RerunPlayerActivity2 activity;

    /**
     * Constructor
     * @param rerunPlayer Reference to the current RerunPlayer
     */
    public PlaybackErrorListener(final RerunPlayerActivity2 rerunPlayer) {
        this.activity = rerunPlayer;
    }

    // Show an error and close the player
    @Override
    public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
        Toast.makeText(activity.getApplicationContext(), "Can't play this video",
                Toast.LENGTH_LONG).show();
        activity.finish();
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
