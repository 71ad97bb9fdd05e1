/*
 * Looks up the channel code at the pressed position in the player activity's channel list and
 * starts FavoriteToggleTask for it on the shared thread pool.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.CategoryChannelLoader;
import com.melvizo.tvapp.TvExoPlayerActivityNative;

import java.util.HashMap;

/* Long-press on a channel in the player's channel gallery: toggles the channel as a favourite */
public final class ChannelLongClickListener implements AdapterView.OnItemLongClickListener {
    public final CategoryChannelLoader loader;

    public ChannelLongClickListener(CategoryChannelLoader loader) {
        this.loader = loader;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        TvExoPlayerActivityNative activity = loader.activity;
        // The position indexes channelList directly, so that list must be in the gallery's order.
        String channelCode = (String) ((HashMap) activity.channelList.get(position)).get("channel_code");
        String[] result = new String[1];
        new FavoriteToggleTask(activity, channelCode, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
        // Consumes the long press so no ordinary click follows.
        return true;
    }
}
