/*
 * Runs the account and settings screen. Before the layout is built it reads saved preferences into
 * fields, then finds its views and starts background work: an account summary, the points balance,
 * and a user list on every resume. Most clicks go to listener objects built with this activity and
 * an integer index, while the View-taking handlers open sub-settings screens, flip flags saved in
 * the "ihdfiveUserInfo" preferences, change the shared overlay delay or start an APK download.
 * saveAccount sends account edits to the server and either shows the reply or logs the user out
 * when the session has failed.
 */
package com.melvizo.tvapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.uflix.appv2.R;

import app.tv.ui.ApiClient;
import app.tv.ui.ApkDownloadTask;
import app.tv.ui.AccountSummaryTask;
import app.tv.ui.FocusHighlightListener;
import app.tv.ui.FocusHighlightListener2;
import app.tv.ui.ImageLoader;
import app.tv.ui.LogoutTask8;
import app.tv.ui.MainMenuController;
import app.tv.ui.PurchaseConfirmListener;
import app.tv.ui.SettingClickListener;
import app.tv.ui.SettingsActionListener;
import app.tv.ui.SettingsClickListener3;
import app.tv.ui.UserListTask;
import app.tv.ui.ViewFocusListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import base.BaseActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every preference read and written here uses the "ihdfiveUserInfo" file in private mode, so flags
 * changed on other screens are seen the next time they are loaded.
 */
public class OtherSetting extends BaseActivity {



    public void btnTvResClick(View v){
        Intent intent = new Intent(this, SettingsTvRes.class);
        startActivity(intent);
    }

    public void btnTvServerClick(View v){
        Intent intent = new Intent(this, SettingsTvServer.class);
        startActivity(intent);
    }

    /**
     * When the static HomeActivity.upToDate flag is set, only a toast appears; otherwise a
     * progress dialog is shown first and handed to ApkDownloadTask along with the URL from
     * resources, so the task can report its progress into it.
     */
    public void btnUpdateClick(View v){
        if(HomeActivity.upToDate) {
            Toast toast = Toast.makeText(getApplicationContext(), "Already Updated to the last version", Toast.LENGTH_LONG);
            toast.show();
        } else {

            String apkUrl = getResources().getString(R.string.apk_url);

            ProgressDialog mProgressDialog;
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMessage(getResources().getString(R.string.downloadupdate));
            // Not cancelable, so the user cannot dismiss the dialog while the download task holds
            // a reference to it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMax(55);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.redprogressbar));
            mProgressDialog.show();

            // Resizing only works once show() has created the dialog window, so on phones the
            // dialog is widened to full width after it appears.
            if (Objects.equals(screenType, "phone")) {
                mProgressDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            }

            final ApkDownloadTask downloadTask = new ApkDownloadTask(OtherSetting.this, apkUrl, mProgressDialog);
            downloadTask.execute();
        }
    }

    public void btnVodAudioClick(View v){
        Intent intent = new Intent(this, SettingsVodAudio.class);
        startActivity(intent);
    }

    public void btnVodResClick(View v){
        Intent intent = new Intent(this, ettingsVodQuality.class);
        startActivity(intent);
    }

    public void btnVodServerClick(View v){
        Intent intent = new Intent(this, ettingsVodActivity.class);
        startActivity(intent);
    }

    public void btnVodSubClick(View v){
        Intent intent = new Intent(this, SettingsVodSubs.class);
        startActivity(intent);
    }

    /**
     * Raw reply of the most recent saveAccount request, written on the background thread and read
     * in onPostExecute to detect a session failure.
     */
    public String saveAccountResponse;

    public TextView nameText;
    public TextView phoneText;
    public EditText emailInput;
    public EditText oldPassInput;
    public EditText newPassInput;
    public EditText confirmPassInput;
    public Button submitButton;
    public TextView accountErrorText;
    public EditText payCInput;
    public EditText payTmInput;
    public Button payCButton;
    public Button payTmButton;
    public TextView payCErrorText;
    public TextView payTmErrorText;

    public Button accountButton;
    public Button settingButton;
    public Button editPinButton;
    public Button topUpButton;
    public Button packagesButton;
    public Button helpButton;
    public ImageButton packageAllButton;
    public ImageButton packageTvButton;
    public ImageButton packageVodButton;
    public ImageButton packageVipButton;

    public TextView pointText;

    public LinearLayout accountLayout;
    public LinearLayout settingLayout;
    public LinearLayout topUpLayout;
    public LinearLayout packagesLayout;
    public LinearLayout helpLayout;
    public LinearLayout payCLayout;
    public LinearLayout lnPayCLayout;
    public LinearLayout detailPayCLayout;
    public LinearLayout payTmLayout;
    public LinearLayout lnPayTmLayout;
    public LinearLayout detailPayTmLayout;
    public LinearLayout lnPayQrLayout;

    public ImageView closeImage;

    public ImageLoader imageLoader;

    public Button tvResBtn, tvServerBtn, vodResBtn, vodServerBtn, vodAudioBtn, vodSubBtn, vipBtn, mxBtn;
    public LinearLayout editPinLayout;
    public EditText oldPinEditTextIV, newPinEditTextIV, cPinEditTextIV, ffmpegInput;
    public ProgressBar loaderBar;
    public Button logoutButton;
    public Button submitPinButton;
    public TextView pinErrorTextV, resellerContactText, delayTxt;

    /**
     * These statics outlive any one instance of the activity; onCreate reloads languageCode and
     * sessionId from preferences each time it runs.
     */
    public  static  String languageCode = "th"; // get language code
    public static String sessionId = ""; // get session id
    /**
     * Default command text shown in ffmpegInput. saveCmdClick replaces it, and because it is never
     * written to preferences the edit lasts only as long as the process.
     */
    public static String ffmpegOptions = " -c:v libx264 -preset ultrafast -c:a aac -strict -2 -vf drawtext=fontsize=45:fontfile=/system/fonts/DroidSans.ttf:fontcolor=white:text=IHD";

    /**
     * Boolean wrappers filled in onCreate; onResume reloads privateEnabled and extPlayerEnabled,
     * because other screens may have changed them.
     */
    public Boolean extPlayerEnabled = false;
    public Boolean classicHomeEnabled = false;
    public Boolean privateEnabled = false;
    /**
     * Only "tablet" triggers full screen in onCreate; the two dialogs compare against "phone" to
     * widen themselves.
     */
    public String screenType = "phone"; // get phone or tablet
    public LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Reading preferences before super.onCreate works because attachBaseContext has already
        // attached the base context, and getSharedPreferences needs nothing else.
        SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        languageCode = pref.getString("languagesaved","th");
        sessionId = pref.getString("Session","");

        classicHomeEnabled = pref.getBoolean("classichome",false);
        privateEnabled = pref.getBoolean("private_enabled",false);
        extPlayerEnabled = pref.getBoolean("extplayer",false);

        screenType = pref.getString("screen","phone");

        Log.d("extpref", extPlayerEnabled.toString());
        Log.d("privatepref", privateEnabled.toString());
        Log.d("classichomepref", classicHomeEnabled.toString());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_othersetting);

        // The action bar is hidden and the fullscreen flag is set after setContentView, and only
        // for the "tablet" screen type.
        if (screenType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Adds a 5 px end margin to the shared wrap-content layout params.
        layoutParams.setMarginEnd(5);

        // Each lookup expects the id to exist in activity_othersetting; a missing id returns null,
        // and the listener calls further down would then throw.
        accountButton = (Button) findViewById(R.id.btnAccount);
        settingButton = (Button) findViewById(R.id.btnSetting);
        editPinButton = (Button) findViewById(R.id.btnEditPin);
        topUpButton = (Button) findViewById(R.id.btnTopUp);
        packagesButton = (Button) findViewById(R.id.btnPackages);
        helpButton = (Button) findViewById(R.id.btnHelp);
        logoutButton = (Button) findViewById(R.id.btnLogout);
        accountLayout = (LinearLayout) findViewById(R.id.account);
        settingLayout = (LinearLayout) findViewById(R.id.setting);
        topUpLayout = (LinearLayout) findViewById(R.id.top_up);
        packagesLayout = (LinearLayout) findViewById(R.id.packages);
        helpLayout = (LinearLayout) findViewById(R.id.help);
        editPinLayout = (LinearLayout) findViewById(R.id.editPin);
        accountErrorText = (TextView) findViewById(R.id.txterr);
        resellerContactText = (TextView) findViewById(R.id.resellercontact);
        closeImage = (ImageView) findViewById(R.id.close);

        ImageView imgTrueMoney = (ImageView) findViewById(R.id.img_tm);
        ImageView imgCoupon = (ImageView) findViewById(R.id.img_coupon);

        nameText = (TextView) findViewById(R.id.editTextName);
        phoneText = (TextView) findViewById(R.id.editTextPhone);
        emailInput = (EditText) findViewById(R.id.editTextEmail);
        oldPassInput = (EditText) findViewById(R.id.editOldPass);
        newPassInput = (EditText) findViewById(R.id.editNewPass);
        confirmPassInput = (EditText) findViewById(R.id.editConPass);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        lnPayCLayout = (LinearLayout) findViewById(R.id.lnPayC);
        payCLayout = (LinearLayout) findViewById(R.id.PayC);
        detailPayCLayout = (LinearLayout) findViewById(R.id.detailPayC);
        payCInput = (EditText) findViewById(R.id.editTextPayC);
        payCButton = (Button) findViewById(R.id.buttonC);
        payCErrorText = (TextView) findViewById(R.id.txtErrC);

        payTmLayout = (LinearLayout) findViewById(R.id.PayTm);
        lnPayTmLayout = (LinearLayout) findViewById(R.id.lnPayTm);
        detailPayTmLayout = (LinearLayout) findViewById(R.id.detailPayTm);
        payTmInput = (EditText) findViewById(R.id.editTextTm);
        payTmButton = (Button) findViewById(R.id.buttonTm);
        payTmErrorText = (TextView) findViewById(R.id.txtErrTm);
        lnPayQrLayout = (LinearLayout) findViewById(R.id.lnPayQR);
        loaderBar = (ProgressBar) findViewById(R.id.loader);

        vipBtn = (Button) findViewById(R.id.btnVip);
        packageAllButton = (ImageButton) findViewById(R.id.btnPackageAll);
        packageTvButton = (ImageButton) findViewById(R.id.btnPackageTv);
        packageVodButton = (ImageButton) findViewById(R.id.btnPackageVod);
        packageVipButton = (ImageButton) findViewById(R.id.btnPackageVip);

        oldPinEditTextIV = (EditText) findViewById(R.id.oldPin);
        newPinEditTextIV = (EditText) findViewById(R.id.newPin);
        cPinEditTextIV = (EditText) findViewById(R.id.conPin);
        submitPinButton = (Button) findViewById(R.id.btnSubmitPin);
        pinErrorTextV = (TextView) findViewById(R.id.txterrpin);
        TextView txtip = (TextView) findViewById(R.id.textUSIP);
        pointText = (TextView) findViewById(R.id.textPoint);
        TextView infoTxt = (TextView) findViewById(R.id.textinfo);

        Switch switchRtmp = (Switch) findViewById(R.id.switchRtmp);
        Switch switchLivePause = (Switch) findViewById(R.id.switchLivePause);
        Switch switchMx = (Switch) findViewById(R.id.switchMx);
        Switch switchClassic = (Switch) findViewById(R.id.switchPlayerClassic);

        Switch switchExtPlayer = (Switch) findViewById(R.id.switchExtPlayer);

        RadioGroup mxPlayerSetting = (RadioGroup) findViewById(R.id.toggleMX);
        RadioGroup homeMenuSetting = (RadioGroup) findViewById(R.id.toggleHome);

        delayTxt = (TextView) findViewById(R.id.textView50);
        ffmpegInput = (EditText) findViewById(R.id.txtFfmpeg);

        // remove layout
        if (MainMenuController.openTarget.equals("OpenSetting")) {
            // openTarget must be non-null here. When it is "OpenSetting", only the settings panel
            // stays visible; for any other value the layout's own visibility is kept.
            settingLayout.setVisibility(View.VISIBLE);
            editPinLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.GONE);
            topUpLayout.setVisibility(View.GONE);
            packagesLayout.setVisibility(View.GONE);
            helpLayout.setVisibility(View.GONE);
        }

        // Loads the editor with the current static value, so the user edits the last command saved
        // in this process.
        ffmpegInput.setText(ffmpegOptions);

        Button updateBtn = (Button) findViewById(R.id.btnUpdate);
        tvResBtn = (Button) findViewById(R.id.btnTvRes);
        tvServerBtn = (Button) findViewById(R.id.btnTvServer);
        vodResBtn = (Button) findViewById(R.id.btnVodRes);
        vodServerBtn = (Button) findViewById(R.id.btnVodServer);

        Button speedtButton = (Button)findViewById(R.id.btnSpeedtest);

        Button btnDelayMinus = (Button)findViewById(R.id.button3);
        Button btnDelayPlus = (Button)findViewById(R.id.button9);

        vodAudioBtn = (Button) findViewById(R.id.btnVodAudio);
        vodSubBtn = (Button) findViewById(R.id.btnVodSub);
        mxBtn = (Button) findViewById(R.id.btnMX);

        settingButton.requestFocus();

        // executeOnExecutor runs this task on the thread pool, so it runs alongside loadPoints
        // instead of waiting on AsyncTask's serial queue.
        ArrayList fetchedList = new ArrayList<>();
        AccountSummaryTask task = new AccountSummaryTask(this, fetchedList);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        // Each listener gets this activity and an index. Among the click listeners,
        // SettingsActionListener and SettingClickListener each receive 0 to 4 once and
        // SettingsClickListener3 receives 0 to 3, so no class and index pair repeats.
        submitButton.setOnClickListener(new SettingsActionListener(this, 4));
        submitPinButton.setOnClickListener(new SettingClickListener(this, 4));
        closeImage.setOnFocusChangeListener(new FocusHighlightListener2(this, 3));
        lnPayCLayout.setOnFocusChangeListener(new ViewFocusListener(this, 3));
        lnPayTmLayout.setOnFocusChangeListener(new FocusHighlightListener(this, 4));

        lnPayCLayout.setOnClickListener(new SettingsClickListener3(this, 2));
        lnPayTmLayout.setOnClickListener(new SettingClickListener(this, 2));
        closeImage.setOnClickListener(new SettingsActionListener(this, 3));
        payCButton.setOnClickListener(new SettingsClickListener3(this, 3));
        payTmButton.setOnClickListener(new SettingClickListener(this, 3));

        // load images from server
        imageLoader = new ImageLoader(this);

        // Each URL is image_url + "packages/v3/" + name + ".png"; ALL_T, for example, gives
        // "<image_url>packages/v3/ALL_T.png", so the image_url resource has to end with a slash.
        String linkImgAll = getResources().getString(R.string.image_url) + "packages/v3/" + "ALL_T" + ".png";
        String linkImgTv = getResources().getString(R.string.image_url) + "packages/v3/" + "TV_T" + ".png";
        String linkImgVod = getResources().getString(R.string.image_url) + "packages/v3/" + "VOD_T" + ".png";
        String linkImgVip = getResources().getString(R.string.image_url) + "packages/v3/" + "VIP_T" + ".png";

        imageLoader.displayImage(linkImgAll, packageAllButton);
        imageLoader.displayImage(linkImgTv, packageTvButton);
        imageLoader.displayImage(linkImgVod, packageVodButton);
        imageLoader.displayImage(linkImgVip, packageVipButton);

        // Fills pointText in the background once the summary reply arrives.
        loadPoints();

        // The seven tab buttons, logout included, are wired last, after every panel and view they
        // might switch has been found.
        accountButton.setOnClickListener(new SettingsActionListener(this, 0));
        settingButton.setOnClickListener(new SettingsClickListener3(this, 0));
        editPinButton.setOnClickListener(new SettingClickListener(this, 0));
        topUpButton.setOnClickListener(new SettingsActionListener(this, 1));
        packagesButton.setOnClickListener(new SettingsClickListener3(this, 1));
        helpButton.setOnClickListener(new SettingClickListener(this, 1));
        logoutButton.setOnClickListener(new SettingsActionListener(this, 2));
    }

    /**
     * Runs after onCreate and again each time the user returns from a sub-screen or PinActivity,
     * so the VIP and external player labels show whatever was saved meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();

        ArrayList fetchedList = new ArrayList<>();

        UserListTask task = new UserListTask(this, fetchedList);
        // Plain execute() places this task on AsyncTask's serial executor, unlike the thread-pool
        // tasks started in onCreate.
        task.execute();

        SharedPreferences prefer = getSharedPreferences("ihdfiveUserInfo",Context.MODE_PRIVATE);
        privateEnabled = prefer.getBoolean("private_enabled",false);
        if (privateEnabled) {
            vipBtn.setText("VIP ON");
        } else {
            vipBtn.setText("VIP OFF");
        }

        extPlayerEnabled = prefer.getBoolean("extplayer",false);
        Log.d("MX", String.valueOf(extPlayerEnabled));
        if (extPlayerEnabled) {
            mxBtn.setText("MX Player: ON");
        } else {
            mxBtn.setText("MX Player: OFF");
        }
    }

    /**
     * Called before onCreate. It swaps in a configuration built from saved values, with defaults
     * "th", DENSITY_HIGH and 1280 dp width. Preferences are read only after
     * super.attachBaseContext, because the base context does not exist before that call.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Configuration overrideConfiguration = new Configuration(base.getResources().getConfiguration());

        SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String lang = pref.getString("languagesaved", "th");

        Locale locale = new Locale(lang);
        overrideConfiguration.densityDpi = pref.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        overrideConfiguration.screenWidthDp = pref.getInt("screen_width", 1280);

        overrideConfiguration.locale = locale;
        // This has to happen before anything loads resources, which is why it is done at attach
        // time rather than in onCreate.
        applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Requests the user summary for sessionId in the background and adds one map per <packages>
     * element, holding its <balance> text. Only the first map is shown: a reply with two packages
     * elements whose first balance is 120 shows "Point : 120".
     */
    public final void loadPoints () {

        ArrayList fetchedList1 = new ArrayList<>();
        new AsyncTask()
        {
            @Override
            public Object doInBackground(Object... params) {
                ApiClient service = new ApiClient();
                StringBuilder url = new StringBuilder();
                url.append(OtherSetting.this.getString(R.string.api_url))
                        .append("user/summary/?user_loggedsession=");

                String result = service.fetch(url + sessionId);
                Log.e("summary_XML", result );
                Document document = null;
                // Only DOMException is caught; that case leaves document null, no maps are added
                // and onPostExecute returns early.
                try {
                    document = service.parseXml(result);
                } catch (DOMException e) {
                    document = null;
                }

                if (document != null) {
                    NodeList nodeList = document.getElementsByTagName("packages");

                    for (int i = 0; i < nodeList.getLength(); i++) {

                        Element e = (Element)nodeList.item(i);
                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("balance", service.getElementText(e, "balance"));

                        // fetchedList1 is filled only in doInBackground and read only in
                        // onPostExecute, which AsyncTask runs after the background step has
                        // finished, so the two never touch it at the same time.
                        fetchedList1.add(map);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);
                // nothing to show when the summary could not be loaded
                if (fetchedList1.isEmpty()) {
                    return;
                }

                // Unchecked cast; the list holds only the HashMaps built above.
                HashMap<String,String> maps = (HashMap<String,String>)fetchedList1.get(0);
                String balance = maps.get("balance");
                Log.e("summary_XML", balance);
                pointText.setText( "Point : " + balance);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Sends every field as a GET query parameter tied to the current session. It reads result,
     * message and debug from each <data> element, uses the first one, and either shows the outcome
     * in accountErrorText or logs out when the session has failed.
     */
    public final void saveAccount(String phone,  String email,  String old_pass,  String new_pass,  String new_pass_confirm) {
        ArrayList fetchedList = new ArrayList<>();
        new AsyncTask()
        {
            @Override
            public Object doInBackground(Object... params) {
                ApiClient service = new ApiClient();
                StringBuilder url = new StringBuilder();
                url.append(OtherSetting.this.getString(R.string.api_url))
                        .append("user/saveaccount/?user_loggedsession=");

                saveAccountResponse = service.fetch(url + sessionId + "&phone=" + Uri.encode(phone) + "&email=" + Uri.encode(email) +
                        "&old_pass=" + Uri.encode(old_pass) + "&new_pass=" + Uri.encode(new_pass) + "&new_pass_confirm=" + Uri.encode(new_pass_confirm));
                Log.e("XML", String.valueOf(saveAccountResponse) );
                Document document = null;
                try {
                    document = service.parseXml(saveAccountResponse);
                } catch (DOMException e) {
                    document = null;
                }

                if (document != null) {
                    NodeList nodeList = document.getElementsByTagName("data");

                    for (int i = 0; i < nodeList.getLength(); i++) {

                        Element e = (Element)nodeList.item(i);
                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("result", service.getElementText(e, "result"));
                        map.put("message", service.getElementText(e, "message"));
                        map.put("debug", service.getElementText(e, "debug"));

                        fetchedList.add(map);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);
                // a non-XML reply such as "session failed" leaves the list empty
                HashMap<String,String> maps = fetchedList.isEmpty() ? new HashMap<String,String>() : (HashMap<String,String>)fetchedList.get(0);
                String res = maps.get("result");
                String msg = maps.get("message");

                // Compares the whole raw reply, so only a body of exactly "session failed" starts
                // the logout path.
                if ("session failed".equals(saveAccountResponse)) {
                    // Logout path: LogoutTask8 starts, the login screen opens from
                    // HomeActivity.currentActivity, and then both this activity and that one
                    // finish. It depends on currentActivity being set.
                    new LogoutTask8(OtherSetting.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, OtherSetting.this);

                    Intent intent = new Intent(HomeActivity.currentActivity, MainActivity.class);
                    HomeActivity.currentActivity.startActivity(intent);
                    Toast toast = Toast.makeText(HomeActivity.currentActivity, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT);
                    toast.show();
                    finish();
                    HomeActivity.currentActivity.finish();
                } else {
                    // Green text for a "success" result; every other result, including null, is
                    // shown in red.
                    if ("success".equals(res)) {
                        accountErrorText.setVisibility(View.VISIBLE);
                        accountErrorText.setTextColor(Color.parseColor("#35B640"));
                        accountErrorText.setText(res + " , " + msg);
                    } else {
                        accountErrorText.setVisibility(View.VISIBLE);
                        accountErrorText.setTextColor(Color.parseColor("#EC2810"));
                        accountErrorText.setText(res + " , " + msg);
                    }
                }
                accountErrorText.setText(res + " , " + msg);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    public void btnSpeedtestClick(View v){
        Intent intent = new Intent(getApplicationContext(), peedTestActivity.class);
        startActivity(intent);
    }

    /**
     * Keeps the edited text only in the static field and then closes the screen; nothing goes to
     * preferences.
     */
    public void saveCmdClick(View v) {
        ffmpegOptions = ffmpegInput.getText().toString();
        finish();
    }

    /**
     * The view's tag names the package and must be non-null. Html.fromHtml turns the <br> tags
     * into line breaks, and toString keeps only the text, with the tag appended after the
     * confirmation text.
     */
    public void buyPackage(View v) {
        String tag = v.getTag().toString();
        String message = "<b>" + getResources().getString(R.string.confirm_package_title) + "</b><br><br>" + getResources().getString(R.string.confirm_package_text) + " " + tag;
        String send = Html.fromHtml(message).toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(send);
        builder.setNegativeButton(getResources().getString(R.string.generic_no), null);
        // "No" has no listener and just dismisses the dialog; "OK" passes the package tag and
        // index 1 to PurchaseConfirmListener.
        builder.setPositiveButton(getResources().getString(R.string.generic_ok), new PurchaseConfirmListener(this, tag, 1));
        AlertDialog dialog = builder.create();

        dialog.show();

        if (Objects.equals(screenType, "phone")) {
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        }

        // getButton returns the buttons only once the dialog has been shown, so this styling has
        // to come after show().
        Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        nbutton.setBackgroundResource(R.drawable.buttons);
        nbutton.setFocusable(true);

        pbutton.setBackgroundResource(R.drawable.buttons);
        pbutton.setFocusable(true);
    }

    public void btnFeedbackClick(View view) {
        Intent feedbackIntent = new Intent(getApplicationContext(), FeedbackActivity.class);
        startActivity(feedbackIntent);
    }


    /**
     * Turning VIP on goes through PinActivity, tagged with from=tv, and onResume then reloads the
     * flag; turning it off happens here at once and is saved.
     */
    public void btnPinClick(View view) {
        if (!privateEnabled) {
            Intent intent = new Intent(this, PinActivity.class);
            intent.putExtra("from", "tv");
            startActivity(intent);
        } else {
            privateEnabled = false;
            vipBtn.setText("VIP OFF");

            SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("private_enabled", privateEnabled);
            // commit writes synchronously, so the stored flag is up to date before the handler
            // returns.
            editor.commit();
        }
    }

    /**
     * Flips the external player flag, updates the label and saves it, so onResume and any later
     * screen read the new value.
     */
    public void btnMXClick(View v) {
        if (!extPlayerEnabled) {
            extPlayerEnabled = true;
            mxBtn.setText("MX Player: ON");
        } else {
            extPlayerEnabled = false;
            mxBtn.setText("MX Player: OFF");
        }

        SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("extplayer", extPlayerEnabled);
        editor.commit();

    }

    /**
     * Lowers the delay only while it is above 1000 ms, so it never drops from 2000 below 1000. The
     * label shows whole seconds, so 1500 ms appears as "1".
     */
    public void btnDelayMinusClick(View v) {
        if (HomeActivity.overlayDelayMs > 1000) {
            int ms = (HomeActivity.overlayDelayMs -= 1000);
            delayTxt.setText(String.valueOf((ms / 1000)));
        }
    }

    /**
     * Has no upper bound; each click adds 1000 ms to the shared HomeActivity value and shows the
     * result in whole seconds.
     */
    public void btnDelayPlusClick(View v) {
        int ms = (HomeActivity.overlayDelayMs += 1000);
        delayTxt.setText(String.valueOf((ms / 1000)));
    }

    /**
     * Only a checked R.id.on or R.id.off button changes the flag. Any other id leaves the flag as
     * it was but still writes it back.
     */
    public void switchExtPlayerClick (View view) {
        boolean checked = ((RadioButton)view).isChecked();
        switch (view.getId()) {
            case  R.id.on:
                if (checked) extPlayerEnabled = true;
                break;
            case  R.id.off:
                if (checked) extPlayerEnabled = false;
                break;
        }
        SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("extplayer", extPlayerEnabled);
        editor.commit();
        Log.d("ext", extPlayerEnabled.toString());
    }

    /**
     * Uses the same R.id.on and R.id.off ids as switchExtPlayerClick, so which flag changes
     * depends on which handler the radio button calls; the result is saved under "classichome".
     */
    public void switchClassicHomeClick (View view) {
        boolean checked = ((RadioButton)view).isChecked();
        switch (view.getId()) {
            case  R.id.on:
                if (checked) classicHomeEnabled = true;
                break;
            case  R.id.off:
                if (checked) classicHomeEnabled = false;
                break;
        }
        SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("classichome", classicHomeEnabled);
        editor.commit();
        Log.d("home", classicHomeEnabled.toString());
    }

}
