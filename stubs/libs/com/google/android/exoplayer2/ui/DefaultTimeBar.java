/* Stand-in for ExoPlayer 2.9's DefaultTimeBar: a focusable view with the layout constructor only. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DefaultTimeBar extends View {
    /**
     * Only the view and its focus are set up here; ExoPlayer's time bar also draws progress and
     * handles scrubbing.
     */
    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }
}
