/* Stand-in for ExoPlayer 2.9's DefaultLoadErrorHandlingPolicy: only the members this app calls. */
package com.google.android.exoplayer2.upstream;

public class DefaultLoadErrorHandlingPolicy implements LoadErrorHandlingPolicy {
    public DefaultLoadErrorHandlingPolicy() {
    }
}
