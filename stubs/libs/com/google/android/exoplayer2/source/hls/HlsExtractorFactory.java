/* Stand-in for ExoPlayer 2.9's HlsExtractorFactory: only the members this app uses. */
package com.google.android.exoplayer2.source.hls;

public interface HlsExtractorFactory {
    /**
     * DEFAULT is an empty object here; ExoPlayer's DEFAULT creates the extractor for each media
     * segment.
     */
    HlsExtractorFactory DEFAULT = new HlsExtractorFactory() { };
}
