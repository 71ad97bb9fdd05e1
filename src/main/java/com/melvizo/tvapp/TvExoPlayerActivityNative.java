/*
 * Runs a full-screen live TV player: it reads saved user settings, starts the channel named in the
 * launching intent, and loads categories in the background while an overlay of category and
 * channel galleries is shown and hidden on a timer. playChannel fetches the channel's details from
 * the server, decrypts the stream address with a key from the native "keys" library and, on
 * success, hands it to startPlayback, which builds an HLS source and a new ExoPlayer; on a failed
 * session or a missing package it leaves the screen instead. Choosing a category saves its
 * position and starts loading that category's channels. Key presses, clicks and the overlay timer
 * all work through the shared overlayVisible, focusOnChannels and hideTimer fields.
 */
package com.melvizo.tvapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultCompositeSequenceableLoaderFactory;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistTracker;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.uflix.appv2.R;

import app.tv.ui.ActionClickListener;
import app.tv.ui.ApiClient;
import app.tv.ui.BackButtonListener;
import app.tv.ui.CategoryClickRunnable;
import app.tv.ui.ClickHandler;
import app.tv.ui.EpgLoadTask;
import app.tv.ui.LogHelper;
import app.tv.ui.LogoutTask3;
import app.tv.ui.PlayerTouchListener;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.support.v7.app.AppCompatActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TvExoPlayerActivityNative extends AppCompatActivity {

    /**
     * Static so CategoryLoadTask can read the language and playChannel the session; both are
     * reloaded from preferences in onCreate.
     */
    public static String languageCode = "th";
    public static String sessionId = "";
    public SimpleExoPlayer player;
    public ProgressBar loader;
    public PlayerView playerView;
    /**
     * Set in onCreate and used as the context for returning to MainActivity when the session
     * fails.
     */
    public static Activity activeActivity = null;
    public ImageView thumbView;
    public TextView dateText;
    public RelativeLayout overlayLayout;
    public ConstraintLayout controlsLayout;
    public LinearLayout bottomLayout;
    public Gallery categoryGallery;
    public Gallery channelGallery;
    public TextView channelNameText;
    public TextView programTitleText;
    public TextView nextProgramText;
    public TextView nextProgramTwoText;
    public CountDownTimer hideTimer;
    public String channelId;
    public String channelUrl = "";
    public String cryptUrl = "";
    public String channelName;
    public String channelIcon;
    public String hasPackage = "0";
    /**
     * Replaced in selectCategory before that category's channels are loaded.
     */
    public ArrayList<HashMap<String, String>> channelList = new ArrayList<>();
    public ArrayList<HashMap<String, String>> categoryList = new ArrayList<>();
    public int tempIndex;
    /**
     * 9999 means no category position has been saved; onCreate reloads it from "lastselcat" and
     * selectCategory overwrites it.
     */
    public Integer lastCategoryIndex = 9999;
    public int categoryPosition;
    public String categoryId = "yyyy";
    /**
     * Stays 0 until the first category selection; after that it always holds a random value from
     * 99 to 9998, so it never returns to 0.
     */
    public int requestToken = 0;
    /**
     * Set when a delayed category load is queued; while true, DPAD_DOWN is swallowed so focus
     * cannot move to the channel gallery.
     */
    public Boolean loadingCategory = false;
    /**
     * When true, CategoryLoadTask clears it and replays the current channel once the categories
     * are loaded.
     */
    public Boolean pendingRefresh = false;
    /**
     * Chooses which gallery gets focus when showOverlay makes the overlay visible.
     */
    public Boolean focusOnChannels = false;
    public Boolean overlayVisible = false;
    public String zapCode = "";
    public Boolean privateEnabled = false;
    public String serverResponse = "";

    /**
     * Supplied by the native "keys" library loaded in the static block; its UTF-8 bytes become the
     * decryption key in playChannel.
     */
    public static native String getNativeKey();

    @Override
    public void attachBaseContext(Context baseContext) {
        // The base context must be attached before this activity can open its own preferences on
        // the next lines.
        super.attachBaseContext(baseContext);

        // Applying the saved language, density and width here, before any resources load, makes
        // every layout and string follow them; the defaults are "th", DENSITY_HIGH and 1280.
        Configuration overrideConfiguration = new Configuration(baseContext.getResources().getConfiguration());
        SharedPreferences sharedPreferences = this.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        Locale appLocale = new Locale(sharedPreferences.getString("languagesaved", "th"));
        overrideConfiguration.densityDpi = sharedPreferences.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        overrideConfiguration.screenWidthDp = sharedPreferences.getInt("screen_width", 1280);
        overrideConfiguration.locale = appLocale;

        this.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        languageCode = sharedPreferences.getString("languagesaved", "th");
        sessionId = sharedPreferences.getString("Session", "");
        this.privateEnabled = sharedPreferences.getBoolean("private_enabled", false);
        sharedPreferences.getBoolean("classichome", false);
        sharedPreferences.getBoolean("extplayer", false);
        sharedPreferences.getString("screen", "phone");
        // Preferences are read first so the static language and session are set before any view or
        // task uses them.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(1);
        getSupportActionBar().hide();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().getDecorView().setSystemUiVisibility(1792);
        this.setContentView(R.layout.activity_tv_exo_player_native);
        this.loader = (ProgressBar) this.findViewById(R.id.loader);
        this.playerView = this.findViewById(R.id.player_view2);
        this.playerView.setOnTouchListener(new PlayerTouchListener(this, 1));
        activeActivity = this;
        this.thumbView = this.findViewById(R.id.chThumb);
        this.dateText = this.findViewById(R.id.txtDateStr);
        SeekBar volumeBar = this.findViewById(R.id.volBar);
        this.overlayLayout = this.findViewById(R.id.tvOverlay);
        this.controlsLayout = this.findViewById(R.id.linearLayout2);
        this.bottomLayout = this.findViewById(R.id.linayout22);
        this.loader = this.findViewById(R.id.loader);
        this.categoryGallery = this.findViewById(R.id.galleryTvCats);
        this.channelGallery = this.findViewById(R.id.galleryTvChannels);
        // The 9999 default marks that no category has been saved yet; CategoryLoadTask checks for
        // it.
        this.lastCategoryIndex = this.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt("lastselcat", 9999);
        this.channelNameText = this.findViewById(R.id.chName);
        this.programTitleText = this.findViewById(R.id.titlenamechannel);
        this.nextProgramText = this.findViewById(R.id.nexttitlenamechannel);
        this.nextProgramTwoText = this.findViewById(R.id.nexttitlenamechannel2);
        ImageButton backButton = this.findViewById(R.id.btnBack);
        backButton.setOnClickListener(new BackButtonListener(this, 5));
        this.overlayLayout.setOnClickListener(new ActionClickListener(this, 4));
        this.playerView.setOnClickListener(new ClickHandler(this, 2));
        // The launching intent must carry these extras; with no extras at all, getExtras() returns
        // null and this line throws.
        this.channelId = this.getIntent().getExtras().getString("LASTCHANNEL");
        this.channelName = this.getIntent().getExtras().getString("LASTCHANNELNAME");
        this.channelIcon = this.getIntent().getExtras().getString("LASTCHANNELICON");
        Log.e("sentdata", this.channelId);
        this.loader.setVisibility(View.VISIBLE);
        // Playback starts before the categories arrive; the two server requests run side by side
        // on the thread pool.
        this.playChannel(this.channelId, this.channelName, this.channelIcon);
        // Emptied before CategoryLoadTask appends to it, so categories from an earlier load are
        // not kept.
        this.categoryList = new ArrayList<>();
        new CategoryLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        // Day and month without leading zeros and a four-digit year; Locale.US keeps the digits
        // Western whatever the saved language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String currentDate = dateFormat.format(calendar.getTime());
        this.dateText.setText(currentDate);
    }

    static {
        // Runs when the class loads, so the native key is available before any playChannel call.
        System.loadLibrary("keys");
    }

    /**
     * Reacts to each category highlighted in the category gallery: it shows the overlay with
     * controls, marks the view and keeps focus on the gallery. The first selection loads that
     * category's channels at once; each later one sets loadingCategory, draws a new token and
     * posts a CategoryClickRunnable with that token and position after 600 ms.
     */
    public class CategorySelectedListener implements Gallery.OnItemSelectedListener {
        public final TvExoPlayerActivityNative owner = TvExoPlayerActivityNative.this;
        public View selectedView = null;

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long n) {
            showOverlay(false);
            view.setSelected(true);
            view.setAlpha(1f);
            if (this.selectedView != null) {
                TextView nameView = this.selectedView.findViewById(R.id.txtCatName);
            }
            final TextView selected = view.findViewById(R.id.txtCatName);
            this.selectedView = view;
            categoryGallery.requestFocus();
            if (requestToken != 0) {
                loadingCategory = true;
                Random random = new Random();
                // nextInt(9900) gives 0 to 9899, so the token ranges from 99 to 9998 and is never
                // 0.
                final int token = random.nextInt(9900) + 99;
                requestToken = token;

                new Handler().postDelayed(new CategoryClickRunnable(this, token, position), 600L);
            } else {
                Random random = new Random();
                requestToken = random.nextInt(9900) + 99;
                // categoryList must already hold an entry at this position, which CategoryLoadTask
                // ensures by filling the list before the listener is attached.
                selectCategory(TvExoPlayerActivityNative.this, categoryList.get(position).get("category_id"));
            }
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Shows the channel's icon and name at once, then fetches and decrypts its stream address in
     * the background and either plays it or leaves the screen. Ids containing "xxx-" are fetched
     * only when privateEnabled is set; otherwise PinActivity is opened and nothing is fetched.
     */
    public final void playChannel(final String channelId, final String channelTitle, String channelIcon) {
        // Glide fades the icon in over a placeholder and keeps it in the disk cache.
        RequestBuilder imageRequest = Glide.with(getApplicationContext()).load(channelIcon);
        imageRequest.transition(DrawableTransitionOptions.withCrossFade());
        imageRequest = (RequestBuilder) imageRequest.placeholder(R.drawable.loadingchannel);
        imageRequest = (RequestBuilder) imageRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
        imageRequest.into(this.thumbView);
        this.channelNameText.setText(channelTitle);
        // Stored so a later replay from CategoryLoadTask uses the same channel.
        this.channelId = channelId;
        this.channelName = channelTitle;
        this.loader.setVisibility(View.VISIBLE);
        
        AsyncTask channelLoadTask = new AsyncTask() {
            public Object doInBackground(Object... objects) {
                ApiClient apiClient = new ApiClient();
                // Kept in a field because onPostExecute compares the raw reply with "session
                // failed".
                serverResponse = apiClient.fetch(getResources().getString(R.string.api_url) + "tv/ch/play_v3/?c=" + channelId + "&user_loggedsession=" + sessionId);
                Log.e("XML", serverResponse);
                Document xmlDoc = null;
                try {
                    xmlDoc = apiClient.parseXml(serverResponse);
                } catch (DOMException e) {
                }
                // If the reply does not parse, cryptUrl, channelUrl and hasPackage keep their
                // earlier values; on a first call hasPackage is still "0", so onPostExecute takes
                // the no-package branch.
                if (xmlDoc != null) {
                    NodeList channelNodes = xmlDoc.getElementsByTagName("channel");

                    // With several channel elements, the values of the last one are the ones that
                    // remain.
                    for (int i = 0; i < channelNodes.getLength(); ++i) {
                        Element channelElement = (Element) channelNodes.item(i);
                        cryptUrl = apiClient.getElementText(channelElement, "crypt_url");
                        zapCode = apiClient.getElementText(channelElement, "zap");
                        Log.e("currzap", zapCode);
                        hasPackage = apiClient.getElementText(channelElement, "has_package");

                        byte[] decoded;
                        // crypt_url is Base64 text whose decoded bytes carry the IV followed by
                        // the ciphertext.
                        decoded = Base64.decode(cryptUrl, Base64.DEFAULT);
                        String key = getNativeKey();
                        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");

                        // The first 8 bytes are the IV, the rest is the encrypted URL
                        byte[] ivBytes = Arrays.copyOfRange(decoded, 0, 8);
                        // Everything after the 8 IV bytes is ciphertext.
                        byte[] encArr = Arrays.copyOfRange(decoded, 8, decoded.length);

                        IvParameterSpec iv = new IvParameterSpec(ivBytes);

                        Cipher cipher = null;
                        try {
                            // Blowfish has an 8-byte block, which matches the 8-byte IV taken
                            // above.
                            cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
                            noSuchAlgorithmException.printStackTrace();
                        } catch (NoSuchPaddingException noSuchPaddingException) {
                            noSuchPaddingException.printStackTrace();
                        }
                        try {
                            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
                        } catch (InvalidKeyException invalidKeyException) {
                            invalidKeyException.printStackTrace();
                        } catch (InvalidAlgorithmParameterException invalidAlgorithmParameterException) {
                            invalidAlgorithmParameterException.printStackTrace();
                        }

                        // Starts empty, so a failed decryption leaves channelUrl as an empty
                        // string.
                        byte[] byteArr = new byte[0];
                        try {
                            byteArr = cipher.doFinal(encArr);
                        } catch (BadPaddingException badPaddingException) {
                            badPaddingException.printStackTrace();
                        } catch (IllegalBlockSizeException illegalBlockSizeException) {
                            illegalBlockSizeException.printStackTrace();
                        }
                        // Decoded with the platform default charset, which is UTF-8 on Android.
                        channelUrl = new String(byteArr);
                    }
                }
                return null;
            }

            public void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Plays only when has_package is not "0" and the server did not report a failed
                // session.
                if (!hasPackage.equals("0") && !serverResponse.equals("session failed")) {
                    Log.e("url_channel", channelUrl);
                    // The old player is released before startPlayback replaces the field, so only
                    // one player keeps the decoder.
                    if (player != null) {
                        player.setPlayWhenReady(true);
                        player.release();
                    }

                    startPlayback(TvExoPlayerActivityNative.this, channelUrl);
                    // Loads the programme guide for the same channel id.
                    new EpgLoadTask(TvExoPlayerActivityNative.this, channelId, new ArrayList()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TvExoPlayerActivityNative.this);
                } else {
                    Activity activityToFinish;
                    // On a failed session: log out, open MainActivity, show a message and close
                    // both this screen and HomeActivity.currentActivity.
                    if (serverResponse.equals("session failed")) {
                        new LogoutTask3(TvExoPlayerActivityNative.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TvExoPlayerActivityNative.this);
                        Intent mainIntent = new Intent(TvExoPlayerActivityNative.activeActivity, MainActivity.class);
                        TvExoPlayerActivityNative.activeActivity.startActivity(mainIntent);
                        Toast.makeText(TvExoPlayerActivityNative.activeActivity, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
                        finish();
                        activityToFinish = HomeActivity.currentActivity;
                    } else {
                        Toast.makeText(getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
                        activityToFinish = TvExoPlayerActivityNative.this;
                    }
                    activityToFinish.finish();
                }
            }
        };
        // Ids without "xxx-" are always fetched; ids with it also need privateEnabled.
        if (!channelId.contains("xxx-")) {
            channelLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TvExoPlayerActivityNative.this);
        } else if (privateEnabled) {
            channelLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TvExoPlayerActivityNative.this);
        } else {
            Intent pinIntent = new Intent(this, PinActivity.class);
            pinIntent.putExtra("from", "tv");
            startActivity(pinIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes a visible overlay; only a second press, with the overlay
        // hidden, leaves the screen.
        if (overlayLayout.getVisibility() != View.INVISIBLE) {
            this.hideTimer.cancel();
            this.hideOverlay();
        } else if (overlayLayout.getVisibility() == View.INVISIBLE) {
            // Failures here, such as a player that was never created, are logged so that finish
            // still runs.
            try {
                this.player.release();
                this.player.setPlayWhenReady(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.finish();
            super.onBackPressed();
        }
    }

    // the stream pauses while the screen is hidden (home, the PIN screen) and goes on when it is back
    @Override
    public void onStop() {
        super.onStop();
        // player stays null until startPlayback runs, so the lifecycle hooks check it first.
        if (this.player != null) {
            this.player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.player != null) {
            this.player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the decoder and network resources whichever path ends the activity.
        if (this.player != null) {
            this.player.release();
        }
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Boolean toChannels;
        Log.d("KeyDown", "" + keyCode);
        // Enter and centre show the overlay with its controls when it is hidden or its bottom row
        // is showing, and the key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (this.overlayLayout.getVisibility() == View.INVISIBLE || this.bottomLayout.getVisibility() != View.INVISIBLE) {
                this.showOverlay(false);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && this.channelGallery.hasFocus() && this.overlayLayout.getVisibility() == View.VISIBLE) {
            toChannels = false;
            this.focusOnChannels = toChannels;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && this.categoryGallery.hasFocus() && this.overlayLayout.getVisibility() == View.VISIBLE) {
            // Down is swallowed while the channel gallery is empty or a category load is pending,
            // so focus stays on categories.
            if (this.channelGallery.getAdapter().getCount() <= 0) {
                return true;
            }
            if (this.loadingCategory) {
                return true;
            }
            toChannels = true;
            this.focusOnChannels = toChannels;
            this.showOverlay(false);
            return super.onKeyDown(keyCode, event);
        } else {
            // Any other key while the overlay is up restarts a 15-second countdown to hide it; the
            // 1-second ticks do nothing.
            if (this.overlayVisible) {
                this.hideTimer.cancel();
                this.hideTimer = new CountDownTimer(15000L, 1000L) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        hideOverlay();
                    }
                }.start();
            }
            return super.onKeyDown(keyCode, event);
        }
        // Only reached from the DPAD_UP branch, where toChannels is false, so the controls become
        // visible.
        this.showOverlay(toChannels);
        return super.onKeyDown(keyCode, event);
    }

    public final void hideOverlay() {
        this.overlayLayout.setVisibility(View.INVISIBLE);
        this.overlayVisible = false;
        // Unlike showOverlay, which sets 1792, this sets a different system UI flag value once the
        // overlay is gone.
        this.getWindow().getDecorView().setSystemUiVisibility(1798);
    }

    /**
     * Shared click handler for the overlay: a visible overlay is hidden with its timer cancelled,
     * otherwise the player is released and the screen closes.
     */
    public static void onOverlayClick(TvExoPlayerActivityNative activity, View view) {
        if (activity.overlayLayout.getVisibility() != View.INVISIBLE) {
            Log.d("Click", "tvOverlayVisible");
            activity.hideTimer.cancel();
            activity.hideOverlay();
        } else if (activity.overlayLayout.getVisibility() == View.INVISIBLE) {
            Log.d("Click", "tvOverlayInvisible");
            activity.player.release();
            activity.player.setPlayWhenReady(false);
            activity.finish();
            // Calls the base back behaviour directly, skipping this class's own onBackPressed.
            activity.superOnBackPressed();
        }
    }

    /**
     * Shows the overlay and restarts its auto-hide timer; true hides the controls and bottom row,
     * false shows them.
     */
    public void showOverlay(Boolean cgVisible) {
        if (cgVisible) {
            this.controlsLayout.setVisibility(View.INVISIBLE);
            this.bottomLayout.setVisibility(View.INVISIBLE);
        } else {
            this.controlsLayout.setVisibility(View.VISIBLE);
            this.bottomLayout.setVisibility(View.VISIBLE);
        }
        // A hidden overlay is shown and focus goes to the gallery named by focusOnChannels; an
        // already visible one only has its running timer cancelled.
        if (!this.overlayVisible) {
            this.overlayLayout.setVisibility(View.VISIBLE);
            View view = this.focusOnChannels ? this.channelGallery : this.categoryGallery;
            view.requestFocus();
        } else {
            this.hideTimer.cancel();
        }

        // Interval and total are both overlayDelayMs, so onTick adds nothing and onFinish hides
        // the overlay once that delay has passed.
        this.hideTimer = new CountDownTimer((long) HomeActivity.overlayDelayMs, (long) HomeActivity.overlayDelayMs) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                hideOverlay();
            }
        }.start();
        this.overlayVisible = true;
        getWindow().getDecorView().setSystemUiVisibility(1792);
    }

    /**
     * Saves the gallery's current position as "lastselcat", which onCreate reads back, and then
     * starts loading the given category's channels.
     */
    public static void selectCategory(TvExoPlayerActivityNative activity, String categoryId) {
        activity.lastCategoryIndex = activity.categoryGallery.getSelectedItemPosition();
        activity.categoryId = categoryId;
        SharedPreferences.Editor editor = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
        editor.putInt("lastselcat", activity.lastCategoryIndex);
        // commit writes synchronously, so the position is stored before the load starts.
        editor.commit();

        // The channel list is replaced before CategoryChannelLoader fills it for the new category.
        activity.channelList = LogHelper.createList(activity.loader, 0);
        new CategoryChannelLoader(activity, categoryId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
    }

    /**
     * Stores the current Unix time in seconds under prefix + "_last_cache_" + suffix; for prefix
     * "tv" and suffix "5" the key is "tv_last_cache_5".
     */
    public static void saveLastCacheTime(TvExoPlayerActivityNative activity, String prefix, String suffix) {
        int nowSeconds = (int) (System.currentTimeMillis() / 1000L);
        SharedPreferences.Editor editor = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
        editor.putInt(prefix + "_last_cache_" + suffix, nowSeconds);
        editor.commit();
    }

    /**
     * Leaves the screen from the back button, releasing the player only if one was created.
     */
    public static void exitOnBackButton(TvExoPlayerActivityNative activity, View view) {
        if (activity.player != null) {
            activity.player.release();
            activity.player.setPlayWhenReady(false);
        }
        activity.finish();
        activity.superOnBackPressed();
    }

    /**
     * For galleries inside the overlay: each selection shows the overlay with controls and
     * highlights the chosen view.
     */
    public class OverlayItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            showOverlay(false);
            view.setSelected(true);
            view.setAlpha(1f);
            if (focusOnChannels) {
            } else {
            }
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Builds an HLS media source for the given address, creates a new player into the activity's
     * field, attaches it to the view and starts playing; the caller must release any earlier
     * player first.
     */
    public static void startPlayback(TvExoPlayerActivityNative activity, String url) {
        String userAgent = Util.getUserAgent(activity, "exo-demo");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(activity, userAgent);
        DefaultHlsDataSourceFactory hlsDataSourceFactory = new DefaultHlsDataSourceFactory(dataSourceFactory);
        DefaultHlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory();
        HlsExtractorFactory extractorFactory = HlsExtractorFactory.DEFAULT;
        DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
        DefaultCompositeSequenceableLoaderFactory loaderFactory = new DefaultCompositeSequenceableLoaderFactory();
        Uri uri = Uri.parse(url);
        HlsPlaylistTracker.Factory playlistTracker = DefaultHlsPlaylistTracker.FACTORY;
        // Chunkless preparation is off, so the player loads media segments to learn the track
        // formats.
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(hlsDataSourceFactory).setExtractorFactory(extractorFactory).setCompositeSequenceableLoaderFactory(loaderFactory).setLoadErrorHandlingPolicy(loadErrorPolicy).setPlaylistParserFactory(playlistParserFactory).setPlaylistTrackerFactory(playlistTracker).setAllowChunklessPreparation(false).createMediaSource(uri);
        // Memory is handed out in 64 KiB pieces, and true trims the allocator when the player
        // resets.
        DefaultAllocator allocator = new DefaultAllocator(true, 1024 * 64);
        // Buffering waits for 10 s of media before starting or resuming and keeps about 60 s; -1
        // leaves the byte target to be computed from the selected tracks, and with time
        // prioritised the durations decide; no back buffer is kept.
        DefaultLoadControl customLoadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(60000, 60000, 10000, 10000).setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(true).setBackBuffer(0, false).createDefaultLoadControl();
        activity.player = ExoPlayerFactory.newSimpleInstance(activity, new DefaultTrackSelector(), customLoadControl);

        activity.playerView.setPlayer(activity.player);
        // FIT letterboxes the video inside the view without cropping.
        activity.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        activity.player.prepare(mediaSource);
        activity.player.setPlayWhenReady(true);
        // The spinner is hidden once preparation has been requested, not when the first frame is
        // shown.
        activity.loader.setVisibility(View.GONE);
    }

    /**
     * Lets the static helpers reach the base back behaviour, which is not visible to them through
     * the override.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
