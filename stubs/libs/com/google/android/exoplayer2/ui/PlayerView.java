/* Stand-in for ExoPlayer 2.9's PlayerView: only the members this app calls.
 * A FrameLayout holding a controller that it shows and hides; it draws no video, so the resize mode has
 * nothing to act on. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private final PlayerControlView controller;
    private Player player;
    private boolean useController = true;
    private int controllerShowTimeoutMs = PlayerControlView.DEFAULT_SHOW_TIMEOUT_MS;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new PlayerControlView(context, null);
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controller.hide();
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setResizeMode(int resizeMode) {
    }

    public void setUseController(boolean useController) {
        if (this.useController == useController) {
            return;
        }
        this.useController = useController;
        if (!useController) {
            controller.hide();
        }
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
        if (controller.isVisible()) {
            showController();
        }
    }

    /** Shows the controller; it stays while the player is idle, ended or paused, else for the show timeout. */
    public void showController() {
        if (!useController) {
            return;
        }
        controller.setShowTimeoutMs(shouldShowControllerIndefinitely() ? 0 : controllerShowTimeoutMs);
        controller.show();
    }

    public boolean isControllerVisible() {
        return controller.isVisible();
    }

    private boolean shouldShowControllerIndefinitely() {
        if (player == null) {
            return true;
        }
        int state = player.getPlaybackState();
        return state == Player.STATE_IDLE || state == Player.STATE_ENDED || !player.getPlayWhenReady();
    }
}
