/* Stand-in for ExoPlayer 2.9's HlsMediaSource and its Factory: only the members this app calls.
 * It keeps the playlist Uri; it loads nothing, so the factories it is given are not kept. */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.CompositeSequenceableLoaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

/**
 * Each Factory setter ignores its argument, unlike ExoPlayer, where the setters choose how
 * playlists are parsed and tracked, how media is extracted and how load errors are handled.
 */
public final class HlsMediaSource implements MediaSource {
    final Uri manifestUri;

    public static final class Factory {

        public Factory(HlsDataSourceFactory hlsDataSourceFactory) {
        }

        public Factory setExtractorFactory(HlsExtractorFactory extractorFactory) {
            return this;
        }

        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
            return this;
        }

        public Factory setPlaylistParserFactory(HlsPlaylistParserFactory playlistParserFactory) {
            return this;
        }

        public Factory setPlaylistTrackerFactory(HlsPlaylistTracker.Factory playlistTrackerFactory) {
            return this;
        }

        public Factory setCompositeSequenceableLoaderFactory(
                CompositeSequenceableLoaderFactory compositeSequenceableLoaderFactory) {
            return this;
        }

        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            return this;
        }

        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource(playlistUri);
        }
    }

    private HlsMediaSource(Uri manifestUri) {
        this.manifestUri = manifestUri;
    }
}
