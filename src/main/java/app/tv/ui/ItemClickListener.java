/*
 * Handles list item clicks for three screens, and mode decides how target and data are cast. Mode
 * 0 handles a server list in SettingsTvServer, mode 1 the sport schedule rows, and any other value
 * a subtitle choice in VodPlayer2. data is the list the list view shows, so position indexes
 * straight into it. Mode 0 sends the choice to the API and closes the screen. Mode 1 sends a match
 * to a multi-channel screen, an external stream task or the internal player. The default branch
 * saves the subtitle preference and resume position, then rebuilds playback.
 */
package app.tv.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.PinActivity;
import com.melvizo.tvapp.SettingsTvServer;
import com.melvizo.tvapp.SportActivity;
import com.melvizo.tvapp.SportChannelsActivity;
import com.melvizo.tvapp.TvExoPlayerActivityNative;
import com.melvizo.tvapp.VodPlayer2;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

// Click listener for list items
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object target;
    /**
     * Must have the type expected by mode: a list of HashMaps for 0 and 1, and a String array for
     * the default branch.
     */
    public final Object data;

    public ItemClickListener(Object target, Object data, int mode) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0: // SettingsTvServer - server selection
                SettingsTvServer settings = (SettingsTvServer) target;
                ArrayList<HashMap<String, String>> serverList = (ArrayList<HashMap<String, String>>) data;
                // Save selected server
                new ApiClient().fetch(
                    settings.getResources().getString(R.string.api_url) + 
                    "settings/?set=1&server_v3=" + 
                    serverList.get(position).get("value") + 
                    "&user_loggedsession=" + SettingsTvServer.session
                );
                // The screen closes right after the request. The fetch result is not read.
                settings.finish();
                break;
                
            case 1: // SportScheduleTask - sport item click
                SportScheduleTask task = (SportScheduleTask) target;
                ArrayList<HashMap<String, String>> miscSport = (ArrayList<HashMap<String, String>>) data;
                
                String channel1 = miscSport.get(position).get("match_channel1");
                String channel2 = miscSport.get(position).get("match_channel2");
                String channelIcon1 = miscSport.get(position).get("match_channel1_icon");
                String channelIcon2 = miscSport.get(position).get("match_channel2_icon");
                String channelTitle = miscSport.get(position).get("match_title");
                
                // Both channel fields must be set to something other than "na" to open the
                // multi-channel screen. If channel1 is real but channel2 is "na", the
                // single-channel path below is taken.
                if (!channel1.equals("na") && !channel2.equals("na")) {
                    // Open multi-channel screen
                    Intent intent = new Intent(task.activity, SportChannelsActivity.class);
                    intent.putExtra("CHANNELICON1", channelIcon1);
                    intent.putExtra("CHANNELICON2", channelIcon2);
                    intent.putExtra("match_channel1", channel1);
                    intent.putExtra("match_channel2", channel2);
                    intent.putExtra("match_title", channelTitle);
                    task.activity.startActivity(intent);
                } else {
                    // Single channel
                    SportActivity.channelIdA = miscSport.get(position).get("match_channel1");
                    SportActivity.channelIdB = miscSport.get(position).get("match_channel1_icon");
                    SportActivity.channelIdC = miscSport.get(position).get("match_title");
                    
                    SportActivity activity = task.activity;
                    if (activity.extPlayer) {
                        String channelId = SportActivity.channelIdA;
                        String currentTitle = SportActivity.channelIdC;
                        // A one-element holder with an empty string, passed to the stream task.
                        String[] streamUrl = {""};
                        SportActivity.channelIdA = channelId;
                        
                        SportStreamTask streamTask = new SportStreamTask(activity, channelId, streamUrl, currentTitle);
                        // Channels marked "xxx-" need the PIN unless already unlocked
                        if (channelId.contains("xxx-")) {
                            // When isPrivate is false the PIN screen is opened instead, tagged
                            // with from=tv. The stream task is not started on this path.
                            if (!activity.isPrivate) {
                                Intent pinIntent = new Intent(activity, PinActivity.class);
                                pinIntent.putExtra("from", "tv");
                                activity.startActivity(pinIntent);
                            } else {
                                // THREAD_POOL_EXECUTOR lets this task run alongside other
                                // AsyncTasks instead of queueing behind them on the default serial
                                // executor.
                                java.util.concurrent.Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                                streamTask.executeOnExecutor(executor, activity);
                            }
                        } else {
                            java.util.concurrent.Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                            streamTask.executeOnExecutor(executor, activity);
                        }
                    } else {
                        // Open internal player
                        Intent intent = new Intent(activity, TvExoPlayerActivityNative.class);
                        // Logs the channel id and icon that are passed to the internal player.
                        Log.e("sentdata", SportActivity.channelIdA + "," + SportActivity.channelIdB);
                        intent.putExtra("LASTCHANNEL", SportActivity.channelIdA);
                        intent.putExtra("LASTCHANNELICON", SportActivity.channelIdB);
                        activity.startActivity(intent);
                    }
                }
                break;
                
            default: // QualityPickerClickListener - subtitle selection
                VodPlayer2.MyAsyncTask qualityListener = (VodPlayer2.MyAsyncTask) target;
                String[] subtitleList = (String[]) data;
                VodPlayer2 player = qualityListener.player;
                // The chosen subtitle comes from the clicked entry of the array, so position must
                // be within its bounds.
                player.subspref = subtitleList[position];
                // Saves the playback position, in milliseconds, before the player is released, so
                // loadVideoData can resume there. For example, 90 seconds in gives 90000. The cast
                // to int overflows past about 24.8 days.
                player.resumepos = (int) player.exoPlayer.getCurrentPosition();
                qualityListener.player.txtSubs.setText("Subtitles: " + qualityListener.player.subspref);
                qualityListener.player.listsubs.setVisibility(View.GONE);
                qualityListener.player.txtSubs.requestFocus();
                qualityListener.player.BufferBar.setVisibility(View.VISIBLE);
                // Release must come before loadVideoData, so the new player starts with the new
                // subtitle preference and no old instance still plays.
                qualityListener.player.releasePlayer();
                qualityListener.player.loadVideoData();
                break;
        }
    }
}
