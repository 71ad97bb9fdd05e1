/*
 * Handles clicks on the video player's controls, and the type chosen at construction selects the
 * behaviour. Type 0 toggles the audio track list. Every other type acts as a back action: it
 * closes one open list, hides the controls, or saves the position and leaves the player when the
 * overlay is hidden. The paths that toggle audio or close a list restart the hide timer.
 */
package app.tv.ui;

import android.os.CountDownTimer;
import android.view.View;

import com.melvizo.tvapp.VodPlayer2;

import java.util.Timer;

public final class PlayerControlsClickListener implements View.OnClickListener {
    public final int type;
    public final VodPlayer2 player;

    public PlayerControlsClickListener(VodPlayer2 vodPlayer2, int type) {
        this.type = type;
        this.player = vodPlayer2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                VodPlayer2 vodPlayer = this.player;
                if (vodPlayer.listaudio.getVisibility() == View.VISIBLE) {
                    vodPlayer.listaudio.setVisibility(View.GONE);

                } else {
                    // Opening the audio list first hides the subtitle and quality lists so only
                    // one list shows; the selection starts at gcounter and focus moves into the
                    // list.
                    vodPlayer.listsubs.setVisibility(View.GONE);
                    vodPlayer.listquality.setVisibility(View.GONE);
                    vodPlayer.listaudio.setVisibility(View.VISIBLE);
                    vodPlayer.listaudio.setSelection(vodPlayer.gcounter);
                    vodPlayer.listaudio.requestFocus();
                    CountDownTimer countDownTimer = vodPlayer.CountTimer;
                    if (countDownTimer != null) {
                        // CountTimer is cancelled only when the list opens; closing it in type 0
                        // leaves that timer alone.
                        countDownTimer.cancel();
                    }
                }
                vodPlayer.startHideTimer();
                return;
            default:
                VodPlayer2 vodPlayer2 = this.player;
                if (vodPlayer2.overlay.getVisibility() != View.VISIBLE) {
                    // The position is read and the Timer cancelled before releasePlayer runs and
                    // the activity finishes.
                    String position = String.valueOf(vodPlayer2.exoPlayer.getCurrentPosition());
                    Timer timer = vodPlayer2.timer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    vodPlayer2.saveLastPosition(position);
                    vodPlayer2.releasePlayer();

                    vodPlayer2.finish();
                    return;
                }
                // Each click closes only the first open list, in the order quality, subtitles,
                // audio, and focus returns to that list's label.
                if (vodPlayer2.listquality.getVisibility() == View.VISIBLE) {
                    vodPlayer2.listquality.setVisibility(View.GONE);
                    vodPlayer2.txtQuality.requestFocus();
                    CountDownTimer countDownTimer2 = vodPlayer2.CountTimer;
                    if (countDownTimer2 != null) {
                        countDownTimer2.cancel();
                    }
                } else if (vodPlayer2.listsubs.getVisibility() == View.VISIBLE) {
                    vodPlayer2.listsubs.setVisibility(View.GONE);
                    vodPlayer2.txtSubs.requestFocus();
                    CountDownTimer countDownTimer3 = vodPlayer2.CountTimer;
                    if (countDownTimer3 != null) {
                        countDownTimer3.cancel();
                    }
                } else if (vodPlayer2.listaudio.getVisibility() == View.VISIBLE) {
                    vodPlayer2.listaudio.setVisibility(View.GONE);
                    vodPlayer2.txtAudio.requestFocus();
                    CountDownTimer countDownTimer4 = vodPlayer2.CountTimer;
                    if (countDownTimer4 != null) {
                        countDownTimer4.cancel();
                    }
                } else {
                    // With no list open, the controls are hidden and the hide timer is not
                    // restarted.
                    vodPlayer2.hideControls();
                    return;
                }
                vodPlayer2.startHideTimer();
                return;
        }
    }

}
