/* Stand-in for ExoPlayer 2.9's HlsDataSourceFactory: a type only. */
package com.google.android.exoplayer2.source.hls;

public interface HlsDataSourceFactory {
}
