/*
 * Starts playback once a MediaPlayer is prepared. Mode 0 starts the VideoView given as target,
 * while other modes hide the rerun activity's loader and start its video view.
 */
package app.tv.ui;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.melvizo.tvapp.RerunPlayerActivity;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;
    public final Object target;

    public VideoPreparedListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        switch (mode) {
            case 0:
                ((VideoView) target).start();
                break;
            default:
                RerunPlayerActivity activity = (RerunPlayerActivity) target;
                // Progress bar of the platform media controller
                int seekBarId = activity.getResources().getIdentifier("mediacontroller_progress", "id", "android");
                // findViewById returns null when no view has that id, and the cast accepts null.
                SeekBar seekBar = (SeekBar) activity.mediaController.findViewById(seekBarId);
                activity.loader.setVisibility(View.GONE);
                activity.videoView.start();
                break;
        }
    }
}
