/* Stand-in for ExoPlayer 2.9's DefaultHlsPlaylistParserFactory: only the members this app calls. */
package com.google.android.exoplayer2.source.hls.playlist;

public final class DefaultHlsPlaylistParserFactory implements HlsPlaylistParserFactory {
    public DefaultHlsPlaylistParserFactory() {
    }
}
