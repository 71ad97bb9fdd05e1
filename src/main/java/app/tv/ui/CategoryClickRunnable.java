package app.tv.ui;

import com.melvizo.tvapp.TvExoPlayerActivityNative;

public final class CategoryClickRunnable implements Runnable {
    public final TvExoPlayerActivityNative.CategorySelectedListener host; public final int expectedId; public final int position;
    public CategoryClickRunnable(TvExoPlayerActivityNative.CategorySelectedListener h, int e, int p) { host = h; expectedId = e; position = p; }
    @Override
    public final void run() {
        TvExoPlayerActivityNative activity = host.owner;
        if (activity.requestToken == expectedId) TvExoPlayerActivityNative.selectCategory(activity, activity.categoryList.get(position).get("category_id"));
    }
}
