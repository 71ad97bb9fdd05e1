/*
 * Handles taps on a grid of content items, where each item is a HashMap read through the
 * content_code, content_poster, content_name_en and have_package keys. A long press toggles the
 * item's favorite state through HomeActivity.toggleFavorite. A normal tap is allowed only when
 * have_package is the string "1". An allowed tap records the item in HomeActivity's static
 * last-channel fields, stores the position on the home activity and opens the "tv" section. Any
 * other tap shows a toast instead.
 */
package app.tv.ui;

import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContentClickListener implements
        it.sephiroth.android.library.widget.AdapterView.OnItemClickListener,
        it.sephiroth.android.library.widget.AdapterView.OnItemLongClickListener {
    public final ChannelListLoader adapter;
    /**
     * Must be the same list, in the same order, as the one the adapter displays, because positions
     * index straight into it.
     */
    public final ArrayList items;

    public ContentClickListener(final ChannelListLoader adapter1, final ArrayList items1)
    {
        adapter = adapter1;
        items = items1;
    }

    @Override
    public boolean onItemLongClick(final it.sephiroth.android.library.widget.AdapterView<?> p, final View v, final int position, final long id) {
        HomeActivity.toggleFavorite(adapter.activity, (String) ((HashMap)
                items.get(position)).get("content_code"));
        // Returning true consumes the long press, so a normal click does not also fire.
        return true;
    }

    @Override
    public void onItemClick(final it.sephiroth.android.library.widget.AdapterView<?> p, final View v, final int position, final long id) {
        // Each map needs a non-null have_package value; any value other than "1", such as "0",
        // takes the toast branch.
        if(((String) ((HashMap) items.get(position)).get("have_package")).equals("1")){
            HomeActivity.lastChannel = (String) ((HashMap)
                    items.get(position)).get("content_code");
            HomeActivity.lastChannelIcon = (String) ((HashMap)
                    items.get(position)).get("content_poster");
            HomeActivity.lastChannelName = (String) ((HashMap)
                    items.get(position)).get("content_name_en");
            HomeActivity home = adapter.activity;
            // openSection reads this position after it is set, so the assignment has to come
            // first.
            home.subCategoryPosition = position;
            home.openSection("tv");
        } else {
            Toast.makeText(adapter.activity.getApplicationContext(), "You do not have a package for this content",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
