/*
 * Handles clicks and long clicks on a home-screen channel list, reading channel fields from the
 * HashMap at the clicked position in the shared channels list. A long click passes that channel's
 * code to Tv_Home.runFavoriteTask for every kind. A click records the channel's code, name and
 * icon in Tv_Home's static last-channel fields and stores the position as subCatPosition. It then
 * sets catPosition to 8 for kind 1 or 5 for any other kind, and calls playChannel only after all
 * of these are set.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.Tv_Home;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChannelItemListener implements it.sephiroth.android.library.widget.AdapterView.OnItemLongClickListener, it.sephiroth.android.library.widget.AdapterView.OnItemClickListener
{
    public final int kind;
    /**
     * owner.home is the Tv_Home instance that receives the positions and the playback call.
     */
    public final Tv_Home.ChannelAdapter owner;
    /**
     * Holds one HashMap per row, indexed by the adapter position that the callbacks receive.
     */
    public final ArrayList channels;

    public ChannelItemListener(Tv_Home.ChannelAdapter owner, ArrayList channels, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.channels = channels;
    }


    @Override
    public boolean onItemLongClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
        // Every branch runs the same favorite call; returning true reports the long click as
        // consumed.
        switch (kind) {
            case 0: {
                Tv_Home.runFavoriteTask(owner.home, (String) ((HashMap) channels.get(position)).get("channel_code"));
                return true;
            }
            case 2: {
                Tv_Home.runFavoriteTask(owner.home, (String) ((HashMap) channels.get(position)).get("channel_code"));
                return true;
            }
            case 3: {
                Tv_Home.runFavoriteTask(owner.home, (String) ((HashMap) channels.get(position)).get("channel_code"));
                return true;
            }
            case 4: {
                Tv_Home.runFavoriteTask(owner.home, (String) ((HashMap) channels.get(position)).get("channel_code"));
                return true;
            }
            default: {
                Tv_Home.runFavoriteTask(owner.home, (String) ((HashMap) channels.get(position)).get("channel_code"));
                return true;
            }
        }
    }

    @Override
    public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
        switch (this.kind) {
            case 1:
            {
                // The static fields are shared across Tv_Home, so they keep the last clicked
                // channel after this listener is gone.
                Tv_Home.lastChannelCode = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home tvHome = owner.home;
                tvHome.subCatPosition = position;
                // Kind 1 sets the category slot to 8; the default branch below sets it to 5, with
                // the same row position in both.
                tvHome.catPosition = 8;
                tvHome.playChannel();
                return;
            }
            default:
            {
                Tv_Home.lastChannelCode = (String) ((HashMap) channels.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) channels.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) channels.get(position)).get("channel_icon");
                Tv_Home tvHome2 = owner.home;
                tvHome2.subCatPosition = position;
                tvHome2.catPosition = 5;
                tvHome2.playChannel();
            }
        }
    }
}
