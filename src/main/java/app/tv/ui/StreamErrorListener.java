/*
 * Shows a long "Can't load stream" toast when MediaPlayer reports an error, using the application
 * context. The toast always appears before onError returns false.
 */
package app.tv.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.melvizo.tvapp.RerunPlayerActivity;

// Error listener for stream playback
public final class StreamErrorListener implements MediaPlayer.OnErrorListener {
    public final RerunPlayerActivity playerActivity;

    public StreamErrorListener(RerunPlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        Activity context = playerActivity;
        Toast.makeText(context.getApplicationContext(), "Can't load stream", Toast.LENGTH_LONG).show();
        return false;
    }
}
