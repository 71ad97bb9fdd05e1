/*
 * Shows the movie catalogue: a gallery of categories above a grid of the movies in one category,
 * with the first movie's background image behind the page. Startup reads saved settings, decides
 * whether the category list is stale, and queues VodCategoriesTask. loadCategory queues a
 * MovieListTask on the same serial executor, so category loads run after that task and one at a
 * time. MovieListTask reads a category's XML from a private file while it is fresh, or else
 * fetches it and rewrites the file and its timestamp, then turns each movie element into a map for
 * the grid adapter. The last category, gallery position and grid position are kept in shared
 * preferences and restored on resume and after a load.
 */
package com.melvizo.tvapp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.ApiClient;
import app.tv.ui.CategoryAdapter;
import app.tv.ui.ListItemClickListener;
import app.tv.ui.MainMenuController;
import app.tv.ui.VodCategoriesTask;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import android.support.v7.app.AppCompatActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class MovieActivity extends AppCompatActivity {
    /**
     * Static, so every MovieListTask puts into its request URL the session and language from the
     * latest loadPreferences call.
     */
    public static String session = "";

    public static String language = "th";

    public Activity activity=null;
    public int selectionToken = 0;
    public ProgressBar loader;
    public Gallery categoryGallery;
    public GridView movieGrid;
    public Button xxxMenuButton;
    public ImageView backgroundImage;

    public Boolean privateEnabled = false;
    public String screen = "phone";

    /**
     * Epoch seconds of the last category-list fetch, as loaded from preferences; when nothing is
     * saved it is 0, so onCreate's staleness test always passes.
     */
    public Integer vodCatsLastCache = 0;
    public Boolean needsRefresh = false;
    /**
     * Lifetime of the category list in minutes; onCreate compares it in seconds, so 120 becomes
     * 7200.
     */
    public Integer cacheMinutes = 120;

    /**
     * Restored in onResume from the movie_last_cat_pos and movie_last_cat keys; lastCat decides
     * whether onPostExecute restores the saved grid scroll.
     */
    public Integer lastCatPos = 0;
    public Integer scrollPos = 0;
    public String lastCat = "new";

    /**
     * Stores the current epoch seconds under type + "_last_cache_" + category, for example
     * "vod_last_cache_new", which is the key MovieListTask reads to judge freshness. commit writes
     * synchronously, and the callers shown here run inside doInBackground, off the UI thread.
     */
    public static void setLastCacheTime(MovieActivity activity, String type, String category) {
        long lastCacheLong = System.currentTimeMillis() / 1000;
        int lastCache = Math.toIntExact(lastCacheLong);
        SharedPreferences sp = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(type + "_last_cache_" + category, lastCache);
        editor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        loadPreferences();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);

        // Tablet mode hides the action bar, goes fullscreen, locks to landscape and binds the side
        // menu with account info; any other screen value locks to portrait.
        if(screen.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            MainMenuController menuController = new MainMenuController(this);
            menuController.bindMenu();
            menuController.loadAccountInfo();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        loader = (ProgressBar) findViewById(R.id.loader);
        TextView noData = (TextView) findViewById(R.id.noData);
        loader.setVisibility(View.GONE);
        categoryGallery = (Gallery) findViewById(R.id.listCatMov);
        movieGrid = (GridView) findViewById(R.id.movieList);
        xxxMenuButton = (Button) findViewById(R.id.btnMenuXxx);
        Button vodButton = (Button) findViewById(R.id.btnMenuVod);
        backgroundImage = findViewById(R.id.page_background);

        activity = this;

        // Despite its name this value is already in seconds since the epoch; toIntExact throws
        // ArithmeticException instead of wrapping if it exceeds int range.
        long currentTimeInMillis = System.currentTimeMillis() / 1000;
        int currentTimeInSeconds = Math.toIntExact(currentTimeInMillis);

        // Example: with a saved fetch time of 10000 and a current time of 17201, the gap of 7201
        // exceeds 120 * 60 = 7200, so the category list counts as stale.
        if (currentTimeInSeconds - vodCatsLastCache > cacheMinutes * 60) {
            needsRefresh = true;
        }

        // For VOD categories
        loader.setVisibility(View.VISIBLE);
        ArrayList<String> buttonActions = new ArrayList<>();
        // SERIAL_EXECUTOR is process-wide, so a MovieListTask queued later by loadCategory waits
        // until this task has finished.
        new VodCategoriesTask(this, currentTimeInSeconds, buttonActions).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);

        // Each time this screen is created, it overwrites the saved category, gallery position and
        // scroll position for the series, reruns and xxx keys with fixed defaults. The movie_ keys
        // are left untouched, so this screen's own position is kept.
        SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putInt("series_last_cat_pos", 0);
        editor.putInt("reruns_last_cat_pos", 0);
        editor.putInt("xxx_last_cat_pos", 0);
        editor.putString("series_last_cat", "xxxxx");
        editor.putString("reruns_last_cat", "xxxxx");
        editor.putString("xxx_last_cat", "xxxxx");
        editor.putInt("series_scroll_pos", 0);
        editor.putInt("reruns_scroll_pos", 0);
        editor.putInt("xxx_scroll_pos", 0);
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again on every resume so that changes saved elsewhere, such as private_enabled or
        // the session, take effect here.
        loadPreferences();

        // The xxx menu button is shown only in tablet mode with private_enabled true. When
        // private_enabled is off and HomeActivity has set pendingRefresh, the flag is cleared
        // first and the menu is bound again once.
        if(screen.equals("tablet")) {
            if (!privateEnabled) {
                xxxMenuButton.setVisibility(View.GONE);

                if (HomeActivity.pendingRefresh) {
                    HomeActivity.pendingRefresh = false;

                    MainMenuController menuController = new MainMenuController(this);
                    menuController.bindMenu();
                }
            } else {
                xxxMenuButton.setVisibility(View.VISIBLE);
            }
        }

        // Category gallery

        SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        lastCatPos = userInfo.getInt("movie_last_cat_pos", 0);
        lastCat = userInfo.getString("movie_last_cat", "new");
        // Only the gallery selection is restored here; "fav" is the only category that
        // loadCategory reloads on each resume.
        categoryGallery.setSelection(lastCatPos);

        if(Objects.equals(lastCat, "fav")) {
            loadCategory("fav");
        }

    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Copying the base configuration keeps all other settings and changes only density, width
        // and locale.
        Configuration override = new Configuration(newBase.getResources().getConfiguration());

        // getSharedPreferences works only after super.attachBaseContext has set the base context,
        // which is why the call comes after it.
        SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", android.content.Context.MODE_PRIVATE);
        Locale locale = new Locale(userInfo.getString("languagesaved", "th"));

        // Defaults when nothing is saved: DENSITY_HIGH and a width of 1280 dp.
        override.densityDpi = userInfo.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        override.screenWidthDp = userInfo.getInt("screen_width", 1280);
        override.locale = locale;

        applyOverrideConfiguration(override);
    }

    /**
     * Copies saved settings into the static and instance fields; it runs in both onCreate and
     * onResume.
     */
    public final void loadPreferences() {
        SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        language = userInfo.getString("languagesaved", "th");
        session = userInfo.getString("Session", "");
        privateEnabled = userInfo.getBoolean("private_enabled", false);
        userInfo.getBoolean("classichome", false);
        userInfo.getBoolean("extplayer", false);
        screen = userInfo.getString("screen", "phone");

        vodCatsLastCache = userInfo.getInt("vodcats_last_cache", 0);
    }
    /**
     * Hides the grid and shows the spinner until onPostExecute either fills the grid or, when
     * there are no movies, only hides the spinner. Each task gets a new empty list, so results
     * from earlier loads are never mixed in.
     */
    public final void loadCategory(String category) {
        movieGrid.setVisibility(View.GONE);

        // For VOD data
        loader.setVisibility(View.VISIBLE);
        ArrayList<HashMap<String, String>> vodStoreData = new ArrayList<>();
        new MovieListTask(category, vodStoreData).executeOnExecutor(android.os.AsyncTask.SERIAL_EXECUTOR, this);
    }

    /**
     * Reads or fetches one category's XML and fills vodStoreData in doInBackground, then binds the
     * list to the grid in onPostExecute on the UI thread, after the background work has finished.
     */
    public class MovieListTask extends AsyncTask {
        public final MovieActivity activity = MovieActivity.this;
        public final String category;
        public final ArrayList<HashMap<String, String>> vodStoreData;

        public MovieListTask(String category, ArrayList<HashMap<String, String>> vodStoreData) {
            this.category = category;
            this.vodStoreData = vodStoreData;
        }
            @Override
            public Object doInBackground(Object[] objects) {
                SharedPreferences sharedPreference = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                // The value is 0 when this category has never been cached, which always forces a
                // fetch below.
                int lastCache = sharedPreference.getInt("vod_last_cache_" + category, 0);

                long currentTimeInMillis = System.currentTimeMillis() / 1000;
                int currentTimeInSeconds = Math.toIntExact(currentTimeInMillis);

                int seconds = 0;

                // The "new" category stays fresh for 15 minutes and every other category for 30.
                // Example: cached at 5000 and now 5901, "new" gives 901 > 900 and is fetched
                // again, while any other category has a limit of 1800 and is read from the file.
                if("new".equals(category)) {
                    seconds = 15;
                } else {
                    seconds = 30;
                }

                boolean needForceRefresh = (currentTimeInSeconds - lastCache) > (seconds * 60) ? true : false;

                ApiClient apiClient = new ApiClient();
                // Built from the api_url string resource plus lang, catid and the session; the
                // session is removed from the URL before each log line.
                String XMLURL = getResources().getString(R.string.api_url) + "vod/get/cat/?" +
                        "lang=" + language +
                        "&catid=" + category +
                        "&user_loggedsession=" + session;

                // One private file per category in internal storage, overwritten on each fetch
                // whose response is kept.
                String tempFilename = "vodcache_" + category;

                String response = "";

                if (!needForceRefresh) {
                    // readLine drops line breaks, so the cached XML is joined back together as a
                    // single line before parsing.
                    StringBuffer datax = new StringBuffer("");
                    try {
                        FileInputStream fIn = openFileInput(tempFilename);
                        InputStreamReader isr = new InputStreamReader(fIn);
                        BufferedReader buffreader = new BufferedReader(isr);
                        String readString = buffreader.readLine();
                        while (readString != null) {
                            datax.append(readString);
                            readString = buffreader.readLine();
                        }
                        isr.close();
                        fIn.close();
                        response = datax.toString();

                        Log.d("XMLCache (VOD " + category + ")", response);

                    } catch (FileNotFoundException e) {
                        // The timestamp is fresh but the file is missing, so this fetches and
                        // stores the result just as the stale path does.
                        response = apiClient.fetch(XMLURL);

                        Log.d("Retry XMLURL (VOD " + category + ")", XMLURL.replace("&user_loggedsession=" + session, ""));

                        // A response containing "nosession" is neither written to the file nor
                        // timestamped, so the next load fetches again.
                        if (!response.contains("nosession")) {
                            try {
                                FileOutputStream fileout = openFileOutput(tempFilename, MODE_PRIVATE);
                                fileout.write(response.getBytes());
                                fileout.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }

                            MovieActivity.setLastCacheTime(MovieActivity.this, "vod", category);
                        }
                    } catch (IOException e) {
                        // Any other read error leaves response as the empty string it started as,
                        // and nothing is fetched.
                        e.printStackTrace();
                    }
                } else {
                    response = apiClient.fetch(XMLURL);

                    Log.d("XMLURL (VOD " + category + ")", XMLURL.replace("&user_loggedsession=" + session, ""));

                    try {
                        // Same rule as the missing-file branch: only a response without
                        // "nosession" becomes the new cache and timestamp.
                        if (!response.contains("nosession")) {
                            FileOutputStream fileout = openFileOutput(tempFilename, MODE_PRIVATE);
                            fileout.write(response.getBytes());
                            fileout.close();

                            MovieActivity.setLastCacheTime(MovieActivity.this, "vod", category);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                // A DOMException leaves doc null and vodStoreData empty, which onPostExecute
                // handles like an empty category.
                Document doc = null;
                try {
                    doc = apiClient.parseXml(response);
                } catch (DOMException exception_on_xml) {}

                if (doc != null) {
                    NodeList movieNodeList = doc.getElementsByTagName("movie");

                    // Each movie element becomes one map. Its movie_* child values are stored
                    // under content_* keys, available_res, has_mkv and tag1 keep their names, and
                    // lastpos becomes content_lastpos. These maps go to CategoryAdapter and
                    // ListItemClickListener.
                    for(int i = 0; i < movieNodeList.getLength(); i++) {
                        HashMap<String, String> seriesNode = new HashMap<>();
                        Element movieElement = (Element) movieNodeList.item(i);
                        seriesNode.put("content_type", "movie");
                        seriesNode.put("content_code", apiClient.getElementText(movieElement, "movie_code"));
                        seriesNode.put("content_name_en", apiClient.getElementText(movieElement, "movie_name_en"));
                        seriesNode.put("content_youtubeid", apiClient.getElementText(movieElement, "movie_youtubeid"));
                        seriesNode.put("content_poster", apiClient.getElementText(movieElement, "movie_poster"));

                        seriesNode.put("content_background", apiClient.getElementText(movieElement, "movie_background"));
                        seriesNode.put("content_director", apiClient.getElementText(movieElement, "movie_director"));
                        seriesNode.put("content_actors", apiClient.getElementText(movieElement, "movie_actors"));
                        seriesNode.put("content_year", apiClient.getElementText(movieElement, "movie_year"));
                        seriesNode.put("content_studio", apiClient.getElementText(movieElement, "movie_studio"));
                        seriesNode.put("content_country", apiClient.getElementText(movieElement, "movie_country"));
                        seriesNode.put("content_runtime", apiClient.getElementText(movieElement, "movie_runtime"));
                        seriesNode.put("content_rating", apiClient.getElementText(movieElement, "movie_rating"));
                        seriesNode.put("content_imdbrating", apiClient.getElementText(movieElement, "movie_imdbrating"));
                        seriesNode.put("available_res", apiClient.getElementText(movieElement, "available_res"));
                        seriesNode.put("content_description", apiClient.getElementText(movieElement, "movie_description"));
                        seriesNode.put("content_audio", apiClient.getElementText(movieElement, "movie_audio"));
                        seriesNode.put("content_subtitles", apiClient.getElementText(movieElement, "movie_subtitles"));
                        seriesNode.put("content_lastpos", apiClient.getElementText(movieElement, "lastpos"));
                        seriesNode.put("has_mkv", apiClient.getElementText(movieElement, "has_mkv"));
                        seriesNode.put("tag1", apiClient.getElementText(movieElement, "tag1"));

                        vodStoreData.add(seriesNode);
                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);

                // The first movie's background image becomes the page background. It loads with
                // the background drawable as placeholder, corners rounded to a 50-pixel radius,
                // and disk caching of both the source and the transformed image.
                if(vodStoreData.size() > 0) {
                    String imagePath = vodStoreData.get(0).get("content_background");

                    final RequestBuilder imageRequest = Glide.with(getApplicationContext()).load(imagePath);
                    imageRequest.transition(DrawableTransitionOptions.withCrossFade());
                    ((RequestBuilder) ((RequestBuilder) imageRequest.placeholder(R.drawable.background)).apply(RequestOptions.bitmapTransform(new RoundedCorners(50))).diskCacheStrategy(DiskCacheStrategy.ALL)).into(backgroundImage);

                    movieGrid.setVisibility(View.VISIBLE);

                    CategoryAdapter movieAdapter = new CategoryAdapter(activity, vodStoreData, 2);
                    movieGrid.setAdapter(movieAdapter);
                    // ListItemClickListener receives this task, not the activity, as its first
                    // argument, together with the same list the adapter shows.
                    movieGrid.setOnItemClickListener(new ListItemClickListener(this, vodStoreData, 1));

                    movieGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    loader.setVisibility(View.GONE);

                    Log.d("currentCat", category);
                    Log.d("savedCat", lastCat);

                    // The scroll position is restored only when the loaded category matches the
                    // saved last category. The saved position is then reset to 0, so a later load
                    // starts at the top unless a new position is saved.
                    if(Objects.equals(category, lastCat)) {
                        SharedPreferences getpositionoldsave = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                        scrollPos = getpositionoldsave.getInt("movie_scroll_pos", 0);
                        Log.d("ScrollTo", String.valueOf(scrollPos));
                        movieGrid.setSelection(scrollPos);
                        movieGrid.requestFocus();

                        saveScrollPos(0);
                    }
                } else {
                    loader.setVisibility(View.GONE); // nothing to show in this category
                }
            }
    }



    /**
     * Stores the position under movie_scroll_pos, the key onPostExecute reads back when the last
     * category is loaded again.
     */
    public void saveScrollPos(Integer scrollPos) {
        SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putInt("movie_scroll_pos", scrollPos);
        editor.commit();
    }
}
