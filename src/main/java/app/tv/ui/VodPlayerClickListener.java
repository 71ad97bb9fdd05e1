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
                VodPlayer2 player = this.player;
                String lastPos = String.valueOf(player.player.getCurrentPosition());
                if (player.hideTimer != null) {
                    player.hideTimer.cancel();
                }
                player.saveLastPosition(lastPos);
                player.releasePlayer();
                player.finish();
                break;
            }
            default: {
                VodPlayer2 player = this.player;
                if (player.controlTimer != null)
                    player.controlTimer.cancel();
                player.startHideTimer();
                String aspectRatio="";
                if (player.aspectButton.getText().toString().equals("Aspect Ratio: Original")){
                    aspectRatio = "Aspect Ratio: Stretch";
                    player.playerView.setResizeMode(3);
                }
                if (player.aspectButton.getText().toString().equals("Aspect Ratio: Stretch")){
                    aspectRatio="Aspect Ratio: Full";
                    player.playerView.setResizeMode(4);
                }
                if (player.aspectButton.getText().toString().equals("Aspect Ratio: Full")){
                    aspectRatio="Aspect Ratio: Original";
                    player.playerView.setResizeMode(0);
                }
                player.aspectButton.setText(aspectRatio);
                player.playerView.invalidate();
                break;
            }
        }
    }
}
