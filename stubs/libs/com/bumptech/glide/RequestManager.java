/* Stand-in for Glide 4.9's RequestManager: only the members this app calls. */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class RequestManager {
    final Context context;
    private volatile boolean paused;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(String string) {
        return new RequestBuilder<>(this, Drawable.class, string);
    }

    /** Requests started from now on, and results not delivered yet, wait (the placeholder stays). */
    public void pauseRequests() {
        paused = true;
    }

    /** Requests go on again. */
    public void resumeRequests() {
        paused = false;
    }

    boolean isPaused() {
        return paused;
    }
}
