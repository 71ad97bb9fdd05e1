/*
 * Handles taps and long presses on a channel grid. A tap copies the tapped row's channel code,
 * name and icon into Tv_Home's static fields. It then stores the row index as subCatPosition and a
 * category number picked by kind as catPosition on the host's home activity, and calls
 * playChannel, which finds all of these already set. A long press passes the row's channel code to
 * Tv_Home.runFavoriteTask whatever the kind.
 */
package app.tv.ui;

import android.view.View;

import com.melvizo.tvapp.Tv_Home;
import com.melvizo.tvapp.Tv_Home.ChannelAdapter;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance serves as both the item-click and the item-long-click listener of a list, and kind
 * is fixed at construction, so a list whose rows belong to another category needs its own
 * instance.
 */
public final class AdapterClickHandler implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    // Selects the category that a tapped channel is played from
    public final int kind;
    public final ChannelAdapter host;
    /**
     * Rows are HashMaps read by the keys channel_code, channel_name and channel_icon; the position
     * the adapter view reports indexes this list directly, so it must hold the same rows in the
     * same order the adapter shows, or get throws for an out-of-range position.
     */
    public final ArrayList channels;

    public AdapterClickHandler(ChannelAdapter host, ArrayList channels, int kind) {
        this.kind = kind;
        this.host = host;
        this.channels = channels;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // kind maps to catPosition as 0→7, 2→9, 3→1, 4→3 and any other value, 1 included, to 4;
        // for example kind 2 and a tap on the sixth row give subCatPosition 5 and catPosition 9.
        switch (kind) {
            case 0:
            {
                ChannelAdapter adapter = host;
                ArrayList list = channels;
                // The static channel fields and both positions are written first because
                // playChannel is the last step of every branch and runs after they are set.
                Tv_Home.lastChannelCode = (String)((HashMap)list.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String)((HashMap)list.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String)((HashMap)list.get(position)).get("channel_icon");
                adapter.home.subCatPosition = position;
                adapter.home.catPosition = 7;
                adapter.home.playChannel();
                break;
            }
            case 2:
            {
                ChannelAdapter adapter = host;
                ArrayList list = channels;
                Tv_Home.lastChannelCode = (String)((HashMap)list.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String)((HashMap)list.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String)((HashMap)list.get(position)).get("channel_icon");
                adapter.home.subCatPosition = position;
                adapter.home.catPosition = 9;
                adapter.home.playChannel();
                break;
            }
            case 3:
            {
                ChannelAdapter adapter = host;
                ArrayList list = channels;
                Tv_Home.lastChannelCode = (String)((HashMap)list.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String)((HashMap)list.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String)((HashMap)list.get(position)).get("channel_icon");
                adapter.home.subCatPosition = position;
                adapter.home.catPosition = 1;
                adapter.home.playChannel();
                break;
            }
            case 4:
            {
                ChannelAdapter adapter = host;
                ArrayList list = channels;
                Tv_Home.lastChannelCode = (String)((HashMap)list.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String)((HashMap)list.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String)((HashMap)list.get(position)).get("channel_icon");
                adapter.home.subCatPosition = position;
                adapter.home.catPosition = 3;
                adapter.home.playChannel();
                break;
            }
            // Also reached for kind 1, which has no case of its own in this method.
            default:
            {
                ChannelAdapter adapter = host;
                ArrayList list = channels;
                Tv_Home.lastChannelCode = (String)((HashMap)list.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String)((HashMap)list.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String)((HashMap)list.get(position)).get("channel_icon");
                adapter.home.subCatPosition = position;
                adapter.home.catPosition = 4;
                adapter.home.playChannel();
                break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean result;

        // Every branch does the same work and returns true, which marks the long press as
        // consumed.
        switch (kind) {
            case 1:
            {
                ChannelAdapter adapter = host;
                ArrayList list = channels;
                Tv_Home.runFavoriteTask(adapter.home, (String)((HashMap)list.get(position)).get("channel_code"));
                result = true;
                break;
            }
            default: {
                ChannelAdapter adapter = host;
                ArrayList list = channels;
                Tv_Home.runFavoriteTask(adapter.home, (String)((HashMap)list.get(position)).get("channel_code"));
                result = true;
            }
        }
        return result;
    }
}
