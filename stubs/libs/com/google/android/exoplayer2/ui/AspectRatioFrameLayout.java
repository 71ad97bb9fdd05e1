/* Stand-in for ExoPlayer 2.9's AspectRatioFrameLayout: only the constant this app uses (PlayerView draws no
 * video, so there is no aspect ratio to apply). */
package com.google.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_FIT = 0;

    private AspectRatioFrameLayout() {
    }
}
