/*
 * Starts rerun playback once the media is prepared. It hands the player to the subtitle box, sizes
 * the seek bar to the duration, marks the activity prepared, starts a PositionUpdater on its own
 * thread and resumes from the saved index.
 */
package app.tv.ui;

import android.media.MediaPlayer;
import android.util.Log;

import com.melvizo.tvapp.RerunPlayerActivity2;

public final class RerunPreparedListener implements MediaPlayer.OnPreparedListener {
    public final RerunPlayerActivity2 activity;

    public RerunPreparedListener(RerunPlayerActivity2 rerunPlayerActivity2) {
        this.activity = rerunPlayerActivity2;
    }


    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        RerunPlayerActivity2 rerunPlayerActivity2 = this.activity;
        Log.e("fu", "addTimedTextSource preparing a");
        rerunPlayerActivity2.subs_box.setPlayer(mediaPlayer);
        // VideoView reports the duration in milliseconds, so the seek bar range and seekTo share
        // the same unit.
        rerunPlayerActivity2.seekBar.setMax(rerunPlayerActivity2.videoView.getDuration());
        int duration = rerunPlayerActivity2.videoView.getDuration();
        rerunPlayerActivity2.isPrepared = true;
        Runnable runnable = new PositionUpdater(rerunPlayerActivity2, duration);
        // PositionUpdater runs on its own thread, off the UI thread.
        new Thread(runnable).start();
        rerunPlayerActivity2.videoView.start();
        // Resume from the saved position
        if (rerunPlayerActivity2.index > 0) {
            rerunPlayerActivity2.videoView.seekTo(rerunPlayerActivity2.index);
        }
    }
}
