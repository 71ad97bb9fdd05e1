package app.tv.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.melvizo.tvapp.RerunPlayerActivity2;

public final class RerunKeyListener implements View.OnKeyListener {

    public final Object player;


    public RerunKeyListener(Activity activity, int i) {
        player = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        RerunPlayerActivity2 player_ = (RerunPlayerActivity2) player;
        if(player_.controlsShown) {

            player_.hideTimer.cancel();

            player_.hideTimer = new ControlsHideTimer(player_, 5000,5000);
            player_.hideTimer.start();
        }

        //Left
        if(keyCode==21) {
                player_.videoView.seekTo(player_.videoView.getCurrentPosition()-30000);


        }

        //Right
        if(keyCode==22) {
                player_.videoView.seekTo(player_.videoView.getCurrentPosition()+30000);

        }
        if(keyCode==20) {
            player_.playButton.requestFocus();
        }
        //Back Button
        if(keyCode==4) {
                if (player_.controlsOverlay.getVisibility() != View.VISIBLE) {
                    player_.reportPosition(String.valueOf(player_.videoView.getCurrentPosition()));
                    player_.finish();

               //hide overlay menus
                } else {
                    if(player_.qualityList.getVisibility()==View.VISIBLE){
                        player_.qualityList.setVisibility(View.GONE);
                        player_.positionText.requestFocus();

                    }else if (player_.subtitleList.getVisibility()==View.VISIBLE){
                        player_.subtitleList.setVisibility(View.GONE);
                        player_.timeText.requestFocus();
                    }else if (player_.audioList.getVisibility()==View.VISIBLE){
                        player_.audioList.setVisibility(View.GONE);
                        player_.durationText.requestFocus();




                    }else {
                        player_.hideTimer.cancel();
                        if (player_.qualityList.getVisibility() == View.VISIBLE) {
                            player_.qualityList.setVisibility(View.GONE);
                        }
                        if (player_.subtitleList.getVisibility() == View.VISIBLE) {
                            player_.subtitleList.setVisibility(View.GONE);
                        }
                        if (player_.audioList.getVisibility() == View.VISIBLE) {
                            player_.audioList.setVisibility(View.GONE);
                        }
                        player_.controlsOverlay.setVisibility(View.GONE);
                        player_.controlsShown = false;
                        return true;
                    }
                }}



        return true;
    }
}
