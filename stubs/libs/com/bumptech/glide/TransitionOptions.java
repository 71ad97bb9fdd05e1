/* Stand-in for Glide 4.9's TransitionOptions: only the members this app calls. */
package com.bumptech.glide;

import com.bumptech.glide.request.transition.TransitionFactory;

public abstract class TransitionOptions<CHILD extends TransitionOptions<CHILD, TranscodeType>, TranscodeType> {
    private TransitionFactory<? super TranscodeType> transitionFactory;

    @SuppressWarnings("unchecked")
    public final CHILD transition(TransitionFactory<? super TranscodeType> transitionFactory) {
        // Null is stored here, whereas Glide rejects a null factory.
        this.transitionFactory = transitionFactory;
        return (CHILD) this;
    }

    final TransitionFactory<? super TranscodeType> getTransitionFactory() {
        return transitionFactory;
    }
}
