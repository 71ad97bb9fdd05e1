/*
 * A Runnable posted one second after a category selection, which acts only if the owner's activity
 * still holds the selectionToken captured at posting time, so a burst of selections loads just the
 * last one. mode picks both the owner type and the action. Mode 0 saves the private category and
 * starts a movie or series list load, and mode 1 saves the series category and asks the activity
 * to load it. Any other value, which the second constructor sets as 2, loads channels. owner and
 * value are plain Objects cast inside run, so the mode must match the owner type or run throws
 * ClassCastException.
 */
package app.tv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class DelayedSelectionTask implements Runnable {
    public final int index;
    public final int mode;
    public final Object owner;
    public final int selectionToken;
    public final Object value;

    /**
     * Used with mode 0 or 1; value holds the category id string.
     */
    public DelayedSelectionTask(Object owner, int selectionToken, int index, String catId, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.selectionToken = selectionToken;
        this.index = index;
        this.value = catId;
    }

    /**
     * Always mode 2; value holds the whole list and the id is resolved from index in run.
     */
    public DelayedSelectionTask(CategorySelectListener owner, int selectionToken, ArrayList arrayList, int position) {
        this.mode = 2;
        this.owner = owner;
        this.selectionToken = selectionToken;
        this.value = arrayList;
        this.index = position;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                CategoryLoadTask.CategorySelectedListener c = (CategoryLoadTask.CategorySelectedListener) owner;
                // A different token means a newer selection was made during the delay, so this
                // runnable returns without doing anything.
                if (c.task.activity.selectionToken == selectionToken) {
                    int catPos = index;
                    String catId = (String) value;
                    SharedPreferences.Editor editor = c.task.activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                    // Only a selection that survives the delay is persisted, under the xxx_ keys.
                    editor.putInt("xxx_last_cat_pos", catPos);
                    editor.putString("xxx_last_cat", catId);
                    editor.commit();
                    // Only the id "tv_99" goes to SeriesListTask with "99" on the thread pool.
                    // Every other id goes to PrivateMovieListTask on the serial executor, so those
                    // loads run one after another.
                    boolean is99 = Objects.equals(catId, "tv_99");
                    if (is99) {
                        c.task.activity.movieGrid.setVisibility(View.GONE);
                        c.task.activity.loader.setVisibility(View.VISIBLE);
                        new SeriesListTask(c.task.activity, "99", new ArrayList()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{c.task.activity});
                        return;
                    }
                    c.task.activity.movieGrid.setVisibility(View.GONE);
                    c.task.activity.loader.setVisibility(View.VISIBLE);
                    new PrivateMovieListTask(c.task.activity, catId, new ArrayList()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Object[]{c.task.activity});
                    return;
                }
                return;
            case 1:
                SeriesCategoriesTask.SeasonListLoaderActor s = (SeriesCategoriesTask.SeasonListLoaderActor) owner;
                // Same token check as mode 0, against the series task's activity.
                if (s.task.activity.selectionToken == selectionToken) {
                    int catPosition = index;
                    String categoryId = (String) value;
                    SharedPreferences.Editor editor2 = s.task.activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                    editor2.putInt("series_last_cat_pos", catPosition);
                    editor2.putString("series_last_cat", categoryId);
                    editor2.commit();
                    s.task.activity.loadSeriesCategory(categoryId);
                    return;
                }
                return;
            default:
                CategorySelectListener l = (CategorySelectListener) owner;
                if (l.activity.selectionToken == selectionToken) {
                    ArrayList aList = (ArrayList) value;
                    // The list entry at index must be a HashMap with category_id; it is read now,
                    // so it reflects the list's content at run time.
                    String catId2 = (String) ((HashMap) aList.get(index)).get("category_id");
                    l.activity.tvGrid.setVisibility(View.GONE);
                    l.activity.progressBar.setVisibility(View.VISIBLE);
                    // Channel loads run on the thread pool with a fresh result list each time.
                    new ChannelListTask(l.activity, catId2, new ArrayList()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{l.activity});
                    return;
                }
                return;
        }
    }
}
