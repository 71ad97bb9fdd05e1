/*
 * Routes a tap in one of several lists to its action, with the branch chosen by the kind given at
 * construction. target is the screen or task that owns the list, and data holds the list's rows,
 * usually maps from server field names to strings. Each branch casts both to the types it expects,
 * so kind, target and data must match or the cast fails. Kinds 0 to 3 open a player or a detail
 * screen. Kinds 4, 5 and the default branch send a settings choice to the API and close the
 * settings screen. Kind 6 switches the running player's audio choice and reloads the video.
 */
package app.tv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.MovieDetails;
import com.melvizo.tvapp.PinActivity;
import com.melvizo.tvapp.PrivateActivity;
import com.melvizo.tvapp.SearchActivity;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.SerieEpisodes;
import com.melvizo.tvapp.SettingsTvRes;
import com.melvizo.tvapp.SettingsVodSubs;
import com.melvizo.tvapp.TvExoPlayerActivityNative;
import com.melvizo.tvapp.VodPlayer2;
import com.melvizo.tvapp.ettingsVodQuality;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class ListItemClickListener2 implements AdapterView.OnItemClickListener {
    // Selects which list this listener serves
    public final int kind;
    /**
     * Owner of the list; its runtime type depends on kind, for example SeriesListTask for 0,
     * SettingsTvRes for 4 and VodPlayer2.MyAsyncTask for 6.
     */
    public final Object target;
    /**
     * Rows backing the list, indexed directly by the tapped position, so their order must match
     * the adapter's. It is an ArrayList of HashMap for every kind except 6, where it is a String
     * array.
     */
    public final Object data;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int index, long l) {
        // The view and id arguments are not used; only the position selects the row.
        switch (kind) {
            case 0: {
                SeriesListTask task = (SeriesListTask) target;
                ArrayList items = (ArrayList) this.data;

                // The chosen channel is kept in static fields of PrivateActivity, so other screens
                // can still see it after this call, and the next tap overwrites it.
                PrivateActivity.channelCode = (String) ((HashMap) items.get(index)).get("channel_code");
                PrivateActivity.channelName = (String) ((HashMap) items.get(index)).get("channel_name");
                PrivateActivity.channelIcon = (String) ((HashMap) items.get(index)).get("channel_icon");

                task.activity.scrollIndex = index;
                // pageIndex is fixed at 10 for this list and is sent as CATPOSITION, while the
                // tapped position is sent as SUBCATPOSITION.
                task.activity.pageIndex = 10;

                // With the external player off, the built-in player screen gets the channel
                // through extras. With it on, the channel code and name go to
                // ChannelUrlDecryptTask instead.
                if (!task.activity.extPlayer) {
                    Intent intent = new Intent(task.activity, TvExoPlayerActivityNative.class);
                    Log.e("sentdata", PrivateActivity.channelCode + "," + PrivateActivity.channelIcon);
                    intent.putExtra("LASTCHANNEL", PrivateActivity.channelCode);
                    intent.putExtra("LASTCHANNELICON", PrivateActivity.channelIcon);
                    intent.putExtra("LASTCHANNELNAME", PrivateActivity.channelName);
                    intent.putExtra("CATPOSITION", task.activity.pageIndex);
                    intent.putExtra("SUBCATPOSITION", task.activity.scrollIndex);
                    task.activity.startActivity(intent);
                    return;
                } else {
                    String channelCode = PrivateActivity.channelCode;
                    String channelName = PrivateActivity.channelName;
                    // Starts as a one-element array holding "" and is handed to the task together
                    // with the channel code and name.
                    String[] streamUrl = new String[]{""};
                    PrivateActivity.channelCode = channelCode;
                    ChannelUrlDecryptTask decryptTask = new ChannelUrlDecryptTask(task.activity, channelCode, streamUrl, channelName);

                    // Channels marked "xxx-" need the PIN unless already unlocked
                    if (channelCode.contains("xxx-")) {
                        if (task.activity.privateEnabled) {
                            // executeOnExecutor with the thread pool runs this in parallel with
                            // other AsyncTasks instead of queueing it behind them on the default
                            // serial executor.
                            decryptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task.activity);
                        } else {
                            // For a locked channel that is not yet unlocked, only the PIN screen
                            // opens, with from=tv, and no decrypt task starts from this tap.
                            Intent intent = new Intent(task.activity, PinActivity.class);
                            intent.putExtra("from", "tv");
                            task.activity.startActivity(intent);
                        }
                    } else {
                        decryptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task.activity);
                    }
                    return;
                }
            }
            case 1: {
                SearchTask searchTask = (SearchTask) target;
                ArrayList results = (ArrayList) data;

                // content_type picks the screen: "movie" opens MovieDetails, "serie" opens
                // SerieDetails, and any other value opens nothing.
                HashMap item = (HashMap) results.get(index);
                String contentType = (String) item.get("content_type");
                if (contentType.equals("movie")) {
                    Activity activity = searchTask.activity;
                    String contentCode = (String) item.get("content_code");
                    String nameEn = (String) item.get("content_name_en");
                    String youtubeId = (String) item.get("content_youtubeid");
                    String director = (String) item.get("content_director");
                    String poster = (String) item.get("content_poster");
                    String background = (String) item.get("content_background");
                    String actors = (String) item.get("content_actors");
                    String year = (String) item.get("content_year");
                    String studio = (String) item.get("content_studio");
                    String runtime = (String) item.get("content_runtime");
                    String rating = (String) item.get("content_rating");
                    String imdbRating = (String) item.get("content_imdbrating");
                    String availableRes = (String) item.get("content_available_res");
                    String description = (String) item.get("content_description");
                    String audio = (String) item.get("content_audio");
                    String subtitles = (String) item.get("content_subtitles");
                    String lastPos = (String) item.get("content_lastpos");
                    String hasMkv = (String) item.get("has_mkv");
                    String lang = SearchActivity.languageCode;
                    // Extras copy the row's content_* values under movie_* names; available_res,
                    // lastpos and has_mkv keep their unprefixed names.
                    Intent intent = new Intent(activity, MovieDetails.class);
                    intent.putExtra("movie_code", contentCode);
                    intent.putExtra("movie_name_en", nameEn);
                    intent.putExtra("movie_youtubeid", youtubeId);
                    intent.putExtra("movie_director", director);
                    intent.putExtra("movie_poster", poster);
                    intent.putExtra("movie_background", background);
                    intent.putExtra("movie_actors", actors);
                    intent.putExtra("movie_year", year);
                    intent.putExtra("movie_studio", studio);
                    intent.putExtra("movie_runtime", runtime);
                    intent.putExtra("movie_rating", rating);
                    intent.putExtra("movie_imdbrating", imdbRating);
                    intent.putExtra("available_res", availableRes);
                    intent.putExtra("movie_description", description);
                    intent.putExtra("movie_audio", audio);
                    intent.putExtra("movie_subtitles", subtitles);
                    intent.putExtra("lastpos", lastPos);
                    intent.putExtra("has_mkv", hasMkv);
                    activity.startActivity(intent);
                }
                // This check runs separately after the movie branch. One string cannot equal both
                // "movie" and "serie", so at most one screen opens per tap.
                if (((String) ((HashMap) results.get(index)).get("content_type")).equals("serie")) {
                    Activity activity = searchTask.activity;
                    String serieCode = (String) ((HashMap) results.get(index)).get("content_code");
                    String serieName = (String) ((HashMap) results.get(index)).get("content_name_en");
                    String serieYoutube = (String) ((HashMap) results.get(index)).get("content_youtubeid");
                    String serieDirector = (String) ((HashMap) results.get(index)).get("content_director");
                    String seriePoster = (String) ((HashMap) results.get(index)).get("content_poster");
                    String serieBackground = (String) ((HashMap) results.get(index)).get("content_background");
                    String serieActors = (String) ((HashMap) results.get(index)).get("content_actors");
                    String serieYear = (String) ((HashMap) results.get(index)).get("content_year");
                    String serieStudio = (String) ((HashMap) results.get(index)).get("content_studio");
                    String serieRating = (String) ((HashMap) results.get(index)).get("content_rating");
                    String serieImdbRating = (String) ((HashMap) results.get(index)).get("content_imdbrating");
                    String serieCountry = (String) ((HashMap) results.get(index)).get("content_country");
                    String serieAudio = (String) ((HashMap) results.get(index)).get("content_audio");
                    String serieSubs = (String) ((HashMap) results.get(index)).get("content_subtitles");
                    String serieDesc = (String) ((HashMap) results.get(index)).get("content_description");
                    String serieResolution = (String) ((HashMap) results.get(index)).get("content_available_res");
                    String serieSeasons = (String) ((HashMap) results.get(index)).get("content_seasons");
                    String serieTags = (String) ((HashMap) results.get(index)).get("content_tags");

                    // Same renaming under serie_* names. content_country, content_seasons and
                    // content_tags are copied only for series, while runtime, lastpos and has_mkv
                    // are not.
                    Intent intent = new Intent(activity, SerieDetails.class);
                    intent.putExtra("serie_code", serieCode);
                    intent.putExtra("serie_name", serieName);
                    intent.putExtra("serie_youtubeid", serieYoutube);
                    intent.putExtra("serie_director", serieDirector);
                    intent.putExtra("serie_poster", seriePoster);
                    intent.putExtra("serie_background", serieBackground);
                    intent.putExtra("serie_actors", serieActors);
                    intent.putExtra("serie_year", serieYear);
                    intent.putExtra("serie_studio", serieStudio);
                    intent.putExtra("serie_rating", serieRating);
                    intent.putExtra("serie_imdbrating", serieImdbRating);
                    intent.putExtra("serie_country", serieCountry);
                    intent.putExtra("serie_audio", serieAudio);
                    intent.putExtra("serie_subtitles", serieSubs);
                    intent.putExtra("serie_description", serieDesc);
                    intent.putExtra("available_res", serieResolution);
                    intent.putExtra("serie_seasons", serieSeasons);
                    intent.putExtra("serie_tags", serieTags);
                    activity.startActivity(intent);
                    return;
                }
                return;
            }
            case 2: {
                SerieDetails details = (SerieDetails) target;
                ArrayList seasonData = (ArrayList) data;

                // The season number comes from the tapped row. The name, code and background come
                // from the SerieDetails screen itself, so every season row shares them.
                Intent intent = new Intent(details.getBaseContext(), SerieEpisodes.class);
                intent.putExtra("SERIE_NAME", details.serieName);
                intent.putExtra("SERIE_CODE", details.serieCode);
                intent.putExtra("SEASON", (String) ((HashMap) seasonData.get(index)).get("season_number"));
                intent.putExtra("BG_URL", details.backgroundUrl);
                details.startActivity(intent);
                return;
            }
            case 3: {
                EpisodeListTask task = (EpisodeListTask) target;
                ArrayList episodeData = (ArrayList) this.data;
                // Records the tapped position through saveScrollPosition before any screen is
                // launched.
                task.activity.saveScrollPosition(index);
                // Example: serieName "Show", season 2, ep_number "3" and ep_title "Pilot" give
                // "Show Season 2 Ep. 3: Pilot". Only the external-player path uses this title.
                String episodeTitle = task.activity.serieName + " " + "Season " + task.activity.season + " " + "Ep. " +
                        ((String) ((HashMap) episodeData.get(index)).get("ep_number")) + ": " +
                        ((String) ((HashMap) episodeData.get(index)).get("ep_title"));
                SerieEpisodes episodesActivity = task.activity;
                String serieCode = (String) ((HashMap) episodeData.get(index)).get("serie_code");
                String seasonNum = String.valueOf(task.activity.season);
                String epNumber = (String) ((HashMap) episodeData.get(index)).get("ep_number");
                String epId = (String) ((HashMap) episodeData.get(index)).get("ep_id");
                String lastPos = (String) ((HashMap) episodeData.get(index)).get("episode_lastposition");

                if (!episodesActivity.extPlayerEnabled) {
                    // The built-in player gets SERVER copied from the episodes screen's own launch
                    // intent; getStringExtra yields null if that intent lacks it.
                    Intent intent = new Intent(episodesActivity.getApplicationContext(), VodPlayer2.class);
                    intent.putExtra("TYPE", "serie");
                    intent.putExtra("CODE", serieCode);
                    intent.putExtra("SERVER", episodesActivity.getIntent().getStringExtra("SERVER"));
                    intent.putExtra("SEASON", seasonNum);
                    intent.putExtra("EPISODE", epNumber);
                    intent.putExtra("EPISODE_ID", epId);
                    intent.putExtra("LASTPOS_ID", lastPos);
                    episodesActivity.startActivity(intent);
                } else {
                    // Empty one-element holders are handed to SeriesPlayTask. Plain execute() runs
                    // it on the default serial executor, unlike kind 0's thread-pool run.
                    String[] cryptUrl = new String[]{""};
                    String[] lastPosition = new String[]{""};
                    String[] hasPackage = new String[]{""};
                    SeriesPlayTask playTask = new SeriesPlayTask(episodesActivity, epId, hasPackage, cryptUrl, lastPosition, episodeTitle);
                    playTask.execute();
                }
                return;
            }
            case 4: {
                SettingsTvRes tvRes = (SettingsTvRes) target;
                ArrayList resList = (ArrayList) data;
                ApiClient apiClient = new ApiClient();
                // Example: a row value "x" builds
                // <api_url>settings/?set=1&res_v3=x&user_loggedsession=<session>, where the
                // session comes from a static field on SettingsTvRes.
                String apiUrl = tvRes.getResources().getString(R.string.api_url) + "settings/?set=1&res_v3=" +
                        ((String) ((HashMap) resList.get(index)).get("value")) + "&user_loggedsession=" + SettingsTvRes.session;
                // The reply is ignored, and the screen closes once fetch returns, whether the
                // request succeeded or not.
                apiClient.fetch(apiUrl);
                tvRes.finish();
                return;
            }
            case 5: {
                SettingsVodSubs vodSubs = (SettingsVodSubs) target;
                ArrayList subsList = (ArrayList) data;
                ApiClient apiClient = new ApiClient();
                // Here the session comes before the chosen value, which is sent as lang to
                // settings/prefsub/set/.
                String apiUrl = vodSubs.getResources().getString(R.string.api_url) + "settings/prefsub/set/?user_loggedsession=" +
                        SettingsVodSubs.session + "&lang=" + ((String) ((HashMap) subsList.get(index)).get("value"));
                Log.e("xmlurl", apiUrl);
                apiClient.fetch(apiUrl);
                vodSubs.finish();
                return;
            }
            case 6: {
                VodPlayer2.MyAsyncTask picker = (VodPlayer2.MyAsyncTask) target;
                String[] qualities = (String[]) data;
                // Hides the audio list, stores the chosen entry as soundpref and its position as
                // gcounter, and saves the playback position in resumepos.
                picker.player.listaudio.setVisibility(View.GONE);
                picker.player.soundpref = qualities[index];
                // The long millisecond position is cast to int, which holds positions up to
                // 2147483647 ms, about 24.8 days.
                picker.player.resumepos = (int) picker.player.exoPlayer.getCurrentPosition();
                picker.player.gcounter = index;
                picker.player.txtAudio.requestFocus();
                // The position is captured before releasePlayer runs, and the video is loaded
                // again only after the release, using the new choice.
                picker.player.releasePlayer();
                picker.player.loadVideoData();
                return;
            }
            // Any kind other than 0 to 6 lands here and expects an ettingsVodQuality target. The
            // chosen value is sent as qv, with the static session of that class.
            default: {
                ettingsVodQuality vodQuality = (ettingsVodQuality) target;
                ArrayList qualityList = (ArrayList) data;
                String session = ettingsVodQuality.session;

                ApiClient apiClient = new ApiClient();
                String apiUrl = vodQuality.getResources().getString(R.string.api_url) +
                        "settings/?set=1&qv=" + ((String) ((HashMap) qualityList.get(index)).get("value")) +
                        "&user_loggedsession=" + session;
                apiClient.fetch(apiUrl);
                vodQuality.finish();
                return;
            }
        }
    }

    /**
     * Arguments come in the order target, data, kind, which differs from the order of the fields.
     */
    public ListItemClickListener2(Object target, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }
}
