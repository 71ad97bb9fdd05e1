/* Stand-in for ExoPlayer 2.9's DefaultAllocator: only the members this app calls (nothing is allocated). */
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {

    /**
     * Both arguments are ignored here, so a size of zero or less passes, unlike ExoPlayer, which
     * rejects it.
     */
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
