/* Stand-in for Glide 4.9's RoundedCorners: only the members this app calls (not applied to the image). */
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

public final class RoundedCorners implements Transformation<Bitmap> {

    /**
     * Radius ignored: Glide throws for zero or less; this stub does not.
     */
    public RoundedCorners(int roundingRadius) {
    }
}
