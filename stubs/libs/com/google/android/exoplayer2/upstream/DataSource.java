/* Stand-in for ExoPlayer 2.9's DataSource: the Factory type only (the stand-in loads no media). */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
