/*
 * Handles item clicks for many list screens through one listener, where kind, fixed at
 * construction, decides how source and items are cast and what a click does. For kinds 0 to 7 and
 * the default, items is an ArrayList of HashMap rows keyed by server field names. The clicked
 * position indexes straight into that list, so it has to be the same list the adapter shows; kind
 * 8 takes a String[] instead. A click does one of five things: it offers a package purchase
 * checked against a balance or points, opens movie or series details with the row's fields as
 * intent extras, starts private-title or live-channel playback, switches video quality in the
 * player, or sends a chosen setting to the API and closes the screen. A kind paired with the wrong
 * source or items type fails with ClassCastException on the first click.
 */
package app.tv.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvizo.tvapp.ActivityPay_phone;
import com.melvizo.tvapp.MovieActivity.MovieListTask;
import com.melvizo.tvapp.MovieDetails;
import com.melvizo.tvapp.PinActivity;
import com.melvizo.tvapp.PrivateActivity;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.SeriesActivity.SeriesListTask;
import com.melvizo.tvapp.SettingsVodAudio;
import com.melvizo.tvapp.TvActivity;
import com.melvizo.tvapp.TvExoPlayerActivityNative;
import com.melvizo.tvapp.VodPlayer2;
import com.melvizo.tvapp.ettingsVodActivity;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Construction only stores the three values; nothing is checked until onItemClick casts them for
 * the chosen kind.
 */
public final class ListItemClickListener
        implements AdapterView.OnItemClickListener {
    /**
     * The object that created this listener. Its concrete type depends on kind and ranges from
     * package and list tasks to settings activities and a player task.
     */
    public final Object source;
    /**
     * Data behind the clicked list: an ArrayList of HashMap rows, or a String[] of quality labels
     * for kind 8.
     */
    public final Object items;
    /**
     * Selects the branch in onItemClick: 0 to 8 each have their own case, and any other value
     * falls to the default VOD settings branch.
     */
    public final int kind;

    public ListItemClickListener(Object src, Object data, int kind) {
        this.kind = kind;
        this.source = src;
        this.items = data;
    }

    /**
     * Every branch reads entry pos from items first. A missing key yields null, which the detail
     * branches pass on as an extra, but which throws wherever the value is parsed or compared.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int pos, long itemId) {
        switch (this.kind) {
            case 0: {
                // Kind 0: package purchase checked against the activity's balance.
                PackageListLoadTask origin = (PackageListLoadTask) this.source;
                ArrayList carrier = (ArrayList) this.items;
                final String pid = (String) ((HashMap) carrier.get(pos)).get("package_code");
                // package_price must be a decimal integer string. A missing or non-numeric value
                // makes Integer.valueOf throw NumberFormatException before any dialog appears.
                Integer price = Integer.valueOf((String) ((HashMap<?, ?>) carrier.get(pos)).get("package_price"));
                // Example: a balance of 50 and a price of 30 open the confirmation dialog. A price
                // of 80 goes to the else branch, where allowTm decides between a notice and the
                // phone payment screen.
                if(origin.activity.balance >= price) {
                    String appTitle = "<font color='#ffffff'><b>" + origin.activity.getResources().getString(R.string.confirm_package_title) + "</b><br><br>" + origin.activity.getResources().getString(R.string.confirm_package_text) + "</font>";
                    // Html.fromHtml parses the markup and toString keeps only its text, so the
                    // message shows the title and the body separated by the breaks from the br
                    // tags.
                    String confirmTitle = Html.fromHtml(appTitle).toString();
                    AlertDialog.Builder alert = new AlertDialog.Builder(origin.activity);
                    alert.setMessage(confirmTitle);
                    alert.setNegativeButton(Html.fromHtml("<font color='#ffffff'>" + origin.activity.getResources().getString(R.string.generic_no) + "</font>"), null);
                    // Only the positive button acts: PurchaseConfirmListener receives the task,
                    // the package code and mode 0. The negative button has no listener and just
                    // dismisses.
                    alert.setPositiveButton(Html.fromHtml("<font color='#ffffff'>" + origin.activity.getResources().getString(R.string.generic_ok) + "</font>"), new PurchaseConfirmListener(origin, pid, 0));
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                    // The buttons are fetched after show because AlertDialog creates them only
                    // then. -2 and -1 are the negative and positive button ids.
                    Button btnNegative = alertDialog.getButton(-2);
                    Button btnPositive = alertDialog.getButton(-1);
                    btnNegative.setBackgroundColor(Color.parseColor("#333333"));
                    // Both buttons are made focusable and given focus listeners, so a remote's
                    // directional keys can move between them and each restyles on focus.
                    btnNegative.setFocusable(true);
                    btnPositive.setBackgroundColor(Color.parseColor("#333333"));
                    btnPositive.setFocusable(true);
                    ButtonFocusListener onfocuslistener = new ButtonFocusListener(btnNegative, 0);
                    btnNegative.setOnFocusChangeListener(onfocuslistener);
                    ButtonStateFocusListener onfocuslistener2 = new ButtonStateFocusListener(btnPositive, 0);
                    btnPositive.setOnFocusChangeListener(onfocuslistener2);
                } else {
                    // When the balance is short and allowTm is 0, only an information dialog with
                    // a single OK button is shown.
                    if(origin.activity.allowTm == 0) {
                        String appTitle = "<font color='#ffffff'><b>" + origin.activity.getResources().getString(R.string.confirm_package_title) + "</b><br><br>" + origin.activity.getResources().getString(R.string.package_contact_reseller) + "</font>";
                        String confirmTitle = Html.fromHtml(appTitle).toString();
                        AlertDialog.Builder alert = new AlertDialog.Builder(origin.activity);
                        alert.setMessage(confirmTitle);
                        alert.setNegativeButton(Html.fromHtml("<font color='#ffffff'>" + origin.activity.getResources().getString(R.string.generic_ok) + "</font>"), null);
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                        Button btnNegative = alertDialog.getButton(-2);
                        btnNegative.setBackgroundColor(Color.parseColor("#333333"));
                        btnNegative.setFocusable(true);
                        ButtonFocusListener onfocuslistener = new ButtonFocusListener(btnNegative, 0);
                        btnNegative.setOnFocusChangeListener(onfocuslistener);
                    } else {
                        // Any other allowTm value hands the package code and price to the phone
                        // payment activity instead of showing a dialog.
                        Intent externalIntent = new Intent(origin.activity, ActivityPay_phone.class);
                        externalIntent.putExtra("PACKAGE_CODE", pid);
                        externalIntent.putExtra("PACKAGE_PRICE", price);
                        origin.activity.startActivity(externalIntent);
                    }
                }
                break;
            }

            case 1: {
                // Kind 1: a movie list click opens MovieDetails.
                MovieListTask cb = (MovieListTask) this.source;
                ArrayList vodList = (ArrayList) this.items;
                // The clicked position is passed to the host's saveScrollPos before the details
                // screen is started.
                cb.activity.saveScrollPos(pos);
                Activity host = cb.activity;
                String movieId = (String) ((HashMap) vodList.get(pos)).get("content_code"),
                        title = (String) ((HashMap) vodList.get(pos)).get("content_name_en"),
                        youtubeId = (String) ((HashMap) vodList.get(pos)).get("content_youtubeid"),
                        poster = (String) ((HashMap) vodList.get(pos)).get("content_poster"),
                        backdrop = (String) ((HashMap) vodList.get(pos)).get("content_background"),
                        director = (String) ((HashMap) vodList.get(pos)).get("content_director"),
                        cast = (String) ((HashMap) vodList.get(pos)).get("content_actors"),
                        year = (String) ((HashMap) vodList.get(pos)).get("content_year"),
                        studio = (String) ((HashMap) vodList.get(pos)).get("content_studio"),
                        country = (String) ((HashMap) vodList.get(pos)).get("content_country"),
                        runtime = (String) ((HashMap) vodList.get(pos)).get("content_runtime"),
                        certification = (String) ((HashMap) vodList.get(pos)).get("content_rating"),
                        rating = (String) ((HashMap) vodList.get(pos)).get("content_imdbrating"),
                        resolutions = (String) ((HashMap) vodList.get(pos)).get("available_res"),
                        plot = (String) ((HashMap) vodList.get(pos)).get("content_description"),
                        audio = (String) ((HashMap) vodList.get(pos)).get("content_audio"),
                        audioRaw = (String) ((HashMap) vodList.get(pos)).get("content_audio_id"),
                        subtitles = (String) ((HashMap) vodList.get(pos)).get("content_subtitles"),
                        watchedpos = (String) ((HashMap) vodList.get(pos)).get("content_lastpos"),
                        hasMkv = (String) ((HashMap) vodList.get(pos)).get("has_mkv");
                // Row keys are renamed for the details screen: content_* becomes movie_*. The
                // exceptions are available_res and has_mkv, which keep their names, and
                // content_lastpos, which becomes lastpos.
                Intent detailIntent = new Intent(host, MovieDetails.class);
                detailIntent.putExtra("movie_code", movieId);
                detailIntent.putExtra("movie_name_en", title);
                detailIntent.putExtra("movie_youtubeid", youtubeId);
                detailIntent.putExtra("movie_director", director);
                detailIntent.putExtra("movie_actors", cast);
                detailIntent.putExtra("movie_year", year);
                detailIntent.putExtra("movie_studio", studio);
                detailIntent.putExtra("movie_country", country);
                detailIntent.putExtra("movie_runtime", runtime);
                detailIntent.putExtra("movie_poster", poster);
                detailIntent.putExtra("movie_background", backdrop);
                detailIntent.putExtra("movie_rating", certification);
                detailIntent.putExtra("movie_imdbrating", rating);
                detailIntent.putExtra("available_res", resolutions);
                detailIntent.putExtra("movie_description", plot);
                detailIntent.putExtra("movie_audio", audio);
                detailIntent.putExtra("movie_audio_id", audioRaw);
                detailIntent.putExtra("movie_subtitles", subtitles);
                detailIntent.putExtra("lastpos", watchedpos);
                detailIntent.putExtra("has_mkv", hasMkv);
                host.startActivity(detailIntent);
                break;
            }

            case 2: {
                // Kind 2: package purchase paid with points. It uses a plain title and message
                // instead of HTML, and mode 2 for the confirm listener.
                PackageListTask cb = (PackageListTask) this.source;
                ArrayList vodList = (ArrayList) this.items;
                final String pid = (String) ((HashMap<?, ?>) vodList.get(pos)).get("package_code");
                Integer price = Integer.valueOf((String) ((HashMap<?, ?>) vodList.get(pos)).get("package_price"));

                // An equal amount is enough: 30 points against a price of 30 still shows the
                // confirmation.
                if(cb.activity.points>=price) {
                    AlertDialog.Builder confirmPurchase = new AlertDialog.Builder(cb.activity);
                    confirmPurchase.setTitle(cb.activity.getResources().getString(R.string.confirm_package_title));
                    confirmPurchase.setMessage(cb.activity.getResources().getString(R.string.confirm_package_text));
                    confirmPurchase.setNegativeButton(cb.activity.getResources().getString(R.string.generic_no), null);
                    confirmPurchase.setPositiveButton(cb.activity.getResources().getString(R.string.generic_ok), new PurchaseConfirmListener(cb, pid, 2));
                    AlertDialog alert = confirmPurchase.create();
                    alert.show();
                    // On phones the dialog window is widened to the full screen width. This is
                    // applied after show, together with the button styling below.
                    if(Objects.equals(cb.activity.screenType, "phone")) {
                        alert.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    Button btnNegative = alert.getButton(-2);
                    Button btnPositive = alert.getButton(-1);
                    // Focus starts on the negative button, so pressing select on a remote straight
                    // away declines the purchase.
                    btnNegative.requestFocus();
                    // Both buttons share the activity's buttonParams and the buttons drawable as
                    // background.
                    btnNegative.setLayoutParams(cb.activity.buttonParams);
                    btnPositive.setLayoutParams(cb.activity.buttonParams);
                    btnNegative.setBackgroundResource(R.drawable.buttons);
                    btnPositive.setBackgroundResource(R.drawable.buttons);
                } else {
                    // When points are short, a fixed message appears with a single OK button,
                    // focused and styled the same way as in the purchase dialog.
                    AlertDialog.Builder alert = new AlertDialog.Builder(cb.activity);
                    alert.setTitle("Not enough points!");
                    alert.setMessage("Please Top Up First");
                    alert.setNegativeButton(cb.activity.getResources().getString(R.string.generic_ok), null);
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                    if(Objects.equals(cb.activity.screenType, "phone")) {
                        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    Button btnNegative = alertDialog.getButton(-2);
                    btnNegative.requestFocus();
                    btnNegative.setLayoutParams(cb.activity.buttonParams);
                    btnNegative.setBackgroundResource(R.drawable.buttons);
                }
                break;
            }

            case 3: {
                // Kind 3: a private movie click starts playback directly instead of opening a
                // details screen.
                PrivateMovieListTask cb = (PrivateMovieListTask) this.source;
                ArrayList seriesList = (ArrayList) this.items;
                cb.activity.saveScrollPosition(pos);
                PrivateActivity host = cb.activity;
                String contentCode = (String) ((HashMap) seriesList.get(pos)).get("content_code"),
                        contentName = (String) ((HashMap) seriesList.get(pos)).get("content_name_en"),
                        contentClip = (String) ((HashMap) seriesList.get(pos)).get("content_youtubeid"),
                        contentCover = (String) ((HashMap) seriesList.get(pos)).get("content_poster"),
                        contentArt = (String) ((HashMap) seriesList.get(pos)).get("content_background"),
                        contentDirector = (String) ((HashMap) seriesList.get(pos)).get("content_director"),
                        contentCast = (String) ((HashMap) seriesList.get(pos)).get("content_actors"),
                        contentYear = (String) ((HashMap) seriesList.get(pos)).get("content_year"),
                        contentStudio = (String) ((HashMap) seriesList.get(pos)).get("content_studio"),
                        contentRuntime = (String) ((HashMap) seriesList.get(pos)).get("content_runtime"),
                        contentRating = (String) ((HashMap) seriesList.get(pos)).get("content_rating"),
                        contentRatingImdb = (String) ((HashMap) seriesList.get(pos)).get("content_imdbrating"),
                        contentRes = (String) ((HashMap) seriesList.get(pos)).get("available_res"),
                        contentDescription = (String) ((HashMap) seriesList.get(pos)).get("content_description"),
                        contentAudio = (String) ((HashMap) seriesList.get(pos)).get("content_audio"),
                        contentAudioId = (String) ((HashMap) seriesList.get(pos)).get("content_audio_id"),
                        contentSubtitle = (String) ((HashMap) seriesList.get(pos)).get("content_subtitles"),
                        contentWatchedpos = (String) ((HashMap) seriesList.get(pos)).get("content_lastpos"),
                        contentHasMkv = (String) ((HashMap) seriesList.get(pos)).get("has_mkv");
                // Code, name, last position and youtube id are stored on the activity first,
                // because both playback branches below read them from there.
                host.contentCode = contentCode;
                host.contentName = contentName;
                host.contentLastPos = contentWatchedpos;
                host.contentYoutubeId = contentClip;
                // With extPlayer set, playback goes through VodPlayTask, which receives the
                // content name as type and three one-element arrays that each start as an empty
                // string.
                if(host.extPlayer) {
                    String type = host.contentName;
                    String[] contentUrl = {""};
                    String[] provider = {""};
                    String[] parsedId = {""};
                    AsyncTask externalPlay = new VodPlayTask(host, contentUrl, provider, parsedId, type);
                    externalPlay.execute();
                } else {
                    // Otherwise VodPlayer2 is started with server, season and episode fixed at "0"
                    // and with the last position id taken from the row.
                    Intent vodIntent = new Intent(host.getApplicationContext(), VodPlayer2.class);
                    vodIntent.putExtra("CODE", host.contentCode);
                    vodIntent.putExtra("SERVER", "0");
                    vodIntent.putExtra("SEASON", "0");
                    vodIntent.putExtra("EPISODE", "0");
                    vodIntent.putExtra("LASTPOS_ID", host.contentLastPos);
                    Log.e("youtubeid", host.contentYoutubeId);
                    // TYPE is "vip" only when the youtube id is exactly "xxx"; any other value
                    // gives "vod". A row without content_youtubeid makes this equals call throw
                    // NullPointerException.
                    String mode = !host.contentYoutubeId.equals("xxx") ? "vod" : "vip";
                    vodIntent.putExtra("TYPE", mode);
                    host.startActivity(vodIntent);
                }
                break;
            }

            case 4: {
                // Kind 4: a rerun list click opens SerieDetails. The position is saved through
                // saveScrollPosition first.
                RerunLoadTask cb = (RerunLoadTask) this.source;
                ArrayList seriesList = (ArrayList) this.items;
                cb.activity.saveScrollPosition(pos);
                Activity host = cb.activity;
                String contentCode = (String) ((HashMap) seriesList.get(pos)).get("content_code"),
                        contentName = (String) ((HashMap) seriesList.get(pos)).get("content_name_en"),
                        contentClip = (String) ((HashMap) seriesList.get(pos)).get("content_youtubeid"),
                        contentCover = (String) ((HashMap) seriesList.get(pos)).get("content_poster"),
                        contentArt = (String) ((HashMap) seriesList.get(pos)).get("content_background"),
                        contentDirector = (String) ((HashMap) seriesList.get(pos)).get("content_director"),
                        contentCast = (String) ((HashMap) seriesList.get(pos)).get("content_actors"),
                        contentYear = (String) ((HashMap) seriesList.get(pos)).get("content_year"),
                        contentStudio = (String) ((HashMap) seriesList.get(pos)).get("content_studio"),
                        contentRating = (String) ((HashMap) seriesList.get(pos)).get("content_rating"),
                        contentRatingImdb = (String) ((HashMap) seriesList.get(pos)).get("content_imdbrating"),
                        contentCountry = (String) ((HashMap) seriesList.get(pos)).get("content_country"),
                        contentAudio = (String) ((HashMap) seriesList.get(pos)).get("content_audio"),
                        contentSubtitle = (String) ((HashMap) seriesList.get(pos)).get("content_subtitles"),
                        contentDescription = (String) ((HashMap) seriesList.get(pos)).get("content_description"),
                        contentRes = (String) ((HashMap) seriesList.get(pos)).get("available_res"),
                        contentSeasons = (String) ((HashMap) seriesList.get(pos)).get("content_seasons"),
                        contentTags = (String) ((HashMap) seriesList.get(pos)).get("content_tags");
                // Keys become serie_*, with two exceptions: content_name_en is sent as serie_name,
                // and available_res keeps its name.
                Intent detailIntent = new Intent(host, SerieDetails.class);
                detailIntent.putExtra("serie_code", contentCode);
                detailIntent.putExtra("serie_name", contentName);
                detailIntent.putExtra("serie_youtubeid", contentClip);
                detailIntent.putExtra("serie_director", contentDirector);
                detailIntent.putExtra("serie_actors", contentCast);
                detailIntent.putExtra("serie_year", contentYear);
                detailIntent.putExtra("serie_studio", contentStudio);
                detailIntent.putExtra("serie_rating", contentRating);
                detailIntent.putExtra("serie_poster", contentCover);
                detailIntent.putExtra("serie_background", contentArt);
                detailIntent.putExtra("serie_imdbrating", contentRatingImdb);
                detailIntent.putExtra("serie_country", contentCountry);
                detailIntent.putExtra("serie_audio", contentAudio);
                detailIntent.putExtra("serie_subtitles", contentSubtitle);
                detailIntent.putExtra("serie_description", contentDescription);
                detailIntent.putExtra("available_res", contentRes);
                detailIntent.putExtra("serie_seasons", contentSeasons);
                detailIntent.putExtra("serie_tags", contentTags);
                host.startActivity(detailIntent);
                break;
            }

            case 5: {
                // Kind 5: the same SerieDetails launch with the same extras as kind 4, but for the
                // series list, whose host saves the position through saveScrollPos.
                SeriesListTask cb = (SeriesListTask) this.source;
                ArrayList seriesList = (ArrayList) this.items;
                cb.activity.saveScrollPos(pos);
                Activity host = cb.activity;
                String contentCode = (String) ((HashMap) seriesList.get(pos)).get("content_code"),
                        contentName = (String) ((HashMap) seriesList.get(pos)).get("content_name_en"),
                        contentClip = (String) ((HashMap) seriesList.get(pos)).get("content_youtubeid"),
                        contentCover = (String) ((HashMap) seriesList.get(pos)).get("content_poster"),
                        contentArt = (String) ((HashMap) seriesList.get(pos)).get("content_background"),
                        contentDirector = (String) ((HashMap) seriesList.get(pos)).get("content_director"),
                        contentCast = (String) ((HashMap) seriesList.get(pos)).get("content_actors"),
                        contentYear = (String) ((HashMap) seriesList.get(pos)).get("content_year"),
                        contentStudio = (String) ((HashMap) seriesList.get(pos)).get("content_studio"),
                        contentRating = (String) ((HashMap) seriesList.get(pos)).get("content_rating"),
                        contentRatingImdb = (String) ((HashMap) seriesList.get(pos)).get("content_imdbrating"),
                        contentCountry = (String) ((HashMap) seriesList.get(pos)).get("content_country"),
                        contentAudio = (String) ((HashMap) seriesList.get(pos)).get("content_audio"),
                        contentSubtitle = (String) ((HashMap) seriesList.get(pos)).get("content_subtitles"),
                        contentDescription = (String) ((HashMap) seriesList.get(pos)).get("content_description"),
                        contentRes = (String) ((HashMap) seriesList.get(pos)).get("available_res"),
                        contentSeasons = (String) ((HashMap) seriesList.get(pos)).get("content_seasons"),
                        contentTags = (String) ((HashMap) seriesList.get(pos)).get("content_tags");
                Intent detailIntent = new Intent(host, SerieDetails.class);
                detailIntent.putExtra("serie_code", contentCode);
                detailIntent.putExtra("serie_name", contentName);
                detailIntent.putExtra("serie_youtubeid", contentClip);
                detailIntent.putExtra("serie_director", contentDirector);
                detailIntent.putExtra("serie_actors", contentCast);
                detailIntent.putExtra("serie_year", contentYear);
                detailIntent.putExtra("serie_studio", contentStudio);
                detailIntent.putExtra("serie_rating", contentRating);
                detailIntent.putExtra("serie_poster", contentCover);
                detailIntent.putExtra("serie_background", contentArt);
                detailIntent.putExtra("serie_imdbrating", contentRatingImdb);
                detailIntent.putExtra("serie_country", contentCountry);
                detailIntent.putExtra("serie_audio", contentAudio);
                detailIntent.putExtra("serie_subtitles", contentSubtitle);
                detailIntent.putExtra("serie_description", contentDescription);
                detailIntent.putExtra("available_res", contentRes);
                detailIntent.putExtra("serie_seasons", contentSeasons);
                detailIntent.putExtra("serie_tags", contentTags);
                host.startActivity(detailIntent);
                break;
            }

            case 6: {
                // Kind 6: sends the row's value field as the preferred audio language.
                SettingsVodAudio cb = (SettingsVodAudio) this.source;
                ArrayList listItems = (ArrayList) this.items;
                ApiClient http = new ApiClient();
                String url = cb.getResources().getString(R.string.api_url) + "settings/preflang/set/?user_loggedsession=" + SettingsVodAudio.session + "&lang=" + (String) ((HashMap) listItems.get(pos)).get("value");
                // the session token is masked before logging
                Log.e("xmlurl", url.replace("user_loggedsession=" + SettingsVodAudio.session, "user_loggedsession=***"));
                http.fetch(url);
                // finish runs once fetch returns, closing the settings screen after a single
                // choice.
                cb.finish();
                break;
            }

            case 7: {
                // Kind 7: live channel click.
                ChannelListTask cb = (ChannelListTask) this.source;
                ArrayList lineupList = (ArrayList) this.items;
                // Only rows whose have_package is exactly "1" can play. A row without that key
                // throws NullPointerException here.
                boolean lineupStatus = ((String) ((HashMap) lineupList.get(pos)).get("have_package")).equals("1");
                if(lineupStatus) {
                    // Channel code, icon and name are written to static TvActivity fields, so they
                    // outlive this click, and the branches below read them back from there.
                    TvActivity.channelIdA = (String) ((HashMap) lineupList.get(pos)).get("channel_code");
                    TvActivity.channelIdB = (String) ((HashMap) lineupList.get(pos)).get("channel_icon");
                    TvActivity.channelIdC = (String) ((HashMap) lineupList.get(pos)).get("channel_name");
                    TvActivity host = cb.activity;
                    {
                        // Without extPlayer, the native ExoPlayer activity is started with the
                        // channel code and icon.
                        if(!host.extPlayer) {
                            Intent externalIntent = new Intent(host, TvExoPlayerActivityNative.class);
                            externalIntent.putExtra("LASTCHANNEL", TvActivity.channelIdA);
                            externalIntent.putExtra("LASTCHANNELICON", TvActivity.channelIdB);
                            host.startActivity(externalIntent);
                        } else {
                            String channel = TvActivity.channelIdA;
                            String label = TvActivity.channelIdC;
                            String[] parsedUrl = {""};
                            TvActivity.channelIdA = channel;
                            // The play task gets the host, the channel code, a one-element array
                            // that starts empty, and the channel name.
                            AsyncTask externalPlay = new ChannelPlayTask3(host, channel, parsedUrl, label);
                            // Codes containing "xxx-" are gated: they play only when
                            // privateEnabled is set, and otherwise PinActivity opens with from set
                            // to tv. All other codes play straight away.
                            if (channel.contains("xxx-")) {
                                if (host.privateEnabled) {
                                    // THREAD_POOL_EXECUTOR lets the task run in parallel with
                                    // other AsyncTasks instead of queueing on the default serial
                                    // executor. The host is its single parameter.
                                    externalPlay.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, host);
                                } else {
                                    Intent infoIntent = new Intent(host, PinActivity.class);
                                    infoIntent.putExtra("from", "tv");
                                    host.startActivity(infoIntent);
                                }
                            }
                            else {
                                externalPlay.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, host);
                            }
                        }
                    }
                } else {
                    // No package for this channel: only a short toast appears, shown from the
                    // application context.
                    Context appContext = cb.activity.getApplicationContext();
                    Toast.makeText(appContext, "You do not have a package for this content", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case 8: {
                // Kind 8: quality picker inside the player. items is a String[] of quality labels,
                // and pos picks one of them.
                VodPlayer2.MyAsyncTask cb = (VodPlayer2.MyAsyncTask) this.source;
                String[] contentArray = (String[]) this.items;
                cb.player.respref = contentArray[pos];
                // ExoPlayer reports the position as a long in milliseconds; it is narrowed to int
                // and kept as resumepos. It is taken here, while the current player still exists,
                // before releasePlayer runs.
                cb.player.resumepos = (int) cb.player.exoPlayer.getCurrentPosition();
                String prefix = "Quality: ";
                cb.player.txtQuality.setText(prefix + cb.player.respref);
                // The list is hidden and focus moves to the quality label, so the remote lands on
                // a visible view. The buffer bar is shown while playback is rebuilt.
                cb.player.listquality.setVisibility(View.GONE);
                cb.player.txtQuality.requestFocus();
                cb.player.BufferBar.setVisibility(View.VISIBLE);
                // releasePlayer runs before loadVideoData, and only after respref and resumepos
                // have both been set.
                cb.player.releasePlayer();
                cb.player.loadVideoData();
                break;
            }

            default: {
                // Any kind outside 0 to 8 lands here. It sends the chosen VOD setting value with
                // set=1 and the static session, then closes the screen.
                ettingsVodActivity cb = (ettingsVodActivity) this.source;
                ArrayList settingsList = (ArrayList) this.items;
                String url = "";
                ApiClient http = new ApiClient();
                url = cb.getResources().getString(R.string.api_url) + "settings/" + "?set=1&sv=" + (String) ((HashMap) settingsList.get(pos)).get("value") + "&user_loggedsession=" + ettingsVodActivity.session;
                http.fetch(url);
                cb.finish();
            }
        }
    }
}
