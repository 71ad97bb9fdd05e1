/*
 * Closes the trailer screen on any playback error. Returning true marks the error as handled, so
 * MediaPlayer does not go on to call the completion listener.
 */
package app.tv.ui;

import android.media.MediaPlayer;

import com.melvizo.tvapp.TrailerActivity;

public class TrailerErrorListener implements MediaPlayer.OnErrorListener {

    public final TrailerActivity activity;

    public TrailerErrorListener(TrailerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer player, int arg1, int arg2) {
        this.activity.finish();
        return true;
    }
}
