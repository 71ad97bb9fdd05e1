/*
 * Loads the movie list of one category in the "xxx" section. It uses a cached copy of the raw XML
 * from a private file while that copy is fresh and fetches from the API otherwise. The XML is then
 * parsed into one map per movie element, appended to the shared list. On the UI thread it loads
 * the first movie's poster into the page background, fills the grid and hides the loader. When the
 * category matches the last saved one, it also restores the saved grid scroll position. Cache age
 * is tracked through PrivateActivity.getLastCache and setLastCache, keyed by "xxx" and the
 * category.
 */
package app.tv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melvizo.tvapp.PrivateActivity;
import com.uflix.appv2.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PrivateMovieListTask extends AsyncTask {
    public final PrivateActivity activity;
    public final String category;
    public final ArrayList movies;

    public PrivateMovieListTask(final PrivateActivity activity, final String category,
        final ArrayList movies) {

        super(); // Call super() before accessing any variables

        this.activity = activity;
        this.category = category;
        this.movies = movies;
    }

    @Override
    public Object doInBackground(final Object[] params) {
        // Both times are in whole seconds, so their difference can be compared directly with the
        // limit converted from minutes.
        final int lastCacheTime = PrivateActivity.getLastCache(activity, "xxx", category);
        final int currentTime = (int) (System.currentTimeMillis() / 1000);

        // The cache limit is in minutes: 15 for the "new" category and 30 for all others.
        int cacheLimit = 30;
        if ("new".equals(category)) {
            cacheLimit = 15;
        }

        boolean updateCache = false;

        // Strictly greater, so a cache exactly at the limit is still used. For example, a cache
        // written at 1000 and read at 2000 is 1000 seconds old. That is over the 900 allowed for
        // "new", so it refreshes, but within the 1800 allowed for other categories, so they reuse
        // the file.
        if (currentTime - lastCacheTime > cacheLimit * 60) {
            updateCache = true;
        }

        final ApiClient xmlfunctions = new ApiClient();
        final String xmlurl =
            activity.getResources().getString(R.string.api_url)
            + "xxx/get/cat/?lang="
            + PrivateActivity.language
            + "&catid="
            + category
            + "&user_loggedsession="
            + PrivateActivity.session;

        String xml = "";
        int i;
        // There is one cache file per category, for example "xxxcache_new".
        final String file = "xxxcache_" + category;

        if (!updateCache) {

            StringBuffer datax = new StringBuffer("");

            try {
                FileInputStream fIn = activity.openFileInput(file);
                InputStreamReader isr = new InputStreamReader(fIn);

                BufferedReader buffreader = new BufferedReader(isr);

                // readLine drops line terminators, so the cached XML is joined into one string
                // without line breaks before parsing.
                String readString = buffreader.readLine();
                while (readString != null) {
                    datax.append(readString);
                    readString = buffreader.readLine();
                }
                isr.close();
                fIn.close();
                xml = datax.toString();

                Log.d("XMLCache (XXX " + category + ")", xml);
            }
            catch (final FileNotFoundException e) {
                // When no cache file exists, the list is fetched as on the refresh path, written
                // to the file and the cache time is stamped. A reply containing "nosession" is
                // neither stored nor stamped, so the next run fetches again.
                xml = xmlfunctions.fetch(xmlurl);
                Log.d("Retry XMLURL (XXX " + category + ")", xmlurl);

                if (!xml.contains("nosession")) {
                    try {
                        FileOutputStream fOut = activity.openFileOutput(file, Context.MODE_PRIVATE);
                        fOut.write(xml.getBytes());
                        fOut.close();
                    }
                    catch (final IOException er) {
                        er.printStackTrace();
                    }

                    // On this path the cache time is set even when writing the file has failed.
                    PrivateActivity.setLastCache(activity, "xxx", category);
                }
            }
            catch (final IOException er) {
                // Any other read error happens before xml is assigned, so xml stays empty and
                // nothing is parsed.
                er.printStackTrace();
            }
        }
        else {
            // Refresh path: the reply is fetched directly. The cache time is stamped only after
            // the file write has succeeded and only for replies without "nosession".
            xml = xmlfunctions.fetch(xmlurl);
            Log.d("XMLURL (XXX " + category + ")", xmlurl);

            try {
                if (!xml.contains("nosession")) {
                    final FileOutputStream fOut = activity.openFileOutput(file, Context.MODE_PRIVATE);
                    fOut.write(xml.getBytes());
                    fOut.close();
                    PrivateActivity.setLastCache(activity, "xxx", category);
                }
            }
            catch (final IOException er) {
                er.printStackTrace();
            }
        }

        Document doc = null;
        try {
            // When parsing throws, doc stays null and the list is left unchanged.
            doc = xmlfunctions.parseXml(xml);
        }
        catch (final DOMException e) {}
        if (doc != null) {
            final NodeList nl = doc.getElementsByTagName("movie");

            for (i = 0; i < nl.getLength(); i++) {
                final HashMap<String, String> map = new HashMap();
                final Element e = (Element)nl.item(i);
                // Every map is tagged "xxx" as its content type. Most values move from the movie_
                // prefix to the content_ prefix, lastpos becomes content_lastpos, and
                // available_res, has_mkv and tag1 keep their own names.
                map.put("content_type", "xxx");
                map.put("content_code", xmlfunctions.getElementText(e, "movie_code"));
                map.put("content_name_en", xmlfunctions.getElementText(e, "movie_name_en"));
                map.put("content_youtubeid", xmlfunctions.getElementText(e, "movie_youtubeid"));
                map.put("content_poster", xmlfunctions.getElementText(e, "movie_poster"));
                map.put("content_background", xmlfunctions.getElementText(e, "movie_background"));
                map.put("content_director", xmlfunctions.getElementText(e, "movie_director"));
                map.put("content_actors", xmlfunctions.getElementText(e, "movie_actors"));
                map.put("content_year", xmlfunctions.getElementText(e, "movie_year"));
                map.put("content_studio", xmlfunctions.getElementText(e, "movie_studio"));
                map.put("content_runtime", xmlfunctions.getElementText(e, "movie_runtime"));
                map.put("content_rating", xmlfunctions.getElementText(e, "movie_rating"));
                map.put("content_imdbrating", xmlfunctions.getElementText(e, "movie_imdbrating"));
                map.put("available_res", xmlfunctions.getElementText(e, "available_res"));
                map.put("content_description",
                    xmlfunctions.getElementText(e, "movie_description"));
                map.put("content_audio", xmlfunctions.getElementText(e, "movie_audio"));
                map.put("content_subtitles", xmlfunctions.getElementText(e, "movie_subtitles"));
                map.put("content_lastpos", xmlfunctions.getElementText(e, "lastpos"));
                map.put("has_mkv", xmlfunctions.getElementText(e, "has_mkv"));
                map.put("tag1", xmlfunctions.getElementText(e, "tag1"));
                movies.add(map);

            }
        }
        return null;
    }

    @Override
    public void onPostExecute(final Object result) {
        super.onPostExecute(result);

        // The poster and a new adapter are applied only when the list has entries. With an empty
        // list the grid keeps its earlier adapter and visibility.
        if (movies.size() > 0) {
            final HashMap<String, String> map = (HashMap<String, String>)movies.get(0);
            final String url = map.get("content_poster");

            // The first movie's poster is loaded with a crossfade and the background drawable as
            // placeholder. It has corners rounded by 50, and Glide caches both the source and the
            // transformed image on disk.
            final RequestBuilder request = Glide.with(activity.getApplicationContext()).load(url);

            request.transition(DrawableTransitionOptions.withCrossFade());
            ((RequestBuilder) ((RequestBuilder) request.placeholder(R.drawable.background))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(50)))
                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(activity.pageBackground);

            activity.movieGrid.setVisibility(View.VISIBLE);
            final CategoryAdapter ladapter =
                new CategoryAdapter(activity.activity, movies,
                                    2);
            activity.movieGrid.setAdapter(ladapter);
        }

        // The click listener is attached even when the list is empty. It gets this task, the same
        // list and the value 3.
        activity.movieGrid.setOnItemClickListener(
                new ListItemClickListener(
                        this,
                        movies,
                        3));

        activity.movieGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapter) {
            }
        });
        activity.loader.setVisibility(View.GONE);

        Log.d("currentCat", category);
        Log.d("savedCat", activity.lastCategoryName);

        // Objects.equals also handles a null saved category, which simply fails the comparison.
        if (Objects.equals(category, activity.lastCategoryName)) {
            final SharedPreferences user =
                activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);

            // The position comes from the "ihdfiveUserInfo" preferences under "xxx_scroll_pos" and
            // defaults to 0 when nothing is stored.
            activity.scrollPos = user.getInt("xxx_scroll_pos", 0);
            Log.d("ScrollTo", String.valueOf(activity.scrollPos));

            activity.movieGrid.setSelection(activity.scrollPos);
            activity.movieGrid.requestFocus();

            // Called with 0 only after the restored position has been applied to the grid and
            // focus requested.
            activity.saveScrollPosition(0);
        }
    }
}
