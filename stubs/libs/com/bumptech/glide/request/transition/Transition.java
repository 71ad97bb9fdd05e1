/* Stand-in for Glide 4.9's Transition: only the members the stand-in uses. */
package com.bumptech.glide.request.transition;

import android.view.View;

public interface Transition<R> {

    interface ViewAdapter {
        View getView();
    }

    /** Returns false when the target still has to show the resource itself. */
    boolean transition(R current, ViewAdapter adapter);
}
