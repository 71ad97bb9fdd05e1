/* Stand-in for Glide 4.9's ViewPropertyAnimationFactory. */
package com.bumptech.glide.request.transition;

import com.bumptech.glide.load.DataSource;

public class ViewPropertyAnimationFactory<R> implements TransitionFactory<R> {
    private final ViewPropertyTransition.Animator animator;

    public ViewPropertyAnimationFactory(ViewPropertyTransition.Animator animator) {
        this.animator = animator;
    }

    @Override
    public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
        // Glide returns no transition for memory-cache or non-first results and reuses one
        // instance, but this stub builds a new one every call.
        return new ViewPropertyTransition<>(animator);
    }
}
