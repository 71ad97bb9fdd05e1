/*
 * When the splash video finishes playing, starts MainActivity from the owning task's activity and
 * then finishes that activity, so the splash screen is not left on the back stack.
 */
package app.tv.ui;

import android.content.Intent;
import android.media.MediaPlayer;

import com.melvizo.tvapp.MainActivity;

public final class PlaybackFinishListener
        implements MediaPlayer.OnCompletionListener {
    public final SplashVideoTask owner;

    @Override
    public final void onCompletion(MediaPlayer mp) {
        SplashVideoTask cb = this.owner;
        Intent mainIntent = new Intent(cb.activity.getApplicationContext(), MainActivity.class);
        cb.activity.startActivity(mainIntent);
        cb.activity.finish();
    }

    public PlaybackFinishListener(SplashVideoTask homeRedirect) {
        this.owner = homeRedirect;
    }
}
