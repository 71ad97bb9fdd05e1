/*
 * Plays a past segment of a TV channel full screen, chosen by the channel code and start time in
 * the launching intent, and drives an on-screen control overlay over it. onCreate binds the views,
 * shows the overlay and calls loadStream, which asks the API for the stream, takes the first
 * clear_url from the reply and hands it to the video view with prepared, completion and error
 * listeners. The overlay hides itself through one shared 5-second CountDownTimer held in timer,
 * which the transport buttons, key presses and list selections restart. Position reports and
 * episode switching run as background tasks that read the intent extras.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.uflix.appv2.R;

import app.tv.ui.AlphaFocusListener;
import app.tv.ui.ApiClient;
import app.tv.ui.FocusAlphaListener;
import app.tv.ui.FocusAlphaListener2;
import app.tv.ui.NextEpisodeTask;
import app.tv.ui.PlaybackCompletionListener;
import app.tv.ui.PlaybackErrorListener;
import app.tv.ui.RerunPreparedListener;
import app.tv.ui.PlayerTouchListener;
import app.tv.ui.PreviousEpisodeTask;
import app.tv.ui.RerunKeyListener;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RerunPlayerActivity2 extends Activity {

    public VideoViewCustom videoView;
    public ImageButton btnPrev;
    public ImageButton btnFr;
    public ImageButton btnPlay;
    public ImageButton btnFf;
    public ImageButton btnNext;
    public RelativeLayout overlay;
    public SeekBar seekBar;
    public TextView txtStartTime;
    public TextView txtSub;
    public TextView txtAudio;
    public TextView txtTitle;

    public TextView txtAspectRatio;
    /**
     * Set to false whenever loadStream hands the video view a new source.
     */
    public Boolean isPrepared;
    /**
     * True while the overlay's hide countdown is running; showControls and resetHideTimer cancel
     * the old timer only when this is true, and hideControls clears it.
     */
    public Boolean controlsShown;
    /**
     * Episode number as text, replaced in onCreate by the EPISODE extra when present; btnNextClick
     * and btnPrevClick parse it as an integer, so it must hold digits by then.
     */
    public String episodeNumber;
    public Integer index;
    public Boolean isPaused;
    /**
     * Raw reply of the stream request, written by the background half of loadStream and read back
     * in its onPostExecute.
     */
    public String responseXml;
    public ListView listSubs;
    public SubtitleView subs_box;
    public ListView listAudio;
    public ListView listQuality;
    public TextView txtQuality;
    /**
     * The current hide countdown; each restart replaces it with a new CountDownTimer, so only the
     * newest one can hide the overlay.
     */
    public CountDownTimer timer;

    /**
     * Shared across instances; onCreate loads it from preferences and every API URL appends it,
     * while the log lines mask it as ***.
     */
    public static String userSession;
    
    /**
     * Defaults that hold until onCreate reads the intent.
     */
    public RerunPlayerActivity2(){
        this.episodeNumber = "auto";
        this.index = 0;
        this.responseXml = "";
        this.controlsShown = false;
        this.isPaused = false;
    }

    static {
        // Starts as an empty string so URLs built before onCreate never contain "null".
        RerunPlayerActivity2.userSession = "";
    }

    /**
     * Static so the anonymous timers can call it with the activity. Cancelling the timer first
     * stops a pending countdown from hiding again, then all three picker lists and the overlay are
     * hidden and controlsShown is cleared so the next show does not cancel a dead timer.
     */
    public static void hideControls(RerunPlayerActivity2 activity) {
        activity.timer.cancel();
         
        if(activity.listQuality.getVisibility() == View.VISIBLE) {
            activity.listQuality.setVisibility(View.GONE);
        }

        if(activity.listSubs.getVisibility() == View.VISIBLE) {
            activity.listSubs.setVisibility(View.GONE);
        }

        if(activity.listAudio.getVisibility() == View.VISIBLE) {
            activity.listAudio.setVisibility(View.GONE);
        }

        activity.overlay.setVisibility(View.GONE);
        activity.controlsShown = Boolean.valueOf(false);
    }

    /**
     * Reports the current position before switching, then, for series only, starts the
     * next-episode lookup on the thread pool; the report uses the serial executor, so the two
     * tasks are not ordered against each other. Example: episodeNumber "3" requests "4".
     */
    public void btnNextClick(View view) {
        this.resetHideTimer();
        this.reportPosition(String.valueOf(this.videoView.getCurrentPosition()));
        
        if(((this.getIntent().getStringExtra("TYPE").equals("serie")) || (this.getIntent().getStringExtra("TYPE").equals("series")))) {
            String nextEpisode = String.valueOf(Integer.valueOf(this.episodeNumber).intValue() + 1);
            String[] next_episode_code = new String[1];
            new NextEpisodeTask(this, nextEpisode, next_episode_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
    }

    /**
     * Same flow as btnNextClick but stops at episode "1", so there is never a lookup for episode
     * 0; non-series content returns after the position report.
     */
    public void btnPrevClick(View view) {
        this.resetHideTimer();
        this.reportPosition(String.valueOf(this.videoView.getCurrentPosition()));
        
        if(((!this.getIntent().getStringExtra("TYPE").equals("serie")) && (!this.getIntent().getStringExtra("TYPE").equals("series"))) || (this.episodeNumber.equals("1"))) {
        	return;
        }
        
        String previousEpisode = String.valueOf(Integer.valueOf(this.episodeNumber).intValue() - 1);
        String[] before_episode_code = new String[1];
        new PreviousEpisodeTask(this, previousEpisode, before_episode_code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Splits a second count into hours, minutes and seconds. Example: 3725 gives 1:02:05. Hours
     * are taken modulo 24, so 90000 seconds prints 1:00:00.
     */
    public static String formatTime(long seconds) {
        long hours = seconds / 60L / 60L % 24L;
        long minutes = seconds / 60L % 60L;
        seconds %= 60L;
                
        return String.format("%d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds));
    }

    @Override
    public void attachBaseContext(Context context) {
        // The base context has to be attached before getSharedPreferences can be read through this
        // wrapper.
        super.attachBaseContext(context);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        SharedPreferences pref = this.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        Locale system_lang = new Locale(pref.getString("languagesaved", "th"));
        // Density and width come from saved preferences, defaulting to DENSITY_HIGH and 1280 dp,
        // so layouts scale to the stored screen rather than the device's.
        config.densityDpi = pref.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        config.screenWidthDp = pref.getInt("screen_width", 1280);
        config.locale = system_lang;
        // Must run before resources are first used, which is why it is done here rather than in
        // onCreate.
        this.applyOverrideConfiguration(config);
    }

    /**
     * Sends the playback position (milliseconds from getCurrentPosition) to the API off the main
     * thread; the replies are only logged and onPostExecute does nothing further.
     */
    public final void reportPosition(String position) {
        final String movieCode = this.getIntent().getStringExtra("CODE");
        AsyncTask report_position = new AsyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                ApiClient apiClient = new ApiClient();
                String url =  ((!RerunPlayerActivity2.this.getIntent().getStringExtra("TYPE").equals("serie")) && (!RerunPlayerActivity2.this.getIntent().getStringExtra("TYPE").equals("series")) ? getResources().getString(R.string.api_url) + "vod/listener/?movie_code=" + movieCode + "&movie_lastposition=" + position + "&user_loggedsession=" + RerunPlayerActivity2.userSession : getResources().getString(R.string.api_url) + "vod/listener/?movie_code=" + movieCode + "&movie_lastposition=" + position + "&user_loggedsession=" + RerunPlayerActivity2.userSession);
                // The is_xxx extra switches the whole request to the xxx listener path; otherwise
                // the vod listener URL above is used.
                String xml_data = apiClient.fetch(RerunPlayerActivity2.this.getIntent().getExtras().getBoolean("is_xxx", false) ? getResources().getString(R.string.api_url) + "xxx/listener/?movie_code=" + movieCode + "&movie_lastposition=" + position + "&user_loggedsession=" + RerunPlayerActivity2.userSession : url);
                
                Log.e("XML", xml_data);
                // Series get a second report with season and episode so the position is stored per
                // episode as well.
                if((RerunPlayerActivity2.this.getIntent().getStringExtra("TYPE").equals("serie")) || (RerunPlayerActivity2.this.getIntent().getStringExtra("TYPE").equals("series"))) {
                    String url_serie = getResources().getString(R.string.api_url) + "series/listener/?serie_code=" + movieCode + "&serie_season=" + RerunPlayerActivity2.this.getIntent().getStringExtra("SEASON");
                    url_serie += "&serie_episode=" + RerunPlayerActivity2.this.episodeNumber + "&episode_lastposition=" + position + "&user_loggedsession=" + RerunPlayerActivity2.userSession;
                    ApiClient serie_apiClient = new ApiClient();
                    
                    String xml_serie_data = serie_apiClient.fetch(url_serie);
                    Log.e("urllistenerserie", url_serie.replace("&user_loggedsession=" + RerunPlayerActivity2.userSession, "&user_loggedsession=***"));
                    Log.e("xmlurllistenerserie", xml_serie_data);
                }

                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
            }
        };
        report_position.execute();
    }

    public void btnFfClick(View view) {
        this.resetHideTimer();
        this.videoView.seekTo(this.videoView.getCurrentPosition() + 30000);
    }

    public void btnFrClick(View view) {
        this.resetHideTimer();
        this.videoView.seekTo(this.videoView.getCurrentPosition() - 30000);
    }

    public void btnPlayClick(View view) {
        this.resetHideTimer();
        if(!this.isPaused.booleanValue()) {
            this.isPaused = Boolean.valueOf(true);
            this.btnPlay.setImageDrawable(this.getResources().getDrawable(R.drawable.play));
            this.videoView.pause();
            return;
        }

        this.isPaused = Boolean.valueOf(false);
        this.btnPlay.setImageDrawable(this.getResources().getDrawable(R.drawable.pause));
        this.videoView.start();
    }

    public void btnSubSizeMinusClick(View view) {
        this.subs_box.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.subs_box.getTextSize() - 2f);
    }

    public void btnSubSizePlusClick(View view) {
        this.subs_box.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.subs_box.getTextSize() + 2f);
    }

    /**
     * Fetches the stream description in the background, then on the main thread sets the title and
     * starts the video. The one-element array lets the local task class write a value the
     * enclosing method owns.
     */
    public final void loadStream() {
        final String[] result = new String[1];

        class LoadStreamTask extends AsyncTask<Void, Void, String> {
            @Override
            public String doInBackground(Void[] params) {
                String channel_code = getIntent().getStringExtra("LASTCHANNEL");
                // The request carries rerun=1, the start_time extra, a fixed duration of 10800,
                // automatic quality and the LASTCHANNEL code.
                String channel_url = getResources().getString(R.string.api_url) + "tv/ch/play_v3/?rerun=1&start_time=" + getIntent().getStringExtra("start_time") + "&duration=10800&q=auto&c=" + channel_code + "&user_loggedsession=" + RerunPlayerActivity2.userSession;
                Log.e("callurl", channel_url.replace("&user_loggedsession=" + RerunPlayerActivity2.userSession, "&user_loggedsession=***"));
                
                result[0] = new ApiClient().fetch(channel_url) ;
                
                Log.e("result", "result---" + result[0]);
                // Safe to read in onPostExecute, since AsyncTask delivers the result on the main
                // thread after doInBackground has finished.
                responseXml = result[0];
                return result[0];
            }

            @Override
            public void onPostExecute(String response) {
                super.onPostExecute(response);
                txtTitle.setText(RerunPlayerActivity2.this.getIntent().getStringExtra("title_name_tha"));
                // Non-greedy, so only the first clear_url element is used when the reply holds
                // several.
                Pattern pattern = Pattern.compile("<clear_url>(.+?)</clear_url>");
                // A failed fetch leaving null is treated like an empty reply and ends in the toast
                // below.
                Matcher matcher = pattern.matcher(responseXml == null ? "" : responseXml);
                if (!matcher.find()) {
                    // no stream in the answer: as the player's error listener does
                    Toast.makeText(getApplicationContext(), "Can't play this video", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                String streamUrl = matcher.group(1);
                Log.e("furl", streamUrl);
                videoView.setVideoURI(Uri.parse(streamUrl));
                isPrepared = Boolean.valueOf(false);
                // Attached on the main thread right after the source is set; preparation reports
                // back on the main thread, so these listeners are in place before any callback can
                // run.
                videoView.setOnPreparedListener(new RerunPreparedListener(RerunPlayerActivity2.this));
                videoView.setOnCompletionListener(new PlaybackCompletionListener(RerunPlayerActivity2.this));
                videoView.setOnErrorListener(new PlaybackErrorListener(RerunPlayerActivity2.this));
            }
        }
        new LoadStreamTask().execute(new Void[0]);
    }

    /**
     * Shows the overlay, moves focus to the play button for D-pad use and starts a fresh 5-second
     * countdown; the old timer is cancelled only if it was still live.
     */
    public void showControls() {
        if(this.controlsShown.booleanValue()) {
            this.timer.cancel();
        }

        this.overlay.setVisibility(View.VISIBLE);
        this.btnPlay.requestFocus();
        // Interval equals the total, so onTick does no work and onFinish hides the overlay after 5
        // seconds.
        CountDownTimer timerObj = new CountDownTimer(5000, 5000) {
            @Override
            public void onFinish() {
                hideControls(RerunPlayerActivity2.this);
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        };

        this.timer = timerObj;
        timerObj.start();
        this.controlsShown = Boolean.valueOf(true);
    }

    /**
     * Same as showControls except that focus is left where it is, so a pressed button keeps focus
     * while the countdown restarts.
     */
    public void resetHideTimer() {
        if(this.controlsShown.booleanValue()) {
            this.timer.cancel();
        }
        this.overlay.setVisibility(View.VISIBLE);
        CountDownTimer timerObj = new CountDownTimer(5000, 5000) {
            @Override
            public void onFinish() {
                hideControls(RerunPlayerActivity2.this);
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        };

        this.timer = timerObj;
        timerObj.start();
        this.controlsShown = Boolean.valueOf(true);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The session is loaded before anything else so every request built later in this method
        // carries it.
        SharedPreferences preferences = this.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        preferences.getString("languagesaved", "th");
        RerunPlayerActivity2.userSession = preferences.getString("Session", "");

        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView adds
        // content.
        this.requestWindowFeature(1);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = this.getWindow().getDecorView();
        int ui_flags = 2 /*SYSTEM_UI_FLAG_HIDE_NAVIGATION*/ | 4 /*SYSTEM_UI_FLAG_FULLSCREEN*/ | 0x00000100 /*SYSTEM_UI_FLAG_LAYOUT_STABLE*/ | 0x00000200 /*SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION*/ | 0x00000400 /*SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN*/ | 0x00001000 /*SYSTEM_UI_FLAG_IMMERSIVE_STICKY*/;
        decorView.setSystemUiVisibility(ui_flags);
        
        this.setContentView(R.layout.activity_rerun_player2);
        // Lets the main thread do disk and network work without StrictMode penalties.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        this.videoView = (VideoViewCustom) this.findViewById(R.id.videoView);
        this.subs_box = (SubtitleView) this.findViewById(R.id.subs_box);
        this.listAudio = (ListView) this.findViewById(R.id.listView2);
        this.listSubs = (ListView) this.findViewById(R.id.listView3);
        this.listQuality = (ListView) this.findViewById(R.id.listView4);

        this.seekBar = (SeekBar) this.findViewById(R.id.seekBar);

        this.txtQuality = (TextView) this.findViewById(R.id.textView11);

        this.txtStartTime = (TextView) this.findViewById(R.id.textView5);

        this.txtSub = (TextView) this.findViewById(R.id.textView7);

        this.txtAudio = (TextView) this.findViewById(R.id.textView10);

        this.txtTitle = (TextView) this.findViewById(R.id.textView4);

        this.txtAspectRatio = (TextView) this.findViewById(R.id.textView9);

        LinearLayout alayout = (LinearLayout) this.findViewById(R.id.alayout);
        this.overlay = (RelativeLayout) this.findViewById(R.id.overlay);

        RelativeLayout b1 = (RelativeLayout) this.findViewById(R.id.b1);

        RelativeLayout b2 = (RelativeLayout) this.findViewById(R.id.b2);

        RelativeLayout b3 = (RelativeLayout) this.findViewById(R.id.b3);

        RelativeLayout b4 = (RelativeLayout) this.findViewById(R.id.b4);

        this.btnPrev = (ImageButton) this.findViewById(R.id.imageButton1);

        this.btnFr = (ImageButton) this.findViewById(R.id.imageButton2);

        this.btnPlay = (ImageButton) this.findViewById(R.id.imageButton3);

        this.btnFf = (ImageButton) this.findViewById(R.id.imageButton4);
        this.btnNext = (ImageButton) this.findViewById(R.id.imageButton5);
        
        // Moving the selection inside an open picker list restarts the 5-second countdown, so the
        // overlay stays up while the user scrolls; the same applies to the audio and subtitle
        // lists below.
        this.listQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                timer.cancel();
                CountDownTimer timerObj = new CountDownTimer(5000, 5000) {
                    @Override
                    public void onFinish() {
                        hideControls(RerunPlayerActivity2.this);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                };

                timer = timerObj;
                timerObj.start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        this.listAudio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                timer.cancel();
                CountDownTimer timerObj = new CountDownTimer(5000, 5000) {
                    @Override
                    public void onFinish() {
                        hideControls(RerunPlayerActivity2.this);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                };

                timer = timerObj;
                timerObj.start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        this.listSubs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                timer.cancel();
                CountDownTimer timerObj = new CountDownTimer(5000, 5000) {
                    @Override
                    public void onFinish() {
                        hideControls(RerunPlayerActivity2.this);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                };

                timer = timerObj;
                timerObj.start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
                
        this.btnPrev.setOnFocusChangeListener(AlphaFocusListener.DEFAULT_FOCUS);
        this.btnFr.setOnFocusChangeListener(FocusAlphaListener2.DEFAULT_INSTANCE);
        this.btnPlay.setOnFocusChangeListener(FocusAlphaListener.instance);
        this.btnFf.setOnFocusChangeListener(AlphaFocusListener.ALT_FOCUS);
        this.btnNext.setOnFocusChangeListener(FocusAlphaListener2.ALT_INSTANCE);
        // The bar's progress is passed straight to seekTo, so it is read in the same milliseconds
        // as the video position; only the end of a touch drag seeks.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
                videoView.seekTo(bar.getProgress());
            }
        });
        this.seekBar.setOnKeyListener(new RerunKeyListener(this, 1));
        this.videoView.setOnTouchListener(new PlayerTouchListener(this, 0));
        // Called before loadStream so timer is set before any key, touch or list handler can
        // cancel it.
        this.showControls();
        // getExtras must be non-null here; without an EPISODE extra the default "auto" is kept.
        this.episodeNumber = this.getIntent().getExtras().getString("EPISODE", this.episodeNumber);
        this.loadStream();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Centre or Enter on a hidden overlay only brings it back and consumes the key, so the
        // first press never triggers a button.
        if(((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) && (this.overlay.getVisibility() != View.VISIBLE)) {
            this.showControls();
            return true;
        }

        // Any other key while the overlay is up restarts the countdown and is then passed on for
        // normal handling such as focus moves.
        if(this.controlsShown.booleanValue()) {
            this.timer.cancel();

            CountDownTimer timerObj = new CountDownTimer(5000, 5000) {
                @Override
                public void onFinish() {
                    hideControls(RerunPlayerActivity2.this);
                }

                @Override
                public void onTick(long millisUntilFinished) {

                }
            };

            this.timer = timerObj;
            timerObj.start();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cycles AUTO, 16:9, 4:3, FIT and back to AUTO, then resizes the video view to a share of the
     * display, centred. Each check compares the unchanged label text, so exactly one step is
     * taken; an unknown label leaves aspectMode empty and no case below applies.
     */
    public void txtAspectRatioClick(View view) {
        RelativeLayout videoWrapper = (RelativeLayout) this.findViewById(R.id.videoWrapper);

        String aspectMode = "";
        if(this.txtAspectRatio.getText().toString().equals("Aspect Ratio: AUTO")) {
            aspectMode = "Aspect Ratio: 16:9";
        }
        if(this.txtAspectRatio.getText().toString().equals("Aspect Ratio: 16:9")) {
            aspectMode = "Aspect Ratio: 4:3";
        }
        if(this.txtAspectRatio.getText().toString().equals("Aspect Ratio: 4:3")) {
            aspectMode = "Aspect Ratio: FIT";
        }
        if(this.txtAspectRatio.getText().toString().equals("Aspect Ratio: FIT")) {
            aspectMode = "Aspect Ratio: AUTO";
        }

        this.txtAspectRatio.setText(aspectMode);
        Display windowDisplay = this.getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        windowDisplay.getSize(displaySize);
        int width = displaySize.x;
        int height = displaySize.y;
        double adjustedWidth = width;
        double adjustedHeight = height;
        double heightFactor = 0.8d;
        
        // With a 1920x1080 display: 16:9 gives 1920x864, 4:3 gives 1536x1080, FIT gives 1728x972,
        // and AUTO or an empty mode keeps 1920x1080.
        switch(aspectMode) {
            case "Aspect Ratio: 4:3":
                adjustedWidth *= 0.8d;
                break;

            case "Aspect Ratio: FIT":
                adjustedWidth *= 0.9d;
                // FIT also scales the height, by the same factor
                heightFactor = 0.9d;
                
            // FIT reaches here with heightFactor 0.9; 16:9 comes straight here with the default
            // 0.8.
            case "Aspect Ratio: 16:9":
                adjustedHeight *= heightFactor;
                break;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            ((int)adjustedWidth), ((int)adjustedHeight));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        this.videoView.setLayoutParams(params);
        this.videoView.invalidate();
    }

    /**
     * Toggles the audio list; opening it hides the subtitle and quality lists, so these three
     * handlers keep at most one picker open, and the first item gets focus for D-pad selection.
     */
    public void txtAudioClick(View view) {
        if(this.listAudio.getVisibility() == View.VISIBLE) {
            this.listAudio.setVisibility(View.GONE);
            return;
        }

        this.listSubs.setVisibility(View.GONE);
        this.listQuality.setVisibility(View.GONE);
        this.listAudio.setVisibility(View.VISIBLE);
        this.listAudio.setSelection(0);
        this.listAudio.requestFocus();
    }

    /**
     * Same toggle as txtAudioClick for the quality list.
     */
    public void txtQualityClick(View view) {
        if(this.listQuality.getVisibility() == View.VISIBLE) {
            this.listQuality.setVisibility(View.GONE);
            return;
        }

        this.listAudio.setVisibility(View.GONE);
        this.listSubs.setVisibility(View.GONE);
        this.listQuality.setVisibility(View.VISIBLE);
        this.listQuality.setSelection(0);
        this.listQuality.requestFocus();
    }

    /**
     * Same toggle as txtAudioClick for the subtitle list.
     */
    public void txtSubClick(View view) {
        if(this.listSubs.getVisibility() == View.VISIBLE) {
            this.listSubs.setVisibility(View.GONE);
            return;
        }

        this.listAudio.setVisibility(View.GONE);
        this.listQuality.setVisibility(View.GONE);
        this.listSubs.setVisibility(View.VISIBLE);
        this.listSubs.setSelection(0);
        this.listSubs.requestFocus();
    }
}
