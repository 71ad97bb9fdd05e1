/* Stand-in for ExoPlayer 2.9's DefaultDataSourceFactory: only the members this app calls (the stand-in loads no media). */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    /**
     * Both arguments are ignored here; ExoPlayer sends the user agent with the HTTP requests its
     * data sources make.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
