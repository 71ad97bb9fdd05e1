/* Stand-in for Glide 4.9's ViewPropertyTransition: runs the app's Animator on the target view. */
package com.bumptech.glide.request.transition;

import android.view.View;

public class ViewPropertyTransition<R> implements Transition<R> {
    private final Animator animator;

    public interface Animator {
        void animate(View view);
    }

    public ViewPropertyTransition(Animator animator) {
        this.animator = animator;
    }

    @Override
    public boolean transition(R current, ViewAdapter adapter) {
        if (adapter.getView() != null) {
            animator.animate(adapter.getView());
        }
        return false;
    }
}
