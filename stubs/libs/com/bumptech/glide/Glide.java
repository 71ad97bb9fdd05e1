/* Stand-in for Glide 4.9's Glide: only the members this app calls. */
package com.bumptech.glide;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class Glide {
    // one RequestManager per application, as Glide keeps for application contexts
    private static final Map<Context, RequestManager> managers = new WeakHashMap<>();

    private Glide() {
    }

    public static RequestManager with(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (managers) {
            RequestManager manager = managers.get(app);
            if (manager == null) {
                manager = new RequestManager(app);
                managers.put(app, manager);
            }
            return manager;
        }
    }
}
