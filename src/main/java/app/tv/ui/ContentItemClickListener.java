/*
 * Handles clicks on items of a horizontal list. Each item is a HashMap of string fields, looked up
 * by the clicked position. Type 0 treats the task as a ChannelListLoader: it checks the item's
 * package flag and either shows a toast or records the channel in HomeActivity and opens the "tv"
 * section. Any other type treats the task as a LoadMoviesTask and passes twenty of the item's
 * fields to openMovieDetails. The type given to the constructor must match the class of the task,
 * or the cast in onItemClick throws ClassCastException.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.HomeActivity.LoadMoviesTask;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContentItemClickListener implements it.sephiroth.android.library.widget.AdapterView.OnItemClickListener {

    /**
     * Indexed directly by the click position, so it must hold at least position + 1 entries, each
     * a HashMap whose values are Strings.
     */
    public final ArrayList items;
    /**
     * Kept as Object and cast per branch: a ChannelListLoader for type 0, a LoadMoviesTask for
     * every other type.
     */
    public final Object task;
    public final int type;

    public ContentItemClickListener(AsyncTask task, ArrayList items, int type) {
        this.type = type;
        this.task = task;
        this.items = items;
    }

    @Override
    public final void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
        switch(type) {
            case 0: {
                ChannelListLoader adapter = (ChannelListLoader)task;
                Object p = this.items.get(position);
                // The map must contain have_package. Only the exact string "1" counts as owning a
                // package, so values such as "true" or " 1" are refused with the toast.
                String havePackage = (String)((HashMap)p).get("have_package");
                String haveP = "1";
                boolean hasCP = havePackage.equals(haveP);
                if (! hasCP) {
                    Toast.makeText(adapter.activity.getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The three static fields and subCategoryPosition are set before openSection
                    // is called, so they already describe the chosen channel when the section
                    // opens.
                    HomeActivity.lastChannel = (String)((HashMap)items.get(position)).get("content_code");
                    HomeActivity.lastChannelIcon = (String)((HashMap)items.get(position)).get("content_poster");
                    HomeActivity.lastChannelName = (String)((HashMap)items.get(position)).get("content_name_en");
                    HomeActivity home = adapter.activity;
                    home.subCategoryPosition = position;
                    home.openSection("tv");
                }
                break;
            }
            default: {
                LoadMoviesTask listener = (LoadMoviesTask)task;
                // HashMap.get returns null for a missing key, so an absent field reaches
                // openMovieDetails as null rather than failing here.
                String contentCode = (String)((HashMap)items.get(position)).get("content_code");
                String name = (String)((HashMap)items.get(position)).get("content_name_en");
                String youtube = (String)((HashMap)items.get(position)).get("content_youtubeid");
                String poster = (String)((HashMap)items.get(position)).get("content_poster");
                String background = (String)((HashMap)items.get(position)).get("content_background");
                String director = (String)((HashMap)items.get(position)).get("content_director");
                String actors = (String)((HashMap)items.get(position)).get("content_actors");
                String year = (String)((HashMap)items.get(position)).get("content_year");
                String studio = (String)((HashMap)items.get(position)).get("content_studio");
                String country = (String)((HashMap)items.get(position)).get("content_country");
                String runtime = (String)((HashMap)items.get(position)).get("content_runtime");
                String rating = (String)((HashMap)items.get(position)).get("content_rating");
                String imdbRating = (String)((HashMap)items.get(position)).get("content_imdbrating");
                String availRes = (String)((HashMap)items.get(position)).get("available_res");
                String description = (String)((HashMap)items.get(position)).get("content_description");
                String audio = (String)((HashMap)items.get(position)).get("content_audio");
                String audioID = (String)((HashMap)items.get(position)).get("content_audio_id");
                String subs = (String)((HashMap)items.get(position)).get("content_subtitles");
                String lastPos = (String)((HashMap)items.get(position)).get("content_lastpos");
                String has_mkv =(String)((HashMap)items.get(position)).get("has_mkv");

                // All twenty arguments are Strings, so a change in the parameter order of
                // openMovieDetails would still compile while silently swapping values; this order
                // must follow that signature.
                listener.activity.openMovieDetails(contentCode,
                        name,
                        youtube,
                        poster,
                        background,
                        director,
                        actors,
                        year,
                        studio,
                        country,
                        runtime,
                        rating,
                        imdbRating,
                        availRes,
                        description,
                        audio,
                        audioID,
                        subs,
                        lastPos,
                        has_mkv);
                break;
            }
        }
    }
}
