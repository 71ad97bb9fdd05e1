/*
 * A VideoView that takes the width and height its parent offers, or zero where unspecified,
 * instead of sizing itself to the video.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoViewCustom extends VideoView {
    public VideoViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
