/* Stand-in for ExoPlayer 2.9's DefaultHlsPlaylistTracker: only the members this app uses (it tracks nothing). */
package com.google.android.exoplayer2.source.hls.playlist;

public final class DefaultHlsPlaylistTracker implements HlsPlaylistTracker {
    public static final Factory FACTORY = new Factory() { };

    private DefaultHlsPlaylistTracker() {
    }
}
