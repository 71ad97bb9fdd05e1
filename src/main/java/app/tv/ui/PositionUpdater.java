/*
 * Runnable for a background thread that keeps the player's time label and seek bar in step with
 * playback. Every 500 ms it posts an update to the UI thread showing the current position and the
 * total duration. It keeps looping while the activity reports the player prepared and the position
 * is below durationMs.
 */
package app.tv.ui;

import com.melvizo.tvapp.RerunPlayerActivity2;

public class PositionUpdater implements Runnable {

    public final RerunPlayerActivity2 activity;
    public final int durationMs;

    public PositionUpdater(RerunPlayerActivity2 activity, int durationMs) {
        this.activity = activity;
        this.durationMs = durationMs;
    }

    @Override
    public void run() {
        do {
            activity.txtStartTime.post(new Runnable() {
                @Override
                public void run() {
                    int current = activity.videoView.getCurrentPosition();
                    // Both values are divided by 1000 and truncated before formatting, so 65400
                    // becomes 65.
                    double posSec = current / 1000.0;
                    double durSec = durationMs / 1000.0;
                    String text = RerunPlayerActivity2.formatTime((long) posSec) + "/" + RerunPlayerActivity2.formatTime((long) durSec);
                    activity.txtStartTime.setText(text);
                    activity.seekBar.setProgress(activity.videoView.getCurrentPosition());
                }
            });
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (activity.isPrepared && activity.videoView.getCurrentPosition() < durationMs);
    }
}
