/*
 * Series detail screen. It fills title, credits, description, year, country, audio and subtitle
 * text from string extras, loads the poster and a rounded background through Glide, and builds the
 * season grid from the seasons extra. Favorite state changes through setFavorite, which calls the
 * API off the main thread and then flips the favorite flag and button label. onCreate also starts
 * a SerieFavoriteTask and a ResumeLoadTask. Settings read before super.onCreate choose the tablet
 * or phone window style. onResume opens ErrorActivity whenever the shared session id is shorter
 * than three characters.
 */
package com.melvizo.tvapp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.ActionClickListener;
import app.tv.ui.ApiClient;
import app.tv.ui.BackButtonListener;
import app.tv.ui.BitmapCache;
import app.tv.ui.FocusHighlightListener;
import app.tv.ui.FocusHighlightListener2;
import app.tv.ui.ListItemClickListener2;
import app.tv.ui.ResumeLoadTask;
import app.tv.ui.SeasonListAdapter;
import app.tv.ui.SerieFavoriteTask;
import app.tv.ui.SerieScrollListener;
import app.tv.ui.ViewFocusListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.request.RequestOptions;

public class SerieDetails extends AppCompatActivity {

    /**
     * Set to the instance in onCreate, so it refers to the most recently created details screen.
     */
    public static Activity currentActivity = null;

    /**
     * Shared by all instances. It is loaded in onCreate and used by setFavorite's request and
     * onResume's session check.
     */
    public static String sessionId = "";

    public String serieCode;
    public String serieName;
    public String posterUrl;
    public String backgroundUrl;
    public String seasonsInfo;
    public String audio;
    public String subtitles;
    public String youtubeId;
    public TextView titleView;
    public ImageView backgroundImage;
    public ImageView thumbImage;
    public ImageView closeButton;
    public ExpandableHeightGridView seasonGrid;
    public ExpandableHeightGridView episodeGrid;
    public TextView directorView;
    public TextView castView;
    public TextView descriptionView;
    public TextView yearView;
    public TextView countryView;
    public TextView audioView;
    public TextView subtitlesView;
    public Button favoriteButton;
    public Button playButton;
    public Button trailerButton;
    /**
     * Starts null. btnFavClick and setFavorite's completion both unbox it, so it must be assigned
     * before the favorite button is used, or a NullPointerException follows.
     */
    public Boolean favorite;

    public Integer seasonsHeaderTop = 0;

    public String selectedSerie;
    public String selectedSeason;
    public String selectedEpisode;

    public NestedScrollView scrollView;
    public String resumeEpisodeId;
    public String resumePosition;
    public Boolean extPlayerEnabled = false;
    public String screenType = "phone";

    /**
     * No Java body. The static block loads the native keys library when the class is initialized,
     * and calling this without that library throws UnsatisfiedLinkError.
     */
    public native static String getNativeKey();

    static {
        System.loadLibrary("keys");
    }

    public void onCreate(Bundle savedInstanceState) {

        // Preferences are read before super.onCreate because the tablet branch needs screenType.
        // The base context is already attached at this point.
        SharedPreferences sharedPref = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        String language = sharedPref.getString("languagesaved","th");
        sessionId  = sharedPref.getString("Session", "");
        this.extPlayerEnabled = sharedPref.getBoolean("extplayer", false);

        this.screenType = sharedPref.getString("screen", "phone");

        super.onCreate(savedInstanceState);

        if (this.screenType.equals("tablet")) {
            this.getSupportActionBar().hide();

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // requireNonNull throws if the theme provides no support action bar. The up arrow
            // enabled here is handled by onOptionsItemSelected.
            Objects.requireNonNull(this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_serie_details);

        currentActivity = this;

        LinearLayout gridLayout = (LinearLayout) findViewById(R.id.gridLayout);
        LinearLayout epLayout = (LinearLayout) findViewById(R.id.EpLayout);
        this.closeButton = (ImageView) findViewById(R.id.close);
        this.playButton = (Button) findViewById(R.id.btnPlay);

        this.thumbImage = (ImageView) findViewById(R.id.imgThumb);
        this.backgroundImage = (ImageView) findViewById(R.id.imgBg);

        this.titleView = (TextView) findViewById(R.id.txtMovieTitle);
        this.directorView = (TextView) findViewById(R.id.txtDirector);
        this.castView = (TextView) findViewById(R.id.txtCast);
        this.yearView = (TextView) findViewById(R.id.txtYear);
        this.countryView = (TextView) findViewById(R.id.txtCountry);
        this.descriptionView = (TextView) findViewById(R.id.txtDesc);
        this.audioView = (TextView) findViewById(R.id.txtAudio);
        this.subtitlesView = (TextView) findViewById(R.id.txtSubs);
        TextView stitle = (TextView) findViewById(R.id.textView7);

        this.favoriteButton = (Button) findViewById(R.id.btnFav);
        this.trailerButton = (Button) findViewById(R.id.btnTrailer);

        this.scrollView = (NestedScrollView) findViewById(R.id.bodyScroll);

        this.seasonsHeaderTop = ((ConstraintLayout)findViewById(R.id.seasonsHeader)).getTop();

        this.screenType.equals("tablet");

        this.seasonGrid = (ExpandableHeightGridView) findViewById(R.id.gridView);
        this.episodeGrid = (ExpandableHeightGridView) findViewById(R.id.EpView);

        this.seasonGrid.setOnFocusChangeListener(new FocusHighlightListener(this, 5));
        this.episodeGrid.setOnFocusChangeListener(new FocusHighlightListener2(this, 4));
        this.closeButton.setOnFocusChangeListener(new ViewFocusListener(this, 4));

        this.favoriteButton.setOnClickListener(new BackButtonListener(this, 3));

        this.playButton.requestFocus();

        // Every value read here falls back to "na". getExtras() must return a bundle, or the first
        // call on extras fails.
        Bundle extras = getIntent().getExtras();
        this.serieCode = extras.getString("serie_code", "na");
        this.serieName = getIntent().getExtras().getString("serie_name", "na");
        this.youtubeId = getIntent().getExtras().getString("serie_youtubeid", "na");
        String director = getIntent().getExtras().getString("serie_director", "na");
        String actors = getIntent().getExtras().getString("serie_actors", "na");
        String year = getIntent().getExtras().getString("serie_year", "na");
        String studio = getIntent().getExtras().getString("serie_studio", "na");
        String rating = getIntent().getExtras().getString("serie_rating", "na");
        this.posterUrl = getIntent().getExtras().getString("serie_poster", "na");
        this.backgroundUrl = getIntent().getExtras().getString("serie_background", "na");
        String imdbrating = getIntent().getExtras().getString("serie_imdbrating", "na");
        String country = getIntent().getExtras().getString("serie_country", "na");
        this.audio = getIntent().getExtras().getString("serie_audio", "na");
        this.subtitles = getIntent().getExtras().getString("serie_subtitles", "na");
        String description = getIntent().getExtras().getString("serie_description", "na");
        String resolution = getIntent().getExtras().getString("available_res", "na");
        this.seasonsInfo = getIntent().getExtras().getString("serie_seasons", "na");
        String tags = getIntent().getExtras().getString("serie_tags", "na");

        final BitmapCache bitmapCache = new BitmapCache();

        Collections.synchronizedMap(new WeakHashMap());

        Handler handler = new Handler();

        File cachePath = null;

        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cachePath = new File( Environment.getExternalStorageDirectory(), "LazyList") ;
        } else {
            cachePath = getCacheDir();
        }

        if(!cachePath.exists()) {
            cachePath.mkdirs();
        }

        ExecutorService executorService = Executors.newFixedThreadPool(5);

        // Integer.MIN_VALUE for both sizes is Glide's SIZE_ORIGINAL, so the poster loads at its
        // source size. DiskCacheStrategy.ALL keeps both source and transformed copies on disk.
        Glide.with(getApplicationContext()).load(this.posterUrl).placeholder(R.drawable.placeholder).override(Integer.MIN_VALUE, Integer.MIN_VALUE).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.thumbImage);

        Log.e("background", this.backgroundUrl);

        // The background load is skipped for "na" in any case or for an empty URL.
        // RoundedCorners(50) rounds the corners by 50 pixels.
        if((!this.backgroundUrl.equalsIgnoreCase("na")) && (!this.backgroundUrl.equals(""))) {
            Glide.with(getApplicationContext()).load(this.backgroundUrl).placeholder(R.drawable.background).apply(RequestOptions.bitmapTransform(new RoundedCorners(50))).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.backgroundImage);
        }

        this.titleView.setText(this.serieName);
        this.directorView.setText(director);
        this.castView.setText(actors);
        this.descriptionView.setText(description);
        this.yearView.setText(year);
        this.countryView.setText(country);
        this.audioView.setText(this.audio);
        this.subtitlesView.setText(this.subtitles);

        // Runs on the thread pool, so it does not queue behind serial AsyncTasks. It receives this
        // activity and a one-element string array.
        new SerieFavoriteTask(this, new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        // Any case of "NA", including the default "na", hides the trailer button. Otherwise its
        // click goes to an ActionClickListener.
        if(this.youtubeId.equalsIgnoreCase("NA")) {
            this.trailerButton.setVisibility(View.GONE);
        } else {
            this.trailerButton.setOnClickListener(new ActionClickListener(this, 2));
        }

        ArrayList<HashMap<String,String> > menuItems = new ArrayList();
        String[] tmpseasoninfo;
        String[] seasonseps;
        int allseasons;
        int i;

        // Either '@'-separated "number;title;poster" entries or a plain season count
        if(this.seasonsInfo.contains(";")) {
            Log.e("season_full", this.seasonsInfo);

            // Example: "1;Part One;a.jpg@2;Part Two;b.jpg" splits into two entries, each giving a
            // map with serie_code, season_number "1" or "2", its title and its poster. Each entry
            // needs at least three ';' fields, or indexing throws ArrayIndexOutOfBoundsException.
            tmpseasoninfo = this.seasonsInfo.split("@");
            allseasons = tmpseasoninfo.length;

            for(i = 0; i < allseasons; ++i) {
                Log.e("season_info", String.valueOf(tmpseasoninfo[i]));

                seasonseps = String.valueOf(tmpseasoninfo[i]).split(";");
                HashMap<String, String> map = new HashMap();

                map.put("serie_code", this.serieCode);
                map.put("season_number", seasonseps[0]);
                map.put("season_title", seasonseps[1]);
                map.put("season_poster", seasonseps[2]);

                menuItems.add(map);
            }
        } else {
            // A value without ';' must be a decimal count, or parseInt throws
            // NumberFormatException. Example: "3" gives seasons 1 to 3 titled "Season 1" to
            // "Season 3", each using the series poster.
            allseasons = Integer.parseInt(this.seasonsInfo);

            for(i = 1; i <= allseasons; ++i) {
                HashMap<String, String> map = new HashMap();

                map.put("serie_code", this.serieCode);
                map.put("season_poster", this.posterUrl);
                map.put("season_number", String.valueOf(i));
                map.put("season_title", "Season " + i);

                menuItems.add(map);
            }
        }

        // allseasons is the entry count in the ';' branch and the parsed number otherwise, so in
        // both cases it equals the number of grid items.
        Log.e("season_count", String.valueOf(allseasons));

        SeasonListAdapter adapter = new SeasonListAdapter(getApplicationContext(), menuItems);

        this.seasonGrid.setAdapter(adapter);
        // The click listener gets the same menuItems list the adapter shows, so grid positions
        // line up with the maps built above.
        this.seasonGrid.setOnItemClickListener(new ListItemClickListener2(this, menuItems, 2));
        this.seasonGrid.setOnItemSelectedListener(new SerieScrollListener(this));

        this.seasonGrid.setExpanded(true);

        ArrayList episodeItems = new ArrayList();
        // execute() uses AsyncTask's default serial executor, unlike the favorite task above. The
        // task receives a fresh empty list.
        new ResumeLoadTask(this, episodeItems).execute();

    }

    /**
     * Same override as the other screens: saved locale, density and width applied before resources
     * are used.
     */
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences sharedPref = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(sharedPref.getString("languagesaved","th"));
        override.densityDpi = sharedPref.getInt("screen_scale",DisplayMetrics.DENSITY_HIGH);
        override.screenWidthDp = sharedPref.getInt("screen_width",1280);
        override.locale = locale;
        applyOverrideConfiguration(override);
    }

    /**
     * Home is the up arrow enabled on phones. It finishes the screen and consumes the event.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends "rem" when the series is currently a favorite and "add" otherwise. The flag itself
     * changes only when setFavorite's request completes.
     */
    public void btnFavClick(View v) {
        String favtask = "";

        if(this.favorite) {
            favtask = "rem";
        } else {
            favtask = "add";
        }

        this.setFavorite(favtask);
    }

    public void btnTrailerClick(View v) {
        Intent trailerIntent = new Intent(this, TrailerActivity.class);

        trailerIntent.putExtra("movie_youtubeid", this.youtubeId);

        this.startActivity(trailerIntent);
    }

    /**
     * The request runs in doInBackground off the main thread. onPostExecute then runs on the main
     * thread, toggles favorite and the button label, and zeroes series_last_cache_fav. Example:
     * favorite true sends mode "rem", after which favorite becomes false and the label becomes
     * addfav.
     */
    public final void setFavorite(String fav_mode) {

        (new AsyncTask() {
            public Object doInBackground(Object[] params) {
                new ApiClient().fetch(SerieDetails.this.getResources().getString(R.string.api_url) + "user/fav/set/serie/?serie_code=" + SerieDetails.this.serieCode + "&mode=" + fav_mode + "&user_loggedsession=" + SerieDetails.sessionId);

                return null;
            }

            public void onPostExecute(Object result) {
                super.onPostExecute(result);

                if(SerieDetails.this.favorite) {
                    SerieDetails.this.favorite = false;
                    SerieDetails.this.favoriteButton.setText(SerieDetails.this.getResources().getString(R.string.addfav));
                } else {
                    SerieDetails.this.favorite = true;
                    SerieDetails.this.favoriteButton.setText(SerieDetails.this.getResources().getString(R.string.remfav));
                }

                SharedPreferences sharedPref = SerieDetails.this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();

                editor.putInt("series_last_cache_fav", 0);
                editor.commit();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{ this });

    }

    /**
     * Runs on every resume, including the first after onCreate. A session shorter than three
     * characters, such as the empty default, starts ErrorActivity in a new task without finishing
     * this screen.
     */
    public void onResume() {
        super.onResume();

        if(sessionId.length() < 3) {
            Intent loginIntent = new Intent(this, ErrorActivity.class);

            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(loginIntent);
        }

    }
}
