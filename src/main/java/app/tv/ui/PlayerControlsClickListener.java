package app.tv.ui;

import android.os.CountDownTimer;
import android.view.View;

import com.melvizo.tvapp.VodPlayer2;

import java.util.Timer;

public final class PlayerControlsClickListener implements View.OnClickListener {
    public final int type;
    public final VodPlayer2 player;

    public PlayerControlsClickListener(VodPlayer2 vodPlayer2, int i2) {
        this.type = i2;
        this.player = vodPlayer2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                VodPlayer2 vodPlayer = this.player;
                if (vodPlayer.audioList.getVisibility() == 0) {
                    vodPlayer.audioList.setVisibility(8);

                } else {
                    vodPlayer.subsList.setVisibility(8);
                    vodPlayer.qualityList.setVisibility(8);
                    vodPlayer.audioList.setVisibility(0);
                    vodPlayer.audioList.setSelection(vodPlayer.retryCount);
                    vodPlayer.audioList.requestFocus();
                    CountDownTimer countDownTimer = vodPlayer.controlTimer;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
                vodPlayer.startHideTimer();
                return;
            default:
                VodPlayer2 vodPlayer2 = this.player;
                if (vodPlayer2.overlayLayout.getVisibility() != 0) {
                    String valueOf = String.valueOf(vodPlayer2.player.getCurrentPosition());
                    Timer timer = vodPlayer2.hideTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    vodPlayer2.saveLastPosition(valueOf);
                    vodPlayer2.releasePlayer();

                    vodPlayer2.finish();
                    return;
                }
                if (vodPlayer2.qualityList.getVisibility() == 0) {
                    vodPlayer2.qualityList.setVisibility(8);
                    vodPlayer2.qualityButton.requestFocus();
                    CountDownTimer countDownTimer2 = vodPlayer2.controlTimer;
                    if (countDownTimer2 != null) {
                        countDownTimer2.cancel();
                    }
                } else if (vodPlayer2.subsList.getVisibility() == 0) {
                    vodPlayer2.subsList.setVisibility(8);
                    vodPlayer2.subsText.requestFocus();
                    CountDownTimer countDownTimer3 = vodPlayer2.controlTimer;
                    if (countDownTimer3 != null) {
                        countDownTimer3.cancel();
                    }
                } else if (vodPlayer2.audioList.getVisibility() == 0) {
                    vodPlayer2.audioList.setVisibility(8);
                    vodPlayer2.audioButton.requestFocus();
                    CountDownTimer countDownTimer4 = vodPlayer2.controlTimer;
                    if (countDownTimer4 != null) {
                        countDownTimer4.cancel();
                    }
                } else {
                    vodPlayer2.hideControls();
                    return;
                }
                vodPlayer2.startHideTimer();
                return;
        }
    }

}
