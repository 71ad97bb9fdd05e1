/*
 * Plays one movie or series episode full screen with ExoPlayer. loadVideoData runs a background
 * request to the play endpoint chosen by the Intent's TYPE extra and copies the XML answer into
 * the activity's fields. Its onPostExecute then decrypts the stream link, fills the audio,
 * subtitle and quality lists and calls startPlayback. startPlayback builds an HLS source and
 * starts a Timer that runs PlaybackPositionTask every minute. The overlay is shown by showControls
 * or showOverlay and hidden by CountTimer, a 10-second countdown that is rebuilt on most key
 * presses and list selections. UiVisible records whether the overlay is up. Moving to the next or
 * previous episode asks a check endpoint first; on "yes" it releases the player and runs
 * loadVideoData again with the new episodeid.
 */
package com.melvizo.tvapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.uflix.appv2.R;

import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

import app.tv.ui.FocusHighlightListener;
import app.tv.ui.ApiClient;
import app.tv.ui.ItemClickListener;
import app.tv.ui.ListItemClickListener;
import app.tv.ui.ListItemClickListener2;
import app.tv.ui.LogoutTask7;
import app.tv.ui.PlaybackPositionTask;
import app.tv.ui.PlayerControlsClickListener;
import app.tv.ui.PlayerStateListener;
import app.tv.ui.PlayerTouchListener2;
import app.tv.ui.ResumeClickListener;
import app.tv.ui.VodPlayerClickListener;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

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

import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;

import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultCompositeSequenceableLoaderFactory;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistTracker;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

public class VodPlayer2 extends AppCompatActivity {
    /**
     * Null until startPlayback creates the player, and null again after releasePlayer, so the back
     * handlers test it before reading a position.
     */
    public ExoPlayer exoPlayer;
    /**
     * Runs PlaybackPositionTask once a minute while a video plays. It is cancelled before a new
     * playback, before an episode switch and on exit, so only one reporting timer is active.
     */
    public Timer timer;
    /**
     * Read from preferences in onCreate. It is appended as user_loggedsession to every play and
     * listener URL; it is static, so any instance sees the last value read.
     */
    public static String SessionId = "";
    public PlayerView player;
    /**
     * Text of the crypt_url element: base64 of an 8-byte IV followed by ciphertext, as decoded in
     * onPostExecute.
     */
    public String cxlink = "";
    public ListView listquality;
    /**
     * Comma-separated resolutions from the res element. Each entry becomes one row of listquality
     * and one code handed to its click listener.
     */
    public String res = "";
    public String resselected = "";
    /**
     * The countdown that hides the overlay. startHideTimer replaces the field without stopping the
     * old instance, and a replaced countdown still runs its onFinish and hides the overlay. That
     * is why most callers cancel it first.
     */
    public CountDownTimer CountTimer;
    public LinearLayout alayout;
    public ListView listsubs,listaudio;

    public Button txtQuality,txtAudio,txtScreenScale;
    /**
     * Comma-separated audio codes. Their count decides whether the audio button is shown, and the
     * split array goes to listaudio's click listener.
     */
    public String audiocodes="";
    /**
     * Comma-separated audio names shown as rows in listaudio. The rows come from this list while
     * the listener gets codes from audiocodes, so row i matches code i only if the server sends
     * both lists in the same order.
     */
    public String audiofull="";
    public String audioselected="";
    /**
     * Comma-separated subtitle names. Rows of listsubs and the array given to its click listener
     * are both split from this string.
     */
    public String subsavailable = "";
    public String subsselected = "";
    /**
     * Last saved position in milliseconds, as a string. onPostExecute parses it and uses it only
     * when resumepos is still 0.
     */
    public String lastpos = "";
    public String movietitle = "";
    public TextView txtTitle;
    public String hasPackage="";
    public TextView txtSubs;
    public ImageButton btnPlay,btnPause;
    /**
     * These three values go into the play URL as vod_sound, res and subs on every request; the vip
     * request sends no subs value.
     */
    public String soundpref="pref";
    public String subspref="auto";
    public String respref="pref";
    public RelativeLayout overlay;
    public DefaultTimeBar progressBar;
    /**
     * Milliseconds to seek to after prepare. 0 means take the server's lastpos. The episode checks
     * set it to 1, so a new episode seeks to 1 ms and the server position is ignored.
     */
    public Integer resumepos = 0;
    /**
     * True while the overlay is up. showControls and showOverlay cancel CountTimer only when this
     * is true; it is set only after startHideTimer has run, so CountTimer is non-null whenever
     * this is true.
     */
    public Boolean UiVisible = false;
    public ProgressBar BufferBar;
    public int gcounter=0;
    public ImageButton btnPrev,btnRew,btnFf,btnNext;
    /**
     * Both stay "auto" for vod. For every other TYPE, onCreate replaces them with the EPISODE and
     * EPISODE_ID extras. episode is parsed as an int when moving between episodes, and episodeid
     * is sent as vod_content_id for series.
     */
    public String episode = "auto";
    public String episodeid = "auto";

    /**
     * Forces the saved language, density and screen width onto this activity's resources before it
     * is created. The defaults are "th", DENSITY_HIGH and 1280 dp when nothing is saved.
     */
    @Override
    public void attachBaseContext(Context base){
        // Must come first: getSharedPreferences goes through the base context that this call
        // attaches.
        super.attachBaseContext(base);
        Configuration conf = new Configuration(base.getResources().getConfiguration());
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        String languagesaved = prefs.getString("languagesaved","th");
        Locale locale = new Locale(languagesaved);
        conf.densityDpi = prefs.getInt("screen_scale",DisplayMetrics.DENSITY_HIGH);
        conf.screenWidthDp = prefs.getInt("screen_width",1280);
        conf.locale = locale;
        // Replaces the configuration the activity would get from the device, so layouts are
        // measured with the stored density and width.
        applyOverrideConfiguration(conf);
    }

    /**
     * Set by the first error handler that shows a toast and calls finish; later handlers in the
     * same load then stay quiet. Nothing in this class sets it back to false, so it holds for the
     * rest of the activity's life.
     */
    public boolean errmsg = false;


    static {
        // Loads the native library named "keys" when the class is first used, before getNativeKey
        // can be called; without it the native call throws UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }

    /**
     * Implemented in the native library. Its UTF-8 bytes become the decryption key in
     * onPostExecute.
     */
    public native static String getNativeKey();

    /**
     * Sets up the full-screen window, binds views and listeners, applies the TYPE rules for which
     * controls appear, then starts the first data load. getStringExtra("TYPE") is dereferenced
     * several times, so the Intent must carry TYPE.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        prefs.getString("languagesaved","th");
        // Empty when no session is stored; it is then sent as an empty user_loggedsession.
        SessionId = prefs.getString("Session","");
        prefs.getBoolean("private_enabled",false);
        prefs.getBoolean("classichome",false);
        prefs.getBoolean("extplayer",false);
        super.onCreate(savedInstanceState);
        MelviZo iptv = ((MelviZo)getApplication());

        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Lets content lay out behind the system bars while the bars stay visible. hideControls
        // and the hide timer later add HIDE_NAVIGATION and FULLSCREEN to actually hide them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

       setContentView(R.layout.activity_vod_player2);
        // Lifts every thread-policy check for the main thread, so disk or network work done there
        // no longer triggers StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The exo_ ids are ExoPlayer's own controller view ids, so PlayerView's controller wires
        // play, pause, rewind, fast-forward and the time bar by itself.
        progressBar = findViewById(R.id.exo_progress);
        player = findViewById(R.id.videoView);
        listaudio = findViewById(R.id.listAudio);
        listsubs = findViewById(R.id.listSubs);
        listquality = findViewById(R.id.listQuality);
        txtQuality = findViewById(R.id.menuQuality);
        txtAudio = findViewById(R.id.menuAudio);
        txtSubs = findViewById(R.id.menuSubs);
        txtScreenScale = findViewById(R.id.menuAspect);
        txtTitle = findViewById(R.id.videoTitle);
        BufferBar = findViewById(R.id.bufferLoader);
        alayout = findViewById(R.id.alayout);
        overlay = findViewById(R.id.overlay);
        btnPrev = findViewById(R.id.btnPrevious);
        btnRew = findViewById(R.id.exo_rew);
        btnPlay = findViewById(R.id.exo_play);
        btnPause = findViewById(R.id.exo_pause);
        btnFf = findViewById(R.id.exo_ffwd);
        btnNext = findViewById(R.id.btnNext);

        final ImageButton btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new VodPlayerClickListener(this, 0));
        txtAudio.setOnClickListener(new PlayerControlsClickListener(this, 0));
        txtQuality.setOnClickListener(new ResumeClickListener(this, 6));
        txtScreenScale.setOnClickListener(new VodPlayerClickListener(this, 1));
        overlay.setOnClickListener(new PlayerControlsClickListener(this, 1));
        // tvr content hides alayout; every other type shows it.
        if (getIntent().getStringExtra("TYPE").equals("tvr")) {
            alayout.setVisibility(View.GONE);
        } else {
            alayout.setVisibility(View.VISIBLE);
        }

        // Only the presence of ISRERUN matters; any value hides alayout and overrides the choice
        // above.
        if (getIntent().getStringExtra("ISRERUN") != null) {
            alayout.setVisibility(View.GONE);
        }

        progressBar.setOnFocusChangeListener(new FocusHighlightListener(this, 6));
        // Moving the selection in any of the three lists restarts the hide countdown, so the
        // overlay stays up while the user browses. This relies on CountTimer already existing;
        // showControls in onCreate creates it.
        listquality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int id_pos, long l) {
                CountTimer.cancel();
                startHideTimer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        listaudio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int id_pos, long l) {
                CountTimer.cancel();
                startHideTimer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        listsubs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int id_pos, long l) {
                CountTimer.cancel();
                startHideTimer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The buffer spinner is made visible before any data arrives.
        BufferBar.setVisibility(View.VISIBLE);

        player.setOnTouchListener(new PlayerTouchListener2(this, 1));

        // Previous and next episode buttons make sense only for episodic content, so vod hides
        // them.
        if (getIntent().getStringExtra("TYPE").equals("vod")) {
            btnPrev.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        } else {
            btnPrev.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
        }

        // Runs before loading, so the overlay and the first hide countdown exist from the start
        // and CountTimer is never null afterwards.
        showControls();
        if (!getIntent().getStringExtra("TYPE").equals("vod")) {
            episode = getIntent().getStringExtra("EPISODE");
            episodeid = getIntent().getStringExtra("EPISODE_ID");
        }

        // The network request runs off the main thread; playback starts later from onPostExecute.
        loadVideoData();
    }

    /**
     * Moves back one episode for serie or series content. Episode "3" asks the server about "2",
     * and nothing is asked when already on "1". The position-reporting timer is cancelled before
     * the check.
     */
    public void btnPrevClick(View v) { /*  OnClick listener  */
        showOverlay();
        if ((timer != null)) {
            timer.cancel();
        }
        if (getIntent().getStringExtra("TYPE").equals("serie") || getIntent().getStringExtra("TYPE").equals("series")) {
            if (!episode.equals("1")) {
                int prevEpisode = Integer.valueOf(episode) - 1;
                checkPrevEpisode(String.valueOf(prevEpisode));
            }
        }
    }

    /**
     * Shows the overlay and hands the switch to playNextEpisode, which the PlayerStateListener can
     * also reach.
     */
    public void btnNextClick(View v) { /*  OnClick listener  */
        showOverlay();
        playNextEpisode();
    }

    /**
     * Seeks 30000 ms (30 s) back from the current position; e.g. at 95000 ms it seeks to 65000 ms.
     */
    public void btnFrClick (View v) { /*  OnClick listener  */
        showOverlay();
        long rewindPosition = exoPlayer.getCurrentPosition() - 30000;
        ((BasePlayer) exoPlayer).seekTo(rewindPosition);
    }

    /**
     * Seeks 30000 ms forward; e.g. 65000 ms becomes 95000 ms.
     */
    public void btnFfClick (View v) { /*  OnClick listener  */
        showOverlay();
        long forwardPosition = exoPlayer.getCurrentPosition() + 30000;
        ((BasePlayer) exoPlayer).seekTo(forwardPosition);
    }

    /**
     * Toggles the subtitle list. Opening it closes the audio and quality lists, focuses the first
     * row and stops the hide countdown so the list stays open while the user chooses. Closing it
     * restarts the countdown.
     */
    public void txtSubClick(View v) { /*  OnClick listener  */
        if (listsubs.getVisibility()==View.VISIBLE) {
            listsubs.setVisibility(View.GONE);
            startHideTimer();
        } else {
            listaudio.setVisibility(View.GONE);
            listquality.setVisibility(View.GONE);
            listsubs.setVisibility(View.VISIBLE);
            listsubs.setSelection(0);
            listsubs.requestFocus();
            if (CountTimer != null) {
                CountTimer.cancel();
            }
        }
    }

    /**
     * Asks the server whether episode+1 exists for serie or series content, e.g. "4" leads to a
     * check of "5". The reporting timer is cancelled first so no position is sent for the episode
     * being left.
     */
    public void playNextEpisode () {
        if ((timer != null)) {
            timer.cancel();
        }
        if (getIntent().getStringExtra("TYPE").equals("serie") || getIntent().getStringExtra("TYPE").equals("series")) {
            int nexte = Integer.valueOf(episode)+1;
            checkNextEpisode(String.valueOf(nexte));
        }
    }


    /**
     * A fresh task is built on each call because an AsyncTask instance can run only once.
     * execute() uses the shared serial executor, so this queues behind any other task started that
     * way.
     */
    public final void loadVideoData() {
        MyAsyncTask myAsyncTask = new MyAsyncTask();
        myAsyncTask.execute();
    }

        @SuppressLint("StaticFieldLeak")
        public class MyAsyncTask extends AsyncTask<Void, Void, String> {
            public final VodPlayer2 player = VodPlayer2.this;

            String urlx = "";

            @Override
            protected String doInBackground(Void... voids) {

                // TYPE picks the endpoint parameters. CODE is the content id for movies and vip,
                // while series send episodeid instead.
                String type = getIntent().getStringExtra("TYPE");
                String IMDB = getIntent().getStringExtra("CODE");

                // Only serie, series, vod and vip build a URL; any other TYPE leaves urlx as
                // initialised.
                switch (type) {
                    case "serie":
                    case "series":
                        urlx = getResources().getString(R.string.api_url) + "vod/play/?user_loggedsession=" + SessionId + "&vod_type=series&vod_content_id=" + episodeid+"&vod_sound="+soundpref+"&res="+respref+"&subs="+subspref;
                        break;
                    case "vod":
                        urlx = getResources().getString(R.string.api_url) +"vod/play/?user_loggedsession=" + SessionId + "&vod_type=" + "movie" + "&vod_content_id=" + IMDB + "&vod_sound="+soundpref+"&res="+respref+"&subs="+subspref;
                        break;
                    case "vip":
                        urlx = getResources().getString(R.string.api_url) +"vod/play/?user_loggedsession=" + SessionId + "&vod_type=" + "xxx" + "&vod_content_id=" + IMDB + "&vod_sound="+soundpref+"&res="+respref;
                        break;
                }
                // Runs on the task's worker thread, so the blocking fetch stays off the UI thread.
                ApiClient client = new ApiClient();
                String response  = client.fetch(urlx);
                Log.e("XML",response);
                Document doc = null;
                try {
                    doc = client.parseXml(response);
                } catch (DOMException e) {
                    // a malformed response leaves doc null
                }
                // If the response does not parse, every field keeps its previous value. On a first
                // load that is the initial value; after an episode switch it is whatever the
                // earlier load set.
                if (doc != null) {
                    NodeList pack = doc.getElementsByTagName("user");
                    // With several user elements, the last one's has_package wins.
                    for (int i = 0; i < pack.getLength(); i++) {
                        Element pk = (Element) pack.item(i);
                        hasPackage = client.getElementText(pk, "has_package");
                        client.getElementText(pk, "ip");
                    }

                    NodeList items = doc.getElementsByTagName("movie");
                    // Each movie element overwrites the same fields, so with two entries only the
                    // second is used.
                    for (int i = 0; i < items.getLength(); i++) {
                        Element item = (Element) items.item(i);
                        movietitle = client.getElementText(item, "title");
                        lastpos = client.getElementText(item, "lastpos");
                        cxlink = client.getElementText(item, "crypt_url");
                        res = client.getElementText(item, "res");
                        resselected = client.getElementText(item, "res_selected");
                        audiocodes =  client.getElementText(item, "audio");
                        audiofull =  client.getElementText(item, "audio_full");
                        audioselected = client.getElementText(item, "audio_selected");
                        subsavailable =  client.getElementText(item, "subs_available");
                        subsselected =  client.getElementText(item, "subs_selected");
                    }
                }
                return null;
            }

            /**
             * Runs on the main thread once doInBackground returns. Each step catches
             * IllegalStateException, shows one toast via errmsg and finishes. The outer catch
             * treats any IllegalStateException that escapes as a failed session and logs the user
             * out.
             */
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    // A has_package value of "0" ends the activity before any player is built, so
                    // nothing needs releasing.
                    if (hasPackage.equals("0")) {
                        Toast.makeText(getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    // The link may arrive XML-escaped or still wrapped in CDATA markers, so those
                    // are stripped before base64 decoding. The first 8 decoded bytes are the CBC
                    // IV, which matches Blowfish's 8-byte block, and the rest is the ciphertext.
                    String finalurl = "";
                    try {
                        // link = base64(8-byte IV followed by the Blowfish/CBC ciphertext)
                        String inlink = cxlink;
                        Log.d("crypt_link",inlink);
                        finalurl = inlink.replace("&amp;","&");
                        finalurl = finalurl.replace("<![CDATA[","");
                        finalurl = finalurl.replace("]]>","");
                        byte[] messageByteArray = Base64.decode(finalurl,Base64.DEFAULT);
                        String getkey = getNativeKey();
                        SecretKeySpec skeySpec = new SecretKeySpec(getkey.getBytes(StandardCharsets.UTF_8), "AES");
                        byte[] iiv = Arrays.copyOfRange(messageByteArray,0,8);
                        byte[] link = Arrays.copyOfRange(messageByteArray,8,messageByteArray.length);
                        IvParameterSpec ivParameterSpec = new IvParameterSpec(iiv);
                        Cipher cipher = null;
                        try {
                            cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (NoSuchPaddingException e) {
                            e.printStackTrace();
                        }
                        try {
                            // If init fails, the exception is only printed; the cipher is then
                            // uninitialised and doFinal throws IllegalStateException, which the
                            // catch below turns into the link error toast.
                            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
                        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                            e.printStackTrace();
                        }
                        byte[] fl = new byte[0];
                        try {
                            fl = cipher.doFinal(link);
                        } catch (BadPaddingException e) {
                            e.printStackTrace();
                        } catch (IllegalBlockSizeException e) {
                            e.printStackTrace();
                        }
                        // The decrypted bytes become the manifest URL passed to startPlayback,
                        // using the platform default charset (UTF-8 on Android).
                        finalurl = new String(fl);
                    }catch (IllegalStateException e) {
                        if (!errmsg) {
                            Toast.makeText(getApplicationContext(), "Video link Error", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        errmsg = true;
                    }
                    try {
                        // A single code such as "en" hides the audio button; "en,th" keeps it.
                        if (!audiocodes.contains(",")) {
                            txtAudio.setVisibility(View.GONE);
                        }
                    } catch (IllegalStateException e) {
                        if (!errmsg) {
                            Toast.makeText(getApplicationContext(), "Multiple Audio Error", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        errmsg = true;
                    }

                    try {
                        txtAudio.setText("Audio: " + audioselected);
                    } catch (IllegalStateException e) {
                        if (!errmsg) {
                            Toast.makeText(getApplicationContext(), "Selected Audio Error", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        errmsg = true;
                    }

                    String[] controlCodes;

                    try {
                        controlCodes = audiocodes.split(",");
                    } catch (IllegalStateException e) {
                        // "".split(",") yields one empty element, so a failed split still leaves a
                        // one-row list.
                        controlCodes = "".split(",");
                        if (!errmsg) {
                            Toast.makeText(getApplicationContext(), "Available Audio Code Error", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        errmsg = true;
                    }

                    String[] items;

                    try {
                        items = audiofull.split(",");
                    } catch (IllegalStateException e) {
                        items = "".split(",");
                        if (!getIntent().getStringExtra("TYPE").equals("vip")) {
                            if (!errmsg) {
                                Toast.makeText(getApplicationContext(), "Available Language Error", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                        errmsg = true;
                    }

                    // Each audio name becomes a row keyed "audiocode" and drawn into R.id.item1 of
                    // grid_item. "English,Thai" gives two rows.
                    List<HashMap<String, Object>> aList = new ArrayList<>();

                    for (String item : items) {
                        HashMap<String, Object> hm;
                        hm = new HashMap<>();
                        hm.put("audiocode", item);
                        aList.add(hm);
                    }

                    String[] from = {"audiocode"};
                    int[] to = {R.id.item1};

                    SimpleAdapter aadapter = new SimpleAdapter(getApplicationContext(), aList, R.layout.grid_item, from, to);
                    listaudio.setAdapter(aadapter);
                    listaudio.setOnItemClickListener(new ListItemClickListener2(this, controlCodes, 6));

                    // counter mirrors the for-each position, so subsitems[counter] is the current
                    // subsitem on each pass.
                    int counter=0;

                    if (subsavailable != "") {
                        try {
                            // The subtitle button is made visible only on this path, so its label
                            // shows the server's selected subtitle.
                            txtSubs.setVisibility(View.VISIBLE);
                            txtSubs.setText("Subtitles: " + subsselected);
                        } catch (IllegalStateException e) {
                            if (!errmsg) {
                                Toast.makeText(getApplicationContext(), "Selected Subs Error", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            errmsg = true;
                        }

                        String[] subsitems;

                        try {
                            subsitems = subsavailable.split(",");
                        } catch (IllegalStateException e) {
                            subsitems = "".split(",");
                            if (!errmsg) {
                                Toast.makeText(getApplicationContext(), "Data cannot be loaded (ERR CODE 1108)", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            errmsg = true;
                        }

                        List<HashMap<String, Object>> subsList = new ArrayList<>();
                        for (String subsitem : subsitems) {
                            HashMap<String, Object> hm;
                            hm = new HashMap<>();
                            hm.put("subs", subsitems[counter]);
                            subsList.add(hm);
                            counter++;
                        }

                        String[] subsfrom = {"subs"};
                        int[] substo = {R.id.item1};

                        SimpleAdapter subsadapter = new SimpleAdapter(getApplicationContext(), subsList, R.layout.grid_item, subsfrom, substo);
                        listsubs.setAdapter(subsadapter);

                        listsubs.setOnItemClickListener(new ItemClickListener(this, subsitems, 2));
                    }

                    try {
                        txtQuality.setText("Quality: "+resselected);
                    } catch (IllegalStateException e) {
                        if (!errmsg) {
                            Toast.makeText(getApplicationContext(), "Selected Resolution Error", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        errmsg = true;
                    }

                    String[] controlCodes2;

                    try {
                        // "720,1080" gives two quality rows, and the same array is handed to the
                        // click listener below so a row's position maps to its code.
                        controlCodes2 = res.split(",");
                    } catch (IllegalStateException e) {
                        controlCodes2 = "".split(",");
                        if (!errmsg) {
                            Toast.makeText(getApplicationContext(), "Data cannot be loaded (ERR CODE 1108)", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        errmsg = true;
                    }

                    List<HashMap<String, Object>> list2 = new ArrayList<>();

                    for (String controlCode : controlCodes2) {
                        HashMap<String, Object> hm;
                        hm = new HashMap<>();
                        hm.put("res", controlCode);
                        list2.add(hm);
                    }

                    String[] from2 = {"res"};
                    int[] to2 = {R.id.item1};

                    SimpleAdapter adapter2 = new SimpleAdapter(getApplicationContext(), list2, R.layout.grid_item, from2, to2);
                    listquality.setAdapter(adapter2);

                    listquality.setOnItemClickListener(new ListItemClickListener(this, controlCodes2, 8));

                    try {
                        txtTitle.setText(movietitle);
                    } catch (IllegalStateException e) {
                        if (!errmsg) {
                            Toast.makeText(getApplicationContext(), "Data cannot be loaded (ERR CODE 1109)", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        errmsg = true;
                    }

                    Integer prevseek;

                    // A missing or non-numeric lastpos falls back to 0, but on a first error it
                    // also shows a toast and finishes.
                    try {
                        prevseek = Integer.parseInt(lastpos);
                    } catch (IllegalStateException | NumberFormatException e) {
                        prevseek = 0;
                        if (!errmsg) {
                            Toast.makeText(getApplicationContext(), "Data cannot be loaded (ERR CODE 1112)", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        errmsg = true;
                    }

                    Log.d("lastpos_api", String.valueOf(prevseek));
                    Log.d("lastpos_player", String.valueOf(resumepos));
                    // A non-zero resumepos always wins. With resumepos 0 and lastpos "95000",
                    // playback seeks to 95000 ms. After an episode switch, resumepos is 1, so the
                    // server value is ignored and the seek goes to 1 ms.
                    if (resumepos == 0 && prevseek == 0){
                        resumepos = 0;
                    } else if (resumepos == 0 && prevseek > 0) {
                        resumepos = prevseek;
                    }
                    Log.d("lastpos_final", String.valueOf(resumepos));
                    startPlayback(VodPlayer2.this, finalurl);
                } catch (IllegalStateException e) {
                    if (!errmsg) {
                        Toast.makeText(getApplicationContext(), "Error Session Failed , Please Login Again.", Toast.LENGTH_LONG).show();
                        new LogoutTask7(VodPlayer2.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, VodPlayer2.this);
                        if (getIntent().getStringExtra("TYPE").equals("movie")) {
                            MovieDetails.instance.finish();
                        } else if (getIntent().getStringExtra("TYPE").equals("serie")) {
                            SerieDetails.currentActivity.finish();
                        }
                        finish();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                    }
                    errmsg = true;
                }
            }
        }//TaskEnd

    /**
     * Builds a new player for the decrypted HLS link, starts it at resumepos and restarts the
     * position-reporting timer. It overwrites activity.exoPlayer, so any earlier player must be
     * released first, as the episode checks do before reloading.
     */
    public static void startPlayback(VodPlayer2 activity, String link) {
        // trimOnReset true frees unused memory when the allocator resets; segments are 64 KiB.
        DefaultAllocator alloc3 = new DefaultAllocator(true, 64 * 1024);
        // Buffers at least 60 s and at most 120 s of media. Playback starts once 10 s is buffered,
        // or 20 s after a rebuffer. -1 lets the target byte size be computed from the selected
        // tracks, and no back buffer is kept behind the play position.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(alloc3).setBufferDurationsMs(60000, 120000, 10000, 20000).setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(true).setBackBuffer(0, false).createDefaultLoadControl();

        // The PlayerView is bound to the new instance right away, so its controller drives this
        // player.
        activity.exoPlayer = ExoPlayerFactory.newSimpleInstance(activity, new DefaultTrackSelector(), loadControl);
        activity.player.setPlayer((SimpleExoPlayer) activity.exoPlayer);

        // The link must point at an HLS playlist; this source type can play nothing else.
        Uri manifestUri = Uri.parse(link);

        // Produces DataSource instances through which media data is loaded.
        DefaultHlsDataSourceFactory dataSourceFactory = new DefaultHlsDataSourceFactory(new DefaultDataSourceFactory(activity, Util.getUserAgent(activity, "StreamApp")));
        // Each HLS component is the library default, wired in explicitly through the factory
        // below.
        DefaultHlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory();
        HlsPlaylistTracker.Factory playlistTracker = DefaultHlsPlaylistTracker.FACTORY;
        HlsExtractorFactory extractorFactory = HlsExtractorFactory.DEFAULT;
        DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
        DefaultCompositeSequenceableLoaderFactory loaderFactory = new DefaultCompositeSequenceableLoaderFactory();
        // This is the MediaSource representing the media to be played.
        HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(extractorFactory).setCompositeSequenceableLoaderFactory(loaderFactory).setLoadErrorHandlingPolicy(loadErrorPolicy).setPlaylistParserFactory(playlistParserFactory).setPlaylistTrackerFactory(playlistTracker).createMediaSource(manifestUri);
        // prepare starts loading. setPlayWhenReady then begins playback as soon as enough is
        // buffered, and the seek below is applied to the prepared source.
        activity.exoPlayer.prepare(videoSource);
        // Prepare the player with the source.
        activity.exoPlayer.setPlayWhenReady(true);
        // 0 means start from the beginning; any positive value is a position in milliseconds.
        if(activity.resumepos >0){
            ((BasePlayer) activity.exoPlayer).seekTo(activity.resumepos);
        }
        // Cancels the previous reporting timer so two never report at once. The new one runs
        // PlaybackPositionTask immediately and then every 60000 ms on the Timer's own thread.
        if (activity.timer != null) {
            activity.timer.cancel();
        }
        activity.timer = new Timer();
        try {
            activity.timer.schedule(new PlaybackPositionTask(activity), 0,60000);
        } catch (Exception e) {
            Toast.makeText(activity.getApplicationContext(), "General Playback Error, try again later", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
        // The controller is enabled only now that a player exists, and the overlay is shown once
        // more for the new video.
        activity.player.setUseController(true); /*Enable controller*/
        activity.showControls();
        // The state listener is added after prepare, and each new player gets its own listener.
        activity.exoPlayer.addListener(new PlayerStateListener(activity));
    }/*EndPlayback*/

    /**
     * Shows ExoPlayer's controller for 15 s and the custom overlay, focuses pause while playing or
     * play while paused so the D-pad lands on it, and starts a fresh hide countdown.
     */
    public void showControls() {
        player.showController();
        player.setControllerShowTimeoutMs(15000);

        // The running countdown is cancelled only when the overlay is already up; otherwise the
        // new one would not replace a live timer that later hides the overlay.
        if (UiVisible) {
            CountTimer.cancel();
        }
        overlay.setVisibility(View.VISIBLE);
        if (btnPause.getVisibility()==View.VISIBLE) {
            btnPause.requestFocus();
        } else {
            btnPlay.requestFocus();
        }

        startHideTimer();
        UiVisible = true;
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
    }

    /**
     * Same as showControls but leaves the controller and focus alone; used by the seek and episode
     * buttons so pressing them keeps the overlay up.
     */
    public void showOverlay () {
        if (UiVisible) {
            CountTimer.cancel();
        }
        overlay.setVisibility(View.VISIBLE);
        startHideTimer();
        UiVisible = true;
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
    }

    /**
     * Closes any open list, hides the overlay and also hides the status and navigation bars. It
     * cancels CountTimer without a null check, so it relies on showControls having run in
     * onCreate.
     */
    public void hideControls() {
        CountTimer.cancel();
        if(listquality.getVisibility()==View.VISIBLE) {
            listquality.setVisibility(View.GONE);
        }
        if(listsubs.getVisibility()==View.VISIBLE) {
            listsubs.setVisibility(View.GONE);
        }
        if(listaudio.getVisibility()==View.VISIBLE) {
            listaudio.setVisibility(View.GONE);
        }

        overlay.setVisibility(View.GONE);
        UiVisible = false;
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  |  View.SYSTEM_UI_FLAG_FULLSCREEN );
    }

    /**
     * Each call builds and starts a new 10-second countdown and stores it in CountTimer. The 1 s
     * ticks do nothing. onFinish does the same hiding as hideControls and runs on the main thread
     * that started it.
     */
    public void startHideTimer() {
        CountTimer =  new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                CountTimer.cancel();
                if(listquality.getVisibility()==View.VISIBLE) {
                    listquality.setVisibility(View.GONE);
                }
                if(listsubs.getVisibility()==View.VISIBLE) {
                    listsubs.setVisibility(View.GONE);
                }
                if(listaudio.getVisibility()==View.VISIBLE) {
                    listaudio.setVisibility(View.GONE);
                }

                overlay.setVisibility(View.GONE);
                UiVisible = false;
                getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  |  View.SYSTEM_UI_FLAG_FULLSCREEN );
            }
        }.start();
    }

    /**
     * Asks the check endpoint about the given episode of the Intent's CODE and SEASON. "yes"
     * switches to it, "no" closes the player, and any other result is taken as the next episode
     * number to try: the field is set to the checked number and episodeid to the returned id
     * before checking again.
     */
    @SuppressLint("SetTextI18n")
    public final void checkNextEpisode(String episode) {
        @SuppressLint("StaticFieldLeak")
        class MyAsyncTask2 extends AsyncTask<Object, Void, String> {

            String urlx = "";
            /**
             * Index 0 holds ep_result and index 1 holds ep_id; with several ep_valid elements the
             * last one wins.
             */
            final String[] checkepisode = new String[2];

            @Override
            protected String doInBackground(Object... params) {

                ApiClient client = new ApiClient();
                String checkcode = getIntent().getStringExtra("CODE");

                urlx = getResources().getString(R.string.api_url) +"series/get/episodes/check/?serie_code="+checkcode+"&season="+getIntent().getStringExtra("SEASON")+"&episode="+episode;
                Log.e("xmlurl",urlx);
                String response  = client.fetch(urlx);
                Log.e("xml",String.valueOf(response));
                Document doc = null;
                try {
                    doc = client.parseXml(response);
                } catch (DOMException e) {
                    // a malformed response leaves doc null
                }
                if (doc != null) {

                    NodeList valid = doc.getElementsByTagName("ep_valid");
                    for (int i = 0; i < valid.getLength(); i++) {
                        Element item = (Element) valid.item(i);
                        checkepisode[0] = client.getElementText(item, "ep_result");
                        checkepisode[1] = client.getElementText(item, "ep_id");
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Null means the response had no ep_valid element or did not parse, so the current
                // episode keeps playing.
                if (checkepisode[0] == null) {
                    return; // no answer: stay on this episode
                }
                Log.e("pinresult",checkepisode[0]);
                // Moving on: the new id goes into the next play request, resumepos 1 skips the
                // saved position, episode goes up by one from its current value ("4" becomes "5"),
                // and the old player is released before loadVideoData builds a new one.
                if (checkepisode[0].equals("yes")) {
                    episodeid=checkepisode[1];
                    if ((timer != null)) {
                        timer.cancel();
                    }
                    resumepos = 1;
                    VodPlayer2.this.episode = String.valueOf(Integer.parseInt(VodPlayer2.this.episode)+1);
                    releasePlayer();
                    loadVideoData();
                } else if (checkepisode[0].equals("no")) {
                    finish();
                } else {
                    VodPlayer2.this.episode = episode;
                    episodeid=checkepisode[1];
                    checkNextEpisode(checkepisode[0]);
                }
            }
        }
        MyAsyncTask2 myAsyncTask2 = new MyAsyncTask2();
        // Runs on the thread pool rather than the serial executor, so the check does not wait
        // behind a pending load or position save.
        myAsyncTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Mirror of checkNextEpisode for the previous episode. "yes" lowers the episode field by one,
     * "no" finishes, and any other result is checked next.
     */
    @SuppressLint("SetTextI18n")
    public final void checkPrevEpisode(String episode) {
        @SuppressLint("StaticFieldLeak")
        class MyAsyncTask2 extends AsyncTask<Object, Void, String> {

            String urlx = "";
            final String[] checkepisode = new String[2];

            @Override
            protected String doInBackground(Object... params) {

                ApiClient client = new ApiClient();
                String checkcode = getIntent().getStringExtra("CODE");

                urlx = getResources().getString(R.string.api_url) +"series/get/episodes/check/?serie_code="+checkcode+"&season="+getIntent().getStringExtra("SEASON")+"&episode="+episode;
                Log.e("xmlurl",urlx);
                String response  = client.fetch(urlx);
                Document doc = null;
                try {
                    doc = client.parseXml(response);
                } catch (DOMException e) {
                    // a malformed response leaves doc null
                }
                if (doc != null) {

                    NodeList valid = doc.getElementsByTagName("ep_valid");
                    for (int i = 0; i < valid.getLength(); i++) {
                        Element item = (Element) valid.item(i);
                        checkepisode[0] = client.getElementText(item, "ep_result");
                        checkepisode[1] = client.getElementText(item, "ep_id");
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (checkepisode[0] == null) {
                    return; // no answer: stay on this episode
                }
                if (checkepisode[0].equals("yes")) {
                    episodeid=checkepisode[1];
                    if ((timer != null)) {
                        timer.cancel();
                    }
                    resumepos = 1;
                    // Decrements from the current field value, e.g. "3" becomes "2", to match the
                    // episodeid just stored.
                    VodPlayer2.this.episode = String.valueOf(Integer.parseInt(VodPlayer2.this.episode)-1);
                    releasePlayer();
                    loadVideoData();
                } else if (checkepisode[0].equals("no")) {
                    finish();
                } else {
                    VodPlayer2.this.episode = episode;
                    episodeid=checkepisode[1];
                    checkPrevEpisode(checkepisode[0]);
                }
            }
        }
        MyAsyncTask2 myAsyncTask2 = new MyAsyncTask2();
        myAsyncTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Any key release restarts the hide countdown. D-pad moves also set the controller timeout to
     * 0, which keeps ExoPlayer's controller visible until it is hidden explicitly, while the
     * overlay still follows CountTimer.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (CountTimer != null) {
            CountTimer.cancel();
        }
        startHideTimer();
        // DPAD_UP from any button in the control row gets the same treatment: restart the
        // countdown and pin the controller.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (btnPrev.hasFocus())) {
            overlay.getVisibility();
            CountTimer.cancel();
            startHideTimer();
            player.setControllerShowTimeoutMs(0);
        }

        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (btnRew.hasFocus())) {
            overlay.getVisibility();
            CountTimer.cancel();
            startHideTimer();
            player.setControllerShowTimeoutMs(0);
        }

        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (btnPlay.hasFocus())) {
            overlay.getVisibility();
            CountTimer.cancel();
            startHideTimer();
            player.setControllerShowTimeoutMs(0);
        }

        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (btnPause.hasFocus())) {
            overlay.getVisibility();
            CountTimer.cancel();
            startHideTimer();
            player.setControllerShowTimeoutMs(0);
        }

        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (btnFf.hasFocus())) {
            overlay.getVisibility();
            CountTimer.cancel();
            startHideTimer();
            player.setControllerShowTimeoutMs(0);
        }

        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (btnNext.hasFocus())) {
            overlay.getVisibility();
            CountTimer.cancel();
            startHideTimer();
            player.setControllerShowTimeoutMs(0);
        }

        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (txtScreenScale.hasFocus())) {
            overlay.getVisibility();
            CountTimer.cancel();
            startHideTimer();
            player.setControllerShowTimeoutMs(0);
        }

        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (txtQuality.hasFocus())) {
            overlay.getVisibility();
            CountTimer.cancel();
            startHideTimer();
            player.setControllerShowTimeoutMs(0);
        }

        // With the overlay hidden, back saves the position and leaves. With it shown, back closes
        // the first open list in the order quality, subtitles, audio and refocuses that list's
        // button; with no list open it hides the overlay.
        if ((keyCode==KeyEvent.KEYCODE_BACK)) {
            if (overlay.getVisibility() !=View.VISIBLE) {
                // no player while the video data is still loading: nothing new to save
                String CurrentPlayPos = exoPlayer == null ? null : String.valueOf(exoPlayer.getCurrentPosition());
                if (timer != null) {
                    timer.cancel();
                }
                if (CurrentPlayPos != null) {
                    saveLastPosition(CurrentPlayPos);
                }
                releasePlayer();
                finish();
            } else {
                if(listquality.getVisibility()==View.VISIBLE) {
                    listquality.setVisibility(View.GONE);
                    txtQuality.requestFocus();
                    if (CountTimer != null) {
                        CountTimer.cancel();
                    }
                    startHideTimer();
                } else if(listsubs.getVisibility()==View.VISIBLE) {
                    listsubs.setVisibility(View.GONE);
                    txtSubs.requestFocus();
                    if (CountTimer != null) {
                        CountTimer.cancel();
                    }
                    startHideTimer();
                } else if(listaudio.getVisibility()==View.VISIBLE) {
                    listaudio.setVisibility(View.GONE);
                    txtAudio.requestFocus();
                    if (CountTimer != null) {
                        CountTimer.cancel();
                    }
                    startHideTimer();
                } else{
                    hideControls();
                }
            }
        }

        if ((keyCode== KeyEvent.KEYCODE_DPAD_LEFT)) {
            CountTimer.cancel();
            startHideTimer();
            player.setControllerShowTimeoutMs(0);
        }

        if ((keyCode== KeyEvent.KEYCODE_DPAD_DOWN)) {
            CountTimer.cancel();
            startHideTimer();
            player.setControllerShowTimeoutMs(0);
        }

        if ((keyCode== KeyEvent.KEYCODE_DPAD_RIGHT)) {
            CountTimer.cancel();
            startHideTimer();
            player.setControllerShowTimeoutMs(0);
        }
        // Centre or Enter brings back the overlay and keeps the controller up when the overlay is
        // hidden. Returning true stops the key from reaching the focused view's default handling.
        if ((keyCode== KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode== KeyEvent.KEYCODE_ENTER)) {
            Log.d("overlay_vis",String.valueOf(overlay.getVisibility()));
            Log.d("controller_vis",String.valueOf(player.getVisibility()));
            Log.d("controller_status",String.valueOf(player.isControllerVisible()));
            if (overlay.getVisibility()!=View.VISIBLE) {
                showControls();
                player.setControllerShowTimeoutMs(0);
            }
            startHideTimer();

            return true;
        }
        // Keys not handled above put back the 15 s controller timeout while the overlay is up.
        if (UiVisible) {
            player.setControllerShowTimeoutMs(15000);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the position in milliseconds to the listener endpoint for the content type; for series
     * the request also carries SEASON and the current episode field. It uses execute(), so it runs
     * on the serial executor after any queued task, and the reply is only logged.
     */
    public final void saveLastPosition(String lastpos) {
        String scode = getIntent().getStringExtra("CODE");
        @SuppressLint("StaticFieldLeak")
        class MyAsyncTask extends AsyncTask<Void, Void, String> {

            String urlx = "";

            @Override
            protected String doInBackground(Void... voids) {

                // Each check overwrites urlx, so the last matching TYPE sets the endpoint.
                if (getIntent().getStringExtra("TYPE").equals("vod")) {
                    urlx = getResources().getString(R.string.api_url) + "vod/listener/?movie_code="+scode+"&movie_lastposition="+lastpos+"&user_loggedsession="+SessionId;
                }
                if (getIntent().getStringExtra("TYPE").equals("vip")) {
                    urlx = getResources().getString(R.string.api_url) + "xxx/listener/?movie_code="+scode+"&movie_lastposition="+lastpos+"&user_loggedsession="+SessionId;
                }

                if (getIntent().getStringExtra("TYPE").equals("serie") || getIntent().getStringExtra("TYPE").equals("series")) {
                    urlx = getResources().getString(R.string.api_url) + "series/listener/?serie_code="+scode+"&serie_season="+getIntent().getStringExtra("SEASON")+"&serie_episode="+episode+"&episode_lastposition="+lastpos+"&user_loggedsession="+SessionId;
                }

                    ApiClient client = new ApiClient();
                    String response  = client.fetch(urlx);
                    Log.e("XML",response);


                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

            }
        }
        MyAsyncTask myAsyncTask = new MyAsyncTask();
        myAsyncTask.execute();

    }

    /**
     * Same back rules as the BACK branch of onKeyUp. With the overlay hidden it stops the timer,
     * saves the position, releases the player and finishes. With it shown, closing a list restarts
     * the countdown, while hiding the overlay returns early because hideControls has already
     * cancelled the countdown.
     */
    @Override
    public void onBackPressed() {
        if (overlay.getVisibility() !=View.VISIBLE) {
            // no player while the video data is still loading: nothing new to save
            String CurrentPlayPos = exoPlayer == null ? null : String.valueOf(exoPlayer.getCurrentPosition());
            if (timer != null) {
                timer.cancel();
            }
            if (CurrentPlayPos != null) {
                saveLastPosition(CurrentPlayPos);
            }
            releasePlayer();
            finish();
        } else {
            if(listquality.getVisibility()==View.VISIBLE) {
                listquality.setVisibility(View.GONE);
                txtQuality.requestFocus();
                if (CountTimer != null) {
                    CountTimer.cancel();
                }
            }else if(listsubs.getVisibility()==View.VISIBLE) {
                listsubs.setVisibility(View.GONE);
                txtSubs.requestFocus();
                if (CountTimer != null) {
                    CountTimer.cancel();
                }
            } else if(listaudio.getVisibility()==View.VISIBLE) {
                listaudio.setVisibility(View.GONE);
                txtAudio.requestFocus();
                if (CountTimer != null) {
                    CountTimer.cancel();
                }
            } else {
                hideControls();
                return;
            }

            startHideTimer();
        }
    }

    /**
     * The null check makes repeated calls harmless, and clearing the field tells later checks that
     * no player exists.
     */
    public final void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * Releases the player even when the activity is closed without a back press, so the decoder
     * and network resources are returned.
     */
    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
