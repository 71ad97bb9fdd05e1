/* Stand-in for ExoPlayer 2.9's LoadControl: a type only. */
package com.google.android.exoplayer2;

public interface LoadControl {
}
