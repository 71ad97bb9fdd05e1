/*
 * Handles a click on an item in a content list by reading the clicked row's map from the shared
 * list and passing its fields to HomeActivity.openSerieDetails. Each row is a HashMap keyed by
 * strings such as content_code, and each value is cast to String. The adapter position indexes the
 * list directly, so the list must stay in step with what the adapter shows. Case 0 and the default
 * branch do the same lookups and make the same call, so every type value opens the same details
 * screen.
 */
package app.tv.ui;

import android.view.View;

import com.melvizo.tvapp.HomeActivity;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContentItemClickListener2 implements AdapterView.OnItemClickListener {
   /**
    * Task whose activity field supplies the HomeActivity that opens the details screen.
    */
   public final HomeActivity.LoadSeriesTask owner;
   /**
    * Rows of content data, each read as a HashMap of string keys to string values and indexed by
    * adapter position.
    */
   public final ArrayList items;
   /**
    * Selects the branch in onItemClick; only 0 has its own case.
    */
   public final int type;

   public ContentItemClickListener2(HomeActivity.LoadSeriesTask owner, ArrayList items, int type) {
      this.type = type;
      this.owner = owner;
      this.items = items;
   }

   /**
    * Looks up the row at position; a position past the list size throws IndexOutOfBoundsException,
    * and a missing key gives null, which is passed on unchanged.
    */
   @Override
   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      switch (this.type) {
         case 0:
            HomeActivity.LoadSeriesTask task = this.owner;
            ArrayList list = this.items;
            HomeActivity home = task.activity;
            // Each field is a separate get on the same row, so the keys must match the ones the
            // row was built with; a misspelt key gives null rather than an error.
            String code = (String)((HashMap)list.get(position)).get("content_code");
            String nameEn = (String)((HashMap)list.get(position)).get("content_name_en");
            String youtubeId = (String)((HashMap)list.get(position)).get("content_youtubeid");
            String poster = (String)((HashMap)list.get(position)).get("content_poster");
            String background = (String)((HashMap)list.get(position)).get("content_background");
            String director = (String)((HashMap)list.get(position)).get("content_director");
            String actors = (String)((HashMap)list.get(position)).get("content_actors");
            String year = (String)((HashMap)list.get(position)).get("content_year");
            String studio = (String)((HashMap)list.get(position)).get("content_studio");
            String rating = (String)((HashMap)list.get(position)).get("content_rating");
            String imdbRating = (String)((HashMap)list.get(position)).get("content_imdbrating");
            String country = (String)((HashMap)list.get(position)).get("content_country");
            String audio = (String)((HashMap)list.get(position)).get("content_audio");
            String subtitles = (String)((HashMap)list.get(position)).get("content_subtitles");
            String description = (String)((HashMap)list.get(position)).get("content_description");
            // available_res is the one key here without the content_ prefix.
            String availableRes = (String)((HashMap)list.get(position)).get("available_res");
            String seasons = (String)((HashMap)list.get(position)).get("content_seasons");
            String tags = (String)((HashMap)list.get(position)).get("content_tags");
            // Eighteen of the nineteen arguments are Strings, so swapping two of them still
            // compiles but shows the wrong data; the order must follow openSerieDetails' parameter
            // order.
            HomeActivity.openSerieDetails(home, code, nameEn, youtubeId, poster, background, director, actors, year, studio, rating, imdbRating, country, audio, subtitles, description, availableRes, seasons, tags);
            break;
         // Reuses the variables declared in case 0, which stay in scope across the whole switch
         // block; the lookups repeat case 0 exactly.
         default:
            task = this.owner;
            list = this.items;
            home = task.activity;
            code = (String)((HashMap)list.get(position)).get("content_code");
            nameEn = (String)((HashMap)list.get(position)).get("content_name_en");
            youtubeId = (String)((HashMap)list.get(position)).get("content_youtubeid");
            poster = (String)((HashMap)list.get(position)).get("content_poster");
            background = (String)((HashMap)list.get(position)).get("content_background");
            director = (String)((HashMap)list.get(position)).get("content_director");
            actors = (String)((HashMap)list.get(position)).get("content_actors");
            year = (String)((HashMap)list.get(position)).get("content_year");
            studio = (String)((HashMap)list.get(position)).get("content_studio");
            rating = (String)((HashMap)list.get(position)).get("content_rating");
            imdbRating = (String)((HashMap)list.get(position)).get("content_imdbrating");
            country = (String)((HashMap)list.get(position)).get("content_country");
            audio = (String)((HashMap)list.get(position)).get("content_audio");
            subtitles = (String)((HashMap)list.get(position)).get("content_subtitles");
            description = (String)((HashMap)list.get(position)).get("content_description");
            availableRes = (String)((HashMap)list.get(position)).get("available_res");
            seasons = (String)((HashMap)list.get(position)).get("content_seasons");
            tags = (String)((HashMap)list.get(position)).get("content_tags");
            HomeActivity.openSerieDetails(home, code, nameEn, youtubeId, poster, background, director, actors, year, studio, rating, imdbRating, country, audio, subtitles, description, availableRes, seasons, tags);
      }

   }
}
