/*
 * Closes the trailer screen as soon as playback reaches the end, by finishing the activity given
 * at construction.
 */
package app.tv.ui;

import android.media.MediaPlayer;

import com.melvizo.tvapp.TrailerActivity;

public class TrailerCompletionListener implements MediaPlayer.OnCompletionListener {

    public final TrailerActivity activity;

    public TrailerCompletionListener(TrailerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        this.activity.finish();
    }
}
