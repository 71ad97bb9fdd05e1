/*
 * Handles remote keys on the rerun player screen. Only key-down events act, and every event is
 * consumed since each path returns true. Left and right seek, down focuses the play button, and
 * back either leaves the player or closes the topmost open overlay layer.
 */
package app.tv.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.melvizo.tvapp.RerunPlayerActivity2;

public final class RerunKeyListener implements View.OnKeyListener {

    public final Object player;


    /**
     * The activity must be a RerunPlayerActivity2, since onKey casts it on every event; the int
     * argument is not kept.
     */
    public RerunKeyListener(Activity activity, int i) {
        player = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        RerunPlayerActivity2 player_ = (RerunPlayerActivity2) player;
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true; // a press is handled once, on key down
        }
        if(player_.controlsShown) {

            // The running countdown is cancelled and replaced by a fresh 5000 ms one, so the
            // controls stay up five seconds after the last key press.
            player_.timer.cancel();

            player_.timer = new RerunCountdownTimer(player_, 5000,5000);
            player_.timer.start();
        }

        //Left
        if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT) {
                // Seeks 30000 ms, that is 30 seconds, back from the current position.
                player_.videoView.seekTo(player_.videoView.getCurrentPosition()-30000);


        }

        //Right
        if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) {
                player_.videoView.seekTo(player_.videoView.getCurrentPosition()+30000);

        }
        if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN) {
            player_.btnPlay.requestFocus();
        }
        //Back Button
        if(keyCode==KeyEvent.KEYCODE_BACK) {
                // With the overlay hidden, back saves the current playback position through
                // reportPosition before closing the player.
                if (player_.overlay.getVisibility() != View.VISIBLE) {
                    player_.reportPosition(String.valueOf(player_.videoView.getCurrentPosition()));
                    player_.finish();

               //hide overlay menus
                } else {
                    // An open submenu closes first, checked in the order quality, subtitles,
                    // audio, and focus returns to its toggle. Only when none is open does back
                    // dismiss the whole overlay and stop the countdown.
                    if(player_.listQuality.getVisibility()==View.VISIBLE){
                        player_.listQuality.setVisibility(View.GONE);
                        player_.txtQuality.requestFocus();

                    }else if (player_.listSubs.getVisibility()==View.VISIBLE){
                        player_.listSubs.setVisibility(View.GONE);
                        player_.txtSub.requestFocus();
                    }else if (player_.listAudio.getVisibility()==View.VISIBLE){
                        player_.listAudio.setVisibility(View.GONE);
                        player_.txtAudio.requestFocus();




                    }else {
                        player_.timer.cancel();
                        if (player_.listQuality.getVisibility() == View.VISIBLE) {
                            player_.listQuality.setVisibility(View.GONE);
                        }
                        if (player_.listSubs.getVisibility() == View.VISIBLE) {
                            player_.listSubs.setVisibility(View.GONE);
                        }
                        if (player_.listAudio.getVisibility() == View.VISIBLE) {
                            player_.listAudio.setVisibility(View.GONE);
                        }
                        player_.overlay.setVisibility(View.GONE);
                        player_.controlsShown = false;
                        return true;
                    }
                }}



        return true;
    }
}
