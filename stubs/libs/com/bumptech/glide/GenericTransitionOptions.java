/* Stand-in for Glide 4.9's GenericTransitionOptions: only the members this app calls. */
package com.bumptech.glide;

public final class GenericTransitionOptions<TranscodeType>
        extends TransitionOptions<GenericTransitionOptions<TranscodeType>, TranscodeType> {
}
