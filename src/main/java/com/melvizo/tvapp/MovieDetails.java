/*
 * Shows one movie's details taken from the intent extras: poster, background, title, credits,
 * year, country, runtime, audio and subtitles, with play, favourite and trailer buttons handled by
 * listener classes. onCreate reads the session and screen settings, fills the views, and starts a
 * favourite-status task and a last-position task in parallel. When a launched activity returns a
 * result with data, its position extra is passed to MovieProgressTask. onResume sends the user to
 * ErrorActivity whenever the stored session is shorter than three characters.
 */
package com.melvizo.tvapp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.ActionClickListener;
import app.tv.ui.BackButtonListener;
import app.tv.ui.ClickHandler;
import app.tv.ui.LastPositionTask;
import app.tv.ui.MovieFavoriteTask;
import app.tv.ui.MovieProgressTask;

import java.util.Locale;
import java.util.Objects;

import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class MovieDetails extends AppCompatActivity {
    static {
        // Runs once when the class is first initialized; getNativeKey depends on this library, and
        // if it cannot be loaded an UnsatisfiedLinkError stops class initialization.
        System.loadLibrary("keys");
    }

    public static native String getNativeKey();

    public ImageView thumbImage, backgroundImage;
    public TextView titleView, directorView, castView, descriptionView, audioView, subtitlesView, yearView, countryView, runtimeView;
    public Button playButton, favButton, trailerButton;

    /**
     * Static, so onResume checks the value read by the latest onCreate.
     */
    public static String session = "";

    public String movieCode, movieName, lastPosition, youtubeId, audio, subtitles;

    public Boolean favorite, extPlayerEnabled = false;

    /**
     * Set in onCreate to the most recently created details screen.
     */
    public static Activity instance = null;

    public String screen = "phone";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return; // the player gave no position: keep the saved one
        }
        // requestCode and resultCode are not checked, so any returned result that carries data is
        // saved; a missing position extra is sent as "0".
        String latestPosition = String.valueOf(data.getIntExtra("position", 0));
        new MovieProgressTask(this, latestPosition).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Settings are read before super.onCreate and the window setup, so the tablet or phone
        // branch below can use them.
        SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        userInfo.getString("languagesaved","th");
        session = userInfo.getString("Session", "");
        extPlayerEnabled = userInfo.getBoolean("extplayer", false);
        screen = userInfo.getString("screen", "phone");

        super.onCreate(savedInstanceState);

        // Tablet mode hides the action bar and goes fullscreen; phone mode shows the up arrow,
        // which onOptionsItemSelected handles, and locks to portrait.
        if(screen.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_movie_details);

        instance = this;

        thumbImage = (ImageView) findViewById(R.id.imgThumb);
        backgroundImage = (ImageView) findViewById(R.id.imgBg);

        titleView = (TextView) findViewById(R.id.txtMovieTitle);
        directorView = (TextView) findViewById(R.id.txtDirector);
        castView = (TextView) findViewById(R.id.txtCast);
        descriptionView = (TextView) findViewById(R.id.txtDesc);
        audioView = (TextView) findViewById(R.id.txtAudio);
        subtitlesView = (TextView) findViewById(R.id.txtSubs);
        yearView = (TextView) findViewById(R.id.txtYear);
        countryView = (TextView) findViewById(R.id.txtCountry);
        runtimeView = (TextView) findViewById(R.id.txtRuntime);
        playButton = (Button) findViewById(R.id.btnPlay);
        favButton = (Button) findViewById(R.id.btnFav);
        trailerButton = (Button) findViewById(R.id.btnTrailer);

        // Both listeners receive this activity, whose public fields such as movieCode, movieName,
        // youtubeId and favorite they can read.
        playButton.setOnClickListener(new ClickHandler(this, 1));
        favButton.setOnClickListener(new BackButtonListener(this, 2));

        playButton.requestFocus();

        // Any missing extra falls back to the lowercase string "na".
        movieCode = getIntent().getExtras().getString("movie_code", "na");
        movieName = getIntent().getExtras().getString("movie_name_en", "na");
        youtubeId = getIntent().getExtras().getString("movie_youtubeid", "na");
        String director = getIntent().getExtras().getString("movie_director", "na");
        String actors = getIntent().getExtras().getString("movie_actors", "na");
        String year = getIntent().getExtras().getString("movie_year", "na");
        getIntent().getExtras().getString("movie_studio", "na");
        String country = getIntent().getExtras().getString("movie_country", "na");
        String runtime = getIntent().getExtras().getString("movie_runtime", "na");
        String poster = getIntent().getExtras().getString("movie_poster", "na");
        String background = getIntent().getExtras().getString("movie_background", "na");
        getIntent().getExtras().getString("movie_rating", "na");
        getIntent().getExtras().getString("movie_imdbrating", "na");
        getIntent().getExtras().getString("available_res", "na");
        String description = getIntent().getExtras().getString("movie_description", "na");
        audio = getIntent().getExtras().getString("movie_audio", "na");
        getIntent().getExtras().getString("movie_audio_id", "na");
        subtitles = getIntent().getExtras().getString("movie_subtitles", "na");

        // The comparison is case-sensitive, so only "NA" hides the trailer button; any other id,
        // including the "na" default, gets an ActionClickListener.
        if(youtubeId.equals("NA")) {
            trailerButton.setVisibility(View.GONE);
        } else {
            trailerButton.setOnClickListener(new ActionClickListener(this, 0));
        }

        // Integer.MIN_VALUE equals Glide's Target.SIZE_ORIGINAL, so the poster loads at its full
        // source size instead of the view size.
        Glide.with(getApplicationContext())
                .load(poster)
                .placeholder(R.drawable.placeholder)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(thumbImage);

        // The background is loaded only when the extra is not exactly "NA", with corners rounded
        // to a 50-pixel radius.
        if(!background.equals("NA")) {
            Glide.with(getApplicationContext())
                    .load(background)
                    .placeholder(R.drawable.background)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(50)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(backgroundImage);
        }

        titleView.setText(movieName);
        directorView.setText(director);
        castView.setText(actors);
        descriptionView.setText(description);

        yearView.setText(year);
        countryView.setText(country);
        // The runtime is shown as given plus a suffix, so "95" is displayed as "95 mins".
        runtimeView.setText(runtime + " mins");
        audioView.setText(audio);
        subtitlesView.setText(subtitles);

        // THREAD_POOL_EXECUTOR lets the two tasks run at the same time instead of queueing one
        // behind the other; each task gets its own one-slot string array.
        new MovieFavoriteTask(this, new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        new LastPositionTask(this, new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());

        // Preferences are read only after super.attachBaseContext, because before that call there
        // is no base context to read them from; the defaults are "th", DENSITY_HIGH and 1280 dp.
        SharedPreferences userInfo = getSharedPreferences("ihdfiveUserInfo", android.content.Context.MODE_PRIVATE);
        Locale locale = new Locale(userInfo.getString("languagesaved", "th"));

        override.densityDpi = userInfo.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        override.screenWidthDp = userInfo.getInt("screen_width", 1280);
        override.locale = locale;

        applyOverrideConfiguration(override);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow, which is enabled only in phone mode; finish closes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The empty default has length 0, so with no saved session ErrorActivity always opens; it
        // is started with FLAG_ACTIVITY_NEW_TASK, and this screen is not finished.
        if(session.length() < 3) {
            Intent goToNextActivity = new Intent(this, ErrorActivity.class);
            goToNextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToNextActivity);
        }
    }
}
