/* Stand-in for ExoPlayer 2.9's DefaultCompositeSequenceableLoaderFactory: only the members this app calls. */
package com.google.android.exoplayer2.source;

public final class DefaultCompositeSequenceableLoaderFactory implements CompositeSequenceableLoaderFactory {
    public DefaultCompositeSequenceableLoaderFactory() {
    }
}
