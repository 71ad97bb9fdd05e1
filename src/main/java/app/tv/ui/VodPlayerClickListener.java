/*
 * Handles two player buttons by action code: 0 saves the playback position and leaves the player,
 * and any other code cycles the video's aspect ratio and restarts the hide timer.
 */
package app.tv.ui;

import android.view.View;

import com.melvizo.tvapp.VodPlayer2;

public final class VodPlayerClickListener implements View.OnClickListener {
    public final int action;
    public final VodPlayer2 player;

    public VodPlayerClickListener(VodPlayer2 player, int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // The position is read first, before releasePlayer runs, and is saved as its
                // decimal string.
                String lastPos = String.valueOf(player.exoPlayer.getCurrentPosition());
                if (player.timer != null) {
                    player.timer.cancel();
                }
                player.saveLastPosition(lastPos);
                player.releasePlayer();
                player.finish();
                break;
            }
            default: {
                if (player.CountTimer != null)
                    player.CountTimer.cancel();
                player.startHideTimer();
                String aspectRatio="";
                // The label is the only state: Original goes to Stretch (mode 3), Stretch to Full
                // (mode 4), and Full to Original (mode 0). The label is rewritten only after all
                // three checks, so at most one branch matches per click. A label that matches none
                // becomes empty, and the resize mode is left unchanged.
                if (player.txtScreenScale.getText().toString().equals("Aspect Ratio: Original")){
                    aspectRatio = "Aspect Ratio: Stretch";
                    player.player.setResizeMode(3);
                }
                if (player.txtScreenScale.getText().toString().equals("Aspect Ratio: Stretch")){
                    aspectRatio="Aspect Ratio: Full";
                    player.player.setResizeMode(4);
                }
                if (player.txtScreenScale.getText().toString().equals("Aspect Ratio: Full")){
                    aspectRatio="Aspect Ratio: Original";
                    player.player.setResizeMode(0);
                }
                player.txtScreenScale.setText(aspectRatio);
                player.player.invalidate();
                break;
            }
        }
    }
}
