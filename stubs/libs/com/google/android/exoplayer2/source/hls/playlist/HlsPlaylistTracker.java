/* Stand-in for ExoPlayer 2.9's HlsPlaylistTracker: the types this app uses only. */
package com.google.android.exoplayer2.source.hls.playlist;

public interface HlsPlaylistTracker {

    interface Factory {
    }
}
