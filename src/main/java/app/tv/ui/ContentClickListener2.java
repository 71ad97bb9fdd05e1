/*
 * Turns a click on an item in a content grid into opening a movie or series detail screen or the
 * live channel section. Each item is a HashMap of string fields, read at the clicked position from
 * the list given at construction. The kind decides both how the owner task is cast and which
 * screen opens: movie details for 0, series details for 1, and for any other kind a dispatch on
 * the item's content_type with a package check. The owner task supplies the activity whose methods
 * do the opening.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContentClickListener2 implements AdapterView.OnItemClickListener {
    /**
     * Rows shared with the caller and indexed by the click position; each element must be a
     * HashMap whose values are Strings, since every read is cast to String.
     */
    public final ArrayList items;
    /**
     * Held as Object and cast per kind, so it must be a LoadMoviesTask for kind 0, a
     * LoadSeriesTask for kind 1 and a LoadMixedContentTask for any other kind, or the cast throws
     * ClassCastException on click.
     */
    public final Object owner;
    public final int kind;
    public ContentClickListener2(AsyncTask receiver, ArrayList items, int kind) {
        this.kind = kind;
        this.owner = receiver;
        this.items = items;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (this.kind){
        	
            case 0: {
                HomeActivity.LoadMoviesTask owner1 = (HomeActivity.LoadMoviesTask)this.owner;
                ArrayList items = this.items;
                
                // Passes twenty fields in the order openMovieDetails takes them; a key missing
                // from the map arrives as null rather than failing here.
                owner1.activity.openMovieDetails((String)((HashMap)items.get(position)).get("content_code"), (String)((HashMap)items.get(position)).get("content_name_en"), (String)((HashMap)items.get(position)).get("content_youtubeid"), (String)((HashMap)items.get(position)).get("content_poster"), (String)((HashMap)items.get(position)).get("content_background"), (String)((HashMap)items.get(position)).get("content_director"), (String)((HashMap)items.get(position)).get("content_actors"), (String)((HashMap)items.get(position)).get("content_year"), (String)((HashMap)items.get(position)).get("content_studio"), (String)((HashMap)items.get(position)).get("content_country"), (String)((HashMap)items.get(position)).get("content_runtime"), (String)((HashMap)items.get(position)).get("content_rating"), (String)((HashMap)items.get(position)).get("content_imdbrating"), (String)((HashMap)items.get(position)).get("available_res"), (String)((HashMap)items.get(position)).get("content_description"), (String)((HashMap)items.get(position)).get("content_audio"), (String)((HashMap)items.get(position)).get("content_audio_id"), (String)((HashMap)items.get(position)).get("content_subtitles"), (String)((HashMap)items.get(position)).get("content_lastpos"), (String)((HashMap)items.get(position)).get("has_mkv"));
                return;
            }

            case 1: {
                HomeActivity.LoadSeriesTask owner2 = (HomeActivity.LoadSeriesTask)this.owner;
                ArrayList items = this.items;
                
                // The series method is static and takes the activity first; its field order
                // differs from the movie call (country comes after content_imdbrating, and
                // resolutions, seasons and tags come last), so each call's order must be kept on
                // its own.
                HomeActivity.openSerieDetails(owner2.activity, (String)((HashMap)items.get(position)).get("content_code"), (String)((HashMap)items.get(position)).get("content_name_en"), (String)((HashMap)items.get(position)).get("content_youtubeid"), (String)((HashMap)items.get(position)).get("content_poster"), (String)((HashMap)items.get(position)).get("content_background"), (String)((HashMap)items.get(position)).get("content_director"), (String)((HashMap)items.get(position)).get("content_actors"), (String)((HashMap)items.get(position)).get("content_year"), (String)((HashMap)items.get(position)).get("content_studio"), (String)((HashMap)items.get(position)).get("content_rating"), (String)((HashMap)items.get(position)).get("content_imdbrating"), (String)((HashMap)items.get(position)).get("content_country"), (String)((HashMap)items.get(position)).get("content_audio"), (String)((HashMap)items.get(position)).get("content_subtitles"), (String)((HashMap)items.get(position)).get("content_description"), (String)((HashMap)items.get(position)).get("available_res"), (String)((HashMap)items.get(position)).get("content_seasons"), (String)((HashMap)items.get(position)).get("content_tags"));
                return;
            }

            default: {
                HomeActivity.LoadMixedContentTask owner3 = (HomeActivity.LoadMixedContentTask)this.owner;
                ArrayList items = this.items;

                // content_type must be present, since equals is called on it directly and a null
                // value throws NullPointerException. The three type checks are separate ifs, but
                // tv, movie and serie or series are distinct values, so at most one branch runs
                // per click and an unknown type does nothing.
                if (((String)((HashMap)items.get(position)).get("content_type")).equals("tv")) {
                    // Only the exact string 1 grants access; any other have_package value shows
                    // the no-package toast, and a missing one throws NullPointerException.
                    if (((String)((HashMap)items.get(position)).get("have_package")).equals("1")) {
                    
                        // The channel code, icon and name are written to static HomeActivity
                        // fields before openSection is called, so they are already set when the tv
                        // section opens.
                        HomeActivity.lastChannel = (String)((HashMap)items.get(position)).get("content_code");
                        HomeActivity.lastChannelIcon = (String)((HashMap)items.get(position)).get("content_poster");
                        HomeActivity.lastChannelName = (String)((HashMap)items.get(position)).get("content_name");
                        owner3.activity.openSection("tv");
                   } else {
                        Toast.makeText(owner3.activity.getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
                    }
                }

                if (((String)((HashMap)items.get(position)).get("content_type")).equals("movie")) {
                    if (((String)((HashMap)items.get(position)).get("have_package")).equals("1")) {
                        // Same field order as the kind 0 call.
                        owner3.activity.openMovieDetails((String)((HashMap)items.get(position)).get("content_code"), (String)((HashMap)items.get(position)).get("content_name_en"), (String)((HashMap)items.get(position)).get("content_youtubeid"), (String)((HashMap)items.get(position)).get("content_poster"), (String)((HashMap)items.get(position)).get("content_background"), (String)((HashMap)items.get(position)).get("content_director"), (String)((HashMap)items.get(position)).get("content_actors"), (String)((HashMap)items.get(position)).get("content_year"), (String)((HashMap)items.get(position)).get("content_studio"), (String)((HashMap)items.get(position)).get("content_country"), (String)((HashMap)items.get(position)).get("content_runtime"), (String)((HashMap)items.get(position)).get("content_rating"), (String)((HashMap)items.get(position)).get("content_imdbrating"), (String)((HashMap)items.get(position)).get("available_res"), (String)((HashMap)items.get(position)).get("content_description"), (String)((HashMap)items.get(position)).get("content_audio"), (String)((HashMap)items.get(position)).get("content_audio_id"), (String)((HashMap)items.get(position)).get("content_subtitles"), (String)((HashMap)items.get(position)).get("content_lastpos"), (String)((HashMap)items.get(position)).get("has_mkv"));
                    } else {
                        Toast.makeText(owner3.activity.getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
                    }
                }

                // Both serie and series are accepted, and unlike tv and movie there is no
                // have_package check on this branch.
                if (((String)((HashMap)items.get(position)).get("content_type")).equals("serie") || ((String)((HashMap)items.get(position)).get("content_type")).equals("series")) {
                    // Resolutions come from the content_available_res key here, while the kind 1
                    // branch reads available_res, so mixed rows must carry that key name.
                    HomeActivity.openSerieDetails(owner3.activity, (String)((HashMap)items.get(position)).get("content_code"), (String)((HashMap)items.get(position)).get("content_name_en"), (String)((HashMap)items.get(position)).get("content_youtubeid"), (String)((HashMap)items.get(position)).get("content_poster"), (String)((HashMap)items.get(position)).get("content_background"), (String)((HashMap)items.get(position)).get("content_director"), (String)((HashMap)items.get(position)).get("content_actors"), (String)((HashMap)items.get(position)).get("content_year"), (String)((HashMap)items.get(position)).get("content_studio"), (String)((HashMap)items.get(position)).get("content_rating"), (String)((HashMap)items.get(position)).get("content_imdbrating"), (String)((HashMap)items.get(position)).get("content_country"), (String)((HashMap)items.get(position)).get("content_audio"), (String)((HashMap)items.get(position)).get("content_subtitles"), (String)((HashMap)items.get(position)).get("content_description"), (String)((HashMap)items.get(position)).get("content_available_res"), (String)((HashMap)items.get(position)).get("content_seasons"), (String)((HashMap)items.get(position)).get("content_tags"));
                }
                return;
            }
        }

    }
    
}
