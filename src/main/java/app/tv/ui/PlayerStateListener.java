package app.tv.ui;

import android.view.View;

import com.melvizo.tvapp.VodPlayer2;

public class PlayerStateListener implements y1.y_2.a_2 {

    public final VodPlayer2 player;

    public PlayerStateListener(VodPlayer2 player) {
        this.player = player;
    }

    @Override
    public void u(y1.h_2 h) {
    }

    @Override
    public void h(n2.r_2 r, b3.g_2 g) {
    }

    @Override
    public void e(boolean loading) {
    }

    @Override
    public void c(boolean playWhenReady, int playbackState) {
        switch (playbackState) {

            case 1:
                // Idle state
                player.showControls();
                player.bufferLoader.setVisibility(View.GONE);
                break;

            case 2:
                // Show buffering spinner
                player.bufferLoader.setVisibility(View.VISIBLE);
                break;

            case 3:
                // Video is ready to play
            // fallthrough

            case 4:
                // Hide loader
                player.bufferLoader.setVisibility(View.GONE);
                break;
        }

        // Playback ended
        if (playbackState == 4) {
            if (player.hideTimer != null) {
                player.hideTimer.cancel();
            }

            player.releasePlayer();

            if (player.getIntent().getStringExtra("TYPE").equals("serie") ||
                    player.getIntent().getStringExtra("TYPE").equals("series")) {
                player.playNextEpisode();
            } else {
                player.finish();
            }
        }
    }

    @Override
    public void t(y1.e0_2 e0, Object o, int i) {
    }

    @Override
    public void r(int i) {
    }

    @Override
    public void o(boolean b) {
    }

    @Override
    public void g(int i) {
    }

    @Override
    public void w() {
    }

    @Override
    public void B(y1.w_2 w) {
    }
}
