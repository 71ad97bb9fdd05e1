/*
 * Handles taps and long presses on channel lists, where kind picks the behaviour. For kind 0 a tap
 * is two-step: a channel whose code differs from Tv_Home.lastChannelCode is recorded and, if its
 * have_package entry is "1", previewed through showHero, and tapping the recorded channel again
 * plays it. Without a package both steps show a toast instead. Other kinds play the channel at
 * once after setting catPosition, and a long press in any kind sends the channel code to
 * Tv_Home.runFavoriteTask.
 */
package app.tv.ui;

import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.Tv_Home;
import com.melvizo.tvapp.Tv_Home.ChannelAdapter;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class ChannelClickListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * 0 turns on the preview-then-play flow with its package check; other values only change the
     * catPosition used for direct play.
     */
    public final int kind;
    public final ChannelAdapter host;
    /**
     * HashMap rows keyed channel_code, channel_name, channel_icon, channel_screenshot and
     * have_package, indexed directly by the position the adapter view reports.
     */
    public final ArrayList channels;

    public ChannelClickListener(ChannelAdapter channelAdapter, ArrayList channelList, int kind) {
        this.kind = kind;
        this.host = channelAdapter;
        this.channels = channelList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0: {
                ChannelAdapter adapter = host;
                ArrayList list = channels;
                // First tap on a channel shows its preview, a second tap on the same channel plays it
                if (!Objects.equals(Tv_Home.lastChannelCode, ((HashMap) list.get(position)).get("channel_code"))) {
                    // The channel is recorded before the package check, so after the toast for a
                    // channel without a package, a second tap on it takes the equal-code branch
                    // and shows the toast again rather than a preview; Objects.equals above also
                    // lets a null lastChannelCode count as different on the first tap.
                    Tv_Home.lastChannelCode = (String) ((HashMap) list.get(position)).get("channel_code");
                    Tv_Home.lastChannelName = (String) ((HashMap) list.get(position)).get("channel_name");
                    Tv_Home.lastChannelIcon = (String) ((HashMap) list.get(position)).get("channel_icon");
                    // have_package must be present as a String, and only the exact value "1"
                    // counts as owning a package.
                    if (((String) ((HashMap) list.get(position)).get("have_package")).equals("1")) {
                        // The positions are stored at preview time with catPosition 0, and the
                        // second-tap branch stores them again before playChannel, so playback uses
                        // the row actually tapped.
                        adapter.home.subCatPosition = position;
                        adapter.home.catPosition = 0;
                        String havePackage = (String) ((HashMap) list.get(position)).get("have_package");
                        adapter.home.showHero((String) ((HashMap) list.get(position)).get("channel_code"), (String) ((HashMap) list.get(position)).get("channel_name"), (String) ((HashMap) list.get(position)).get("channel_icon"), (String) ((HashMap) list.get(position)).get("channel_screenshot"));
                        break;
                    } else {
                        Toast.makeText(adapter.home.getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
                        break;
                    }
                } else if (((String) ((HashMap) list.get(position)).get("have_package")).equals("1")) {
                    Tv_Home.lastChannelCode = (String) ((HashMap) list.get(position)).get("channel_code");
                    Tv_Home.lastChannelName = (String) ((HashMap) list.get(position)).get("channel_name");
                    Tv_Home.lastChannelIcon = (String) ((HashMap) list.get(position)).get("channel_icon");
                    adapter.home.subCatPosition = position;
                    adapter.home.catPosition = 0;
                    adapter.home.playChannel();
                    break;
                } else {
                    Toast.makeText(adapter.home.getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            // For direct play kind 1 uses catPosition 6, kind 3 uses 10, and every other kind
            // except 0, such as 2 or 4, falls to the default with 2; each branch writes the static
            // channel fields and positions before calling playChannel.
            case 1: {
                ChannelAdapter adapter = host;
                ArrayList list = channels;
                Tv_Home.lastChannelCode = (String) ((HashMap) list.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) list.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) list.get(position)).get("channel_icon");
                adapter.home.subCatPosition = position;
                adapter.home.catPosition = 6;
                adapter.home.playChannel();
                break;
            }
            case 3: {
                ChannelAdapter adapter = host;
                ArrayList list = channels;
                Tv_Home.lastChannelCode = (String) ((HashMap) list.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) list.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) list.get(position)).get("channel_icon");
                adapter.home.subCatPosition = position;
                adapter.home.catPosition = 10;
                adapter.home.playChannel();
                break;
            }
            default: {
                ChannelAdapter adapter = host;
                ArrayList list = channels;
                Tv_Home.lastChannelCode = (String) ((HashMap) list.get(position)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) list.get(position)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) list.get(position)).get("channel_icon");
                adapter.home.subCatPosition = position;
                adapter.home.catPosition = 2;
                adapter.home.playChannel();
                break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean result;
        // All three branches do the same thing and return true, so the long press counts as
        // handled for every kind.
        switch (kind) {
            case 2: {
                ChannelAdapter adapter = host;
                ArrayList list = channels;
                Tv_Home.runFavoriteTask(adapter.home, (String) ((HashMap) list.get(position)).get("channel_code"));
                result = true;
                break;
            }
            case 4: {
                ChannelAdapter adapter = host;
                ArrayList list = channels;
                Tv_Home.runFavoriteTask(adapter.home, (String) ((HashMap) list.get(position)).get("channel_code"));
                result = true;
                break;
            }
            default: {
                ChannelAdapter adapter = host;
                ArrayList list = channels;
                Tv_Home.runFavoriteTask(adapter.home, (String) ((HashMap) list.get(position)).get("channel_code"));
                result = true;
            }
        }
        return result;
    }
}
