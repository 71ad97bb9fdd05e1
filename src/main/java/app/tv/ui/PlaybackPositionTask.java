/*
 * Timer task that reads the player's current position and, when it is not 0, passes it as a string
 * to VodPlayer2.saveLastPosition.
 */
package app.tv.ui;

import com.melvizo.tvapp.VodPlayer2;

import java.util.TimerTask;

public class PlaybackPositionTask extends TimerTask {
    public final VodPlayer2 player;

    public PlaybackPositionTask(final VodPlayer2 player) {
        super(); // Call super() before accessing any variables
        this.player = player;
    }

    @Override
    public void run() {
        final String timePosition = String.valueOf(player.exoPlayer.getCurrentPosition());
        // A position of 0 is skipped, so it never replaces a stored position.
        if (!timePosition.equals("0")) {

            player.saveLastPosition(timePosition);

        }
    }
}
