/* Stand-in for ExoPlayer 2.9's CompositeSequenceableLoaderFactory: a type only. */
package com.google.android.exoplayer2.source;

public interface CompositeSequenceableLoaderFactory {
}
