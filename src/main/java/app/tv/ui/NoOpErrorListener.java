package app.tv.ui;

import android.media.MediaPlayer;

/**
 * A no-op error listener that always returns true (error handled).
 */
public final class NoOpErrorListener implements MediaPlayer.OnErrorListener {

    public static final NoOpErrorListener INSTANCE = new NoOpErrorListener();

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // OnCompletionListener.
        return true;
    }
}
