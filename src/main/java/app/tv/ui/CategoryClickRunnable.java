/*
 * Selects a category in the player activity from a deferred run, but only if the activity's
 * requestToken still equals the id captured when this runnable was built. A changed token makes it
 * a no-op. position indexes categoryList, and that entry's category_id is handed to
 * selectCategory.
 */
package app.tv.ui;

import com.melvizo.tvapp.TvExoPlayerActivityNative;

public final class CategoryClickRunnable implements Runnable {
    public final TvExoPlayerActivityNative.CategorySelectedListener host; public final int expectedId; public final int position;
    public CategoryClickRunnable(TvExoPlayerActivityNative.CategorySelectedListener host, int expectedId, int position) { this.host = host; this.expectedId = expectedId; this.position = position; }
    @Override
    public final void run() {
        TvExoPlayerActivityNative activity = host.owner;
        if (activity.requestToken == expectedId) TvExoPlayerActivityNative.selectCategory(activity, activity.categoryList.get(position).get("category_id"));
    }
}
