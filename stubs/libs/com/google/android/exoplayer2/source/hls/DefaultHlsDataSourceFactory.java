/* Stand-in for ExoPlayer 2.9's DefaultHlsDataSourceFactory: only the members this app calls. */
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultHlsDataSourceFactory implements HlsDataSourceFactory {

    /**
     * The factory is dropped here; ExoPlayer keeps it to open the data source for each HLS load.
     */
    public DefaultHlsDataSourceFactory(DataSource.Factory dataSourceFactory) {
    }
}
