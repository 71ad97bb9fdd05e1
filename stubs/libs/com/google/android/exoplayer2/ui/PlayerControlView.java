/* Stand-in for ExoPlayer 2.9's PlayerControlView: only the members PlayerView uses.
 * An empty controller frame that is shown, hidden, and hides itself after its show timeout. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayerControlView extends FrameLayout {
    public static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private int showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A timeout of 0 or less keeps the controller shown until hide() is called. */
    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
        if (isVisible()) {
            hideAfterTimeout();
        }
    }

    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
        }
        hideAfterTimeout();
    }

    public void hide() {
        if (isVisible()) {
            setVisibility(GONE);
        }
        handler.removeCallbacks(hideAction);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private void hideAfterTimeout() {
        handler.removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            handler.postDelayed(hideAction, showTimeoutMs);
        }
    }
}
