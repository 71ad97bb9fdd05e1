/*
 * Opens the series details screen for a tapped item in a list built on the sephiroth AdapterView.
 * The clicked position indexes the shared items list, whose entries are HashMaps keyed by content
 * field names. Eighteen of those values are read as strings and passed, in a fixed order, to
 * HomeActivity.openSerieDetails together with the activity held by the series-loading task.
 */
package app.tv.ui;

import android.view.View;

import com.melvizo.tvapp.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContentClickListener3 implements it.sephiroth.android.library.widget.AdapterView.OnItemClickListener {
    /**
     * The listener holds the loading task rather than the activity and reaches the activity
     * through the task's activity field.
     */
    public final HomeActivity.LoadSeriesTask holder;
    /**
     * Must be the same list the adapter draws from, so that position 5 here refers to the item
     * shown in row 5.
     */
    public final ArrayList items;
    public final int mode;

    public ContentClickListener3(HomeActivity.LoadSeriesTask holder, ArrayList items, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.items = items;
    }

    @Override
    public final void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
        // The default branch and case 0 make the identical call, so any mode value gives the same
        // result.
        switch (mode) {
            default: {
                // The argument order must match the parameter order of openSerieDetails exactly,
                // because every argument is a String and a swap would not be caught by the
                // compiler. A missing key passes null for that argument, a non-String value fails
                // the cast with a ClassCastException, and an out-of-range position throws
                // IndexOutOfBoundsException.
                HomeActivity.openSerieDetails(
                    holder.activity,
                    (String) ((HashMap)items.get(position)).get("content_code"),
                    (String) ((HashMap)items.get(position)).get("content_name_en"),
                    (String) ((HashMap)items.get(position)).get("content_youtubeid"),
                    (String) ((HashMap)items.get(position)).get("content_poster"),
                    (String) ((HashMap)items.get(position)).get("content_background"),
                    (String) ((HashMap)items.get(position)).get("content_director"),
                    (String) ((HashMap)items.get(position)).get("content_actors"),
                    (String) ((HashMap)items.get(position)).get("content_year"),
                    (String) ((HashMap)items.get(position)).get("content_studio"),
                    (String) ((HashMap)items.get(position)).get("content_rating"),
                    (String) ((HashMap)items.get(position)).get("content_imdbrating"),
                    (String) ((HashMap)items.get(position)).get("content_country"),
                    (String) ((HashMap)items.get(position)).get("content_audio"),
                    (String) ((HashMap)items.get(position)).get("content_subtitles"),
                    (String) ((HashMap)items.get(position)).get("content_description"),
                    (String) ((HashMap)items.get(position)).get("available_res"),
                    (String) ((HashMap)items.get(position)).get("content_seasons"),
                    (String) ((HashMap)items.get(position)).get("content_tags")
                );
                return;
            }
            case 0: {
                // Same call and the same eighteen keys as the default branch; a change to one
                // branch has to be made in both to keep the modes consistent.
                HomeActivity.openSerieDetails(
                    holder.activity,
                    (String) ((HashMap)items.get(position)).get("content_code"),
                    (String) ((HashMap)items.get(position)).get("content_name_en"),
                    (String) ((HashMap)items.get(position)).get("content_youtubeid"),
                    (String) ((HashMap)items.get(position)).get("content_poster"),
                    (String) ((HashMap)items.get(position)).get("content_background"),
                    (String) ((HashMap)items.get(position)).get("content_director"),
                    (String) ((HashMap)items.get(position)).get("content_actors"),
                    (String) ((HashMap)items.get(position)).get("content_year"),
                    (String) ((HashMap)items.get(position)).get("content_studio"),
                    (String) ((HashMap)items.get(position)).get("content_rating"),
                    (String) ((HashMap)items.get(position)).get("content_imdbrating"),
                    (String) ((HashMap)items.get(position)).get("content_country"),
                    (String) ((HashMap)items.get(position)).get("content_audio"),
                    (String) ((HashMap)items.get(position)).get("content_subtitles"),
                    (String) ((HashMap)items.get(position)).get("content_description"),
                    (String) ((HashMap)items.get(position)).get("available_res"),
                    (String) ((HashMap)items.get(position)).get("content_seasons"),
                    (String) ((HashMap)items.get(position)).get("content_tags")
                );
            }
        }
    }
}
