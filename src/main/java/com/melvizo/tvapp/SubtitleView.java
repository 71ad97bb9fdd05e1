/*
 * TextView that reposts itself to its own message queue every 300 ms while attached to a window,
 * and holds a MediaPlayer set from outside.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.TextView;

public class SubtitleView extends TextView implements Runnable {
    public MediaPlayer player;

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the 300 ms loop only once the view is attached.
        this.postDelayed(this, 300L);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes pending posts so the loop stops when the view leaves the window.
        this.removeCallbacks(this);
    }

    // Re-schedules itself every 300 ms while attached to a window.
    @Override
    public void run() {
        this.postDelayed(this, 300L);
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }
}
