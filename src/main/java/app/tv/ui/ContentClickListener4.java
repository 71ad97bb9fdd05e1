/*
 * Handles taps and long presses on content rows for several loader tasks, casting the stored task
 * to the type each kind expects. For kind 1 a tap first previews a movie, and a second tap on the
 * same item opens its details. Other kinds treat a tap as a sports match, opening a two-channel
 * screen or playing the single channel. A long press toggles a favourite for kind 0 and otherwise
 * asks to remove the item from viewing history.
 */
package app.tv.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.HomeActivity.LoadMoviesTask;
import com.melvizo.tvapp.HomeActivity.LoadMixedContentTask;
import com.melvizo.tvapp.SportChannelsActivity;
import com.melvizo.tvapp.Tv_Home;
import com.uflix.appv2.R;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * The kind given at construction must match the class of the task passed in, because each branch
 * casts target to a fixed type; a mismatch throws ClassCastException on the first tap or long
 * press.
 */
public final class ContentClickListener4 implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    public final int kind;
    public final Object target;
    /**
     * HashMap rows indexed directly by the position the adapter view reports; movie and history
     * rows use content_* keys, sports rows use match_* keys.
     */
    public final ArrayList items;

    public ContentClickListener4(AsyncTask channelListLoader, ArrayList channelList, int kind) {
        this.kind = kind;
        this.target = channelListLoader;
        this.items = channelList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 1: {
                LoadMoviesTask handler = (LoadMoviesTask)target;
                ArrayList list = items;
                // First tap on an item shows its preview, a second tap on the same item opens the details
                if (!Objects.equals(((HashMap)list.get(position)).get("content_code"), handler.activity.lastContentCode)) {
                    // The code is stored before loadFavoriteStatus runs, so that call and the
                    // later second-tap comparison both see the new item.
                    handler.activity.lastContentCode = (String)((HashMap)list.get(position)).get("content_code");
                    HomeActivity.loadFavoriteStatus(handler.activity);
                    String contentLastPos = (String)((HashMap)list.get(position)).get("content_lastpos");
                    handler.activity.showHero((String)((HashMap)list.get(position)).get("content_code"), (String)((HashMap)list.get(position)).get("content_name_en"), (String)((HashMap)list.get(position)).get("content_youtubeid"), (String)((HashMap)list.get(position)).get("content_background"), (String)((HashMap)list.get(position)).get("content_poster"), (String)((HashMap)list.get(position)).get("content_description"));
                    break;
                } else {
                    // Reached on the second tap of an item and passes every detail field of the
                    // row; a key missing from the row arrives as null.
                    handler.activity.openMovieDetails((String)((HashMap)list.get(position)).get("content_code"), (String)((HashMap)list.get(position)).get("content_name_en"), (String)((HashMap)list.get(position)).get("content_youtubeid"), (String)((HashMap)list.get(position)).get("content_poster"), (String)((HashMap)list.get(position)).get("content_background"), (String)((HashMap)list.get(position)).get("content_director"), (String)((HashMap)list.get(position)).get("content_actors"), (String)((HashMap)list.get(position)).get("content_year"), (String)((HashMap)list.get(position)).get("content_studio"), (String)((HashMap)list.get(position)).get("content_country"), (String)((HashMap)list.get(position)).get("content_runtime"), (String)((HashMap)list.get(position)).get("content_rating"), (String)((HashMap)list.get(position)).get("content_imdbrating"), (String)((HashMap)list.get(position)).get("available_res"), (String)((HashMap)list.get(position)).get("content_description"), (String)((HashMap)list.get(position)).get("content_audio"), (String)((HashMap)list.get(position)).get("content_audio_id"), (String)((HashMap)list.get(position)).get("content_subtitles"), (String)((HashMap)list.get(position)).get("content_lastpos"), (String)((HashMap)list.get(position)).get("has_mkv"));
                    break;
                }
            }
            // For taps every kind except 1 is treated as a sports match row, and target must be a
            // SportScheduleTask2.
            default: {
                SportScheduleTask2 sportsMatchHost = (SportScheduleTask2)target;
                ArrayList list = items;
                String matchChannel1 = (String)((HashMap)list.get(position)).get("match_channel1");
                String matchChannel2 = (String)((HashMap)list.get(position)).get("match_channel2");
                String channel1Icon = (String)((HashMap)list.get(position)).get("match_channel1_icon");
                String channel2Icon = (String)((HashMap)list.get(position)).get("match_channel2_icon");
                String matchTitle = (String)((HashMap)list.get(position)).get("match_title");
                // The two-channel screen opens only when neither channel is the literal "na", and
                // it receives the icons, codes and title as extras; for example match_channel1 "x"
                // with match_channel2 "na" skips the screen and plays "x" directly.
                if (!matchChannel1.equals("na") && !matchChannel2.equals("na")) {
                    Intent intent = new Intent(sportsMatchHost.home, SportChannelsActivity.class);
                    intent.putExtra("CHANNELICON1", channel1Icon);
                    intent.putExtra("CHANNELICON2", channel2Icon);
                    intent.putExtra("match_channel1", matchChannel1);
                    intent.putExtra("match_channel2", matchChannel2);
                    intent.putExtra("match_title", matchTitle);
                    sportsMatchHost.home.startActivity(intent);
                    break;
                } else {
                    // The single-channel path fills the same Tv_Home static fields that
                    // playChannel reads, with the match title used as the channel name.
                    Tv_Home.lastChannelCode = (String)((HashMap)list.get(position)).get("match_channel1");
                    Tv_Home.lastChannelName = (String)((HashMap)list.get(position)).get("match_title");
                    Tv_Home.lastChannelIcon = (String)((HashMap)list.get(position)).get("match_channel1_icon");
                    sportsMatchHost.home.playChannel();
                    break;
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean result;
        switch (kind) {
            // For kind 0 target must be a ChannelListLoader, and the row's content_code has its
            // favourite state toggled through HomeActivity.
            case 0: {
                ChannelListLoader loader = (ChannelListLoader)target;
                ArrayList list = items;
                HomeActivity.toggleFavorite(loader.activity, (String)((HashMap)list.get(position)).get("content_code"));
                result = true;
                break;
            }
            default: {
                LoadMixedContentTask historyItemHandler = (LoadMixedContentTask)target;
                ArrayList list = items;
                int listenerKind = 0;
                String contentType = (String)((HashMap)list.get(position)).get("content_type");
                String contentCode = (String)((HashMap)list.get(position)).get("content_code");
                // The row's type and code go onto the activity because the OK listener is built
                // only from the task and a kind, not from the row.
                historyItemHandler.activity.lastFilter = contentType;
                historyItemHandler.activity.lastCatId = contentCode;
                Log.d("removeContent", historyItemHandler.activity.lastFilter + ": " + historyItemHandler.activity.lastCatId);
                // The dialog cannot be dismissed by Back or an outside touch, so the user must
                // pick OK or Cancel.
                AlertDialog.Builder localBuilder = (new AlertDialog.Builder(historyItemHandler.activity))
                        .setTitle("Are you sure to remove from your viewing history?")
                        .setCancelable(false).setPositiveButton("OK", new DialogYesNoListener(historyItemHandler, listenerKind))
                        .setNegativeButton("Cancel", DialogCancelListener.ADD_MAIN);
                AlertDialog localAlertDialog = localBuilder.create();
                localAlertDialog.show();
                // On phone screens the dialog spans the full width and wraps its content height;
                // other screens keep the default size.
                if (Objects.equals(HomeActivity.screenType, "phone")) {
                    localAlertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // The buttons are fetched after show(), since an AlertDialog creates them only
                // when it is first shown; focusing Cancel makes it the default choice on a remote
                // or D-pad.
                Button localButton1 = localAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button localButton2 = localAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                localButton1.requestFocus();
                localButton1.setLayoutParams(historyItemHandler.activity.buttonLayoutParams);
                localButton2.setLayoutParams(historyItemHandler.activity.buttonLayoutParams);
                localButton1.setBackgroundResource(R.drawable.buttons);
                localButton2.setBackgroundResource(R.drawable.buttons);

                // The long press is always reported as handled.
                result = true;
            }
        }
        return result;
    }
}
