/* Stand-in for ExoPlayer 2.9's ExoPlaybackException: a type only (the stand-in plays no media, so never fails). */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    private ExoPlaybackException() {
    }
}
