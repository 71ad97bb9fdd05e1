/*
 * Drives the app's start-up screens under Robolectric against the local backend replacement that
 * TestEnv provides. Each test builds an activity, works its views or dialogs, and then checks the
 * started intents, toasts, stored preferences and the request URLs the backend logged. The app's
 * background tasks run on real threads, so checks go through TestEnv.waitFor, started or settle,
 * which pump the main looper until the condition holds. Two things outlive a test: the static
 * HomeActivity.upToDate flag and each log-in screen's slideshow timer. Setup and teardown
 * therefore record and restore the flag and cancel every timer.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.uflix.appv2.R;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uflix.backend.Backend;

/* The start: splash, update check, log-in with its poster slideshow, register, forgotten password, language,
   exit, and the session keep-alive. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Shared across tests and reset by TestEnv.backend(), so requests() holds only this test's
     * calls.
     */
    private Backend backend;
    private Context app;
    /**
     * Every MainActivity built here, so stopTimers can cancel each one's slideshow timer after the
     * test.
     */
    private final List<MainActivity> logins = new ArrayList<>();
    /**
     * JUnit creates a new instance for each test method, so this captures the flag's value from
     * before the test changes it.
     */
    private final Boolean upToDate = HomeActivity.upToDate;

    @Before
    public void setUp() {
        // Besides resetting the backend, this cancels an earlier home screen's keep-alive timer
        // and lets pending tasks finish.
        backend = TestEnv.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopTimers() {
        for (MainActivity main : logins) {
            main.timer.cancel(); // the slideshow's timer thread
        }
        // Tests set this static flag on purpose; restoring it keeps one test's value out of the
        // next.
        HomeActivity.upToDate = upToDate;
    }

    private SharedPreferences prefs() {
        // The same file, opened in private mode, that the app and TestEnv.login write. Reading it
        // here sees what the screens stored.
        return app.getSharedPreferences("ihdfiveUserInfo", 0);
    }

    /** The log-in screen with storage allowed, once the update check has answered and shown the buttons. */
    private MainActivity loginScreen(Intent intent) {
        // Granted before the build, so the screen goes straight on. Only
        // refusedStoragePermissionClosesTheApp builds without this, to see the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume, and makes it visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        logins.add(main);
        // The buttons appear only once the update check has answered. Until then the looper is
        // pumped and polled.
        TestEnv.waitFor(() -> main.buttonlayout.getVisibility() == View.VISIBLE);
        return main;
    }

    private MainActivity loginScreen() {
        return loginScreen(new Intent(app, MainActivity.class));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static AlertDialog dialog() {
        // Robolectric's most recent dialog, or null if none was shown in this test.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private boolean requested(String part) {
        // A substring match over every request URL since the last reset. For example, ".apk"
        // matches any apk download.
        return backend.requests().stream().anyMatch(r -> r.contains(part));
    }

    /** Runs the action until the app calls System.exit(0), which is refused so this JVM lives on. */
    private static void untilExit(Runnable action) {
        // Both checkPermission overrides allow everything, so the test runs as before. Only
        // checkExit throws, which turns System.exit into an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The status is part of the message, so the check below tells exit 0 from any
                // other code.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // fail throws an AssertionError, which is an Error and not a RuntimeException. It
            // passes the catch below and fails the test.
            fail("the app did not exit");
        } catch (RuntimeException e) {
            Throwable cause = e;
            // The exception can arrive wrapped, so the cause chain is walked. If no
            // SecurityException is found, the last cause's message is compared and the assertion
            // fails.
            while (!(cause instanceof SecurityException) && cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertEquals("exit 0", cause.getMessage());
        } finally {
            // Runs even when the assertion fails, so no later code meets the exit-refusing
            // manager.
            System.setSecurityManager(null);
        }
    }

    // ---------------------------------------------------------------- J1 splash

    private IntroActivity splash() {
        // The launcher intent for the app's package must resolve to the splash.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.uflix.appv2");
        assertEquals(IntroActivity.class.getName(), className(launch));
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        VideoView video = intro.findViewById(R.id.videoView);
        // The video's URI is set some time after setup, so it is polled for before the check.
        TestEnv.waitFor(() -> shadowOf(video).getVideoURIString() != null);
        // Port 18765 is the one TestEnv passes to Backend.start.
        assertEquals("http://127.0.0.1:18765/app/intro.mp4", shadowOf(video).getVideoURIString());
        return intro;
    }

    @Test
    public void splashPlaysTheBackendsVideoAndOkTouchOrItsEndOpenLogin() {
        IntroActivity intro = splash();
        // With the default qualifiers, the splash stores "phone" as the screen kind.
        assertEquals("phone", prefs().getString("screen", ""));
        // Back is ignored on the splash, while an Enter key-down dismisses it and starts the
        // log-in.
        intro.onBackPressed();
        assertFalse(intro.isFinishing());
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(intro.isFinishing());
        Intent login = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), className(login));
        loginScreen(login); // shows the log-in buttons once the update check answers

        IntroActivity touched = splash();
        VideoView video = touched.findViewById(R.id.videoView);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) on the video is enough to leave the splash.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(touched.isFinishing());
        assertEquals(MainActivity.class.getName(), className(shadowOf(touched).getNextStartedActivity()));

        IntroActivity watched = splash();
        VideoView played = watched.findViewById(R.id.videoView);
        // Calling the completion listener directly stands for the video reaching its end. The null
        // player argument is unused by the check.
        shadowOf(played).getOnCompletionListener().onCompletion(null);
        assertTrue(watched.isFinishing());
        assertEquals(MainActivity.class.getName(), className(shadowOf(watched).getNextStartedActivity()));

        // A 1280x800 dp landscape screen makes the splash store "tablet" instead.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
        splash();
        assertEquals("tablet", prefs().getString("screen", ""));
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void lowDensityScreenStoresItsWidthInDpAndLogsIn() {
        IntroActivity intro = splash();
        DisplayMetrics metrics = new DisplayMetrics();
        intro.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = intro.getResources().getDisplayMetrics().density;
        // ldpi gives a density of 0.75, so 240 pixels would be stored as (int)(240 / 0.75) = 320.
        assertEquals(0.75f, density, 0);
        assertEquals((int) (metrics.widthPixels / density), prefs().getInt("screen_width", 0));

        MainActivity main = loginScreen();
        // editText2 and editText3 take the user name and password, as the stored prefs in
        // loginSavesTheSessionAndOpensHome confirm.
        type(main, R.id.editText2, "demo");
        type(main, R.id.editText3, "demo123");
        main.findViewById(R.id.button11).performClick();
        assertEquals(HomeActivity.class.getName(), className(TestEnv.started(main)));
    }

    // ---------------------------------------------------------------- J2 update

    private void assertInstallerStarted(MainActivity main) throws Exception {
        // Waits for the intent, because the download runs in the background before the installer
        // starts.
        Intent install = TestEnv.started(main);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content://com.uflix.appv2.fileprovider/downloads/uflix/app.apk", install.getDataString());
        // Exactly the read grant: any other flag makes this equality fail.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
        assertTrue(main.isFinishing());
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "uflix/app.apk");
        // Compares the file's first four bytes. An empty or short download is padded with zeros by
        // copyOf and fails this check.
        assertArrayEquals(new byte[] {'P', 'K', 5, 6}, Arrays.copyOf(Files.readAllBytes(apk.toPath()), 4));
        assertTrue(requested("/app/app-release.apk"));
    }

    @Test
    public void newerVersionOffersTheChangelogAndOkDownloadsAndInstalls() throws Exception {
        // Log-in requests send app_version=25, so a latest version of 26 makes the check offer an
        // update.
        backend.setLatestVersion(26);
        // Set to true first, so the check visibly turns it false when it finds the newer version.
        HomeActivity.upToDate = true;
        MainActivity declined = loginScreen();
        AlertDialog offer = dialog();
        assertNotNull(offer);
        assertEquals("มีเวอร์ชันใหม่: Faster start-up\nBug fixes", message(offer)); // Thai until English is chosen
        assertFalse(HomeActivity.upToDate);
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the dialog's click handling, which is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Declining fetches no package and opens nothing.
        assertFalse(requested(".apk"));
        assertNull(shadowOf(declined).getNextStartedActivity());

        MainActivity main = loginScreen();
        // A fresh log-in screen offers the update again. Accepting downloads the package and
        // starts the installer.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertInstallerStarted(main);
    }

    @Test
    public void sameVersionAsksNothingAndTheUpdateButtonStillInstalls() throws Exception {
        // Set to false first, so the check visibly sets it true on finding the same version.
        HomeActivity.upToDate = false;
        MainActivity main = loginScreen();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(HomeActivity.upToDate);
        main.findViewById(R.id.btnUpdate).performClick();
        assertInstallerStarted(main);
    }

    @Test
    public void failedVersionCheckGoesOnAndAFailedDownloadStartsNoInstaller() {
        // Requests whose URL matches the given part fail. The update check then answers with no
        // dialog and counts as up to date.
        backend.fail("/app/version.xml");
        HomeActivity.upToDate = false;
        MainActivity main = loginScreen();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(HomeActivity.upToDate);

        backend.fail(".apk");
        main.findViewById(R.id.btnUpdate).performClick();
        // The download is also made to fail, so the button's background task ends in this toast.
        TestEnv.waitFor(() -> "Update error!".equals(ShadowToast.getTextOfLatestToast()));
        // Lets any remaining task finish, so a late installer start would still be seen below.
        TestEnv.settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    // ---------------------------------------------------------------- J3 log-in

    @Test
    public void loginSavesTheSessionAndOpensHome() {
        MainActivity main = loginScreen();
        type(main, R.id.editText2, "demo");
        type(main, R.id.editText3, "demo123");
        main.findViewById(R.id.button11).performClick();
        Intent home = TestEnv.started(main);
        assertEquals(HomeActivity.class.getName(), className(home));
        assertTrue(main.isFinishing());
        assertEquals("demo", prefs().getString("Username", ""));
        assertEquals("demo123", prefs().getString("Password", ""));
        assertEquals(backend.sessionOf("demo"), prefs().getString("Session", ""));
        // The credentials go into the query as typed. forcelogin=1 is part of the request.
        assertTrue(requested("user/loginnew/?user_email=demo&user_password=demo123&forcelogin=1"));
        // The user agent set in TestEnv, URL-encoded, followed by the app version.
        assertTrue(requested("&ua=Dalvik%2F2.1.0+%28Linux%3B+U%3B+Android+15%29&app_version=25"));
    }

    @Test
    public void wrongPasswordShowsTheAuthErrorAndTheButtonsAgain() {
        MainActivity main = loginScreen();
        type(main, R.id.editText2, "demo");
        type(main, R.id.editText3, "nope");
        main.findViewById(R.id.button11).performClick();
        // The buttons hide as soon as the click sends the request, and return when the answer
        // comes.
        assertEquals(View.INVISIBLE, main.buttonlayout.getVisibility());
        TestEnv.waitFor(() -> main.buttonlayout.getVisibility() == View.VISIBLE);
        assertEquals("เข้าสู่ระบบไม่สำเร็จ\n\nชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง", message(dialog()));
        // The progress bar is hidden again after the refusal.
        assertEquals(View.INVISIBLE, main.pb.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(backend.sessionOf("demo"));
        assertEquals("", prefs().getString("Session", ""));

        // a log-in with no answer is refused the same way
        backend.fail("user/loginnew");
        MainActivity again = loginScreen();
        type(again, R.id.editText2, "demo");
        type(again, R.id.editText3, "demo123");
        again.findViewById(R.id.button11).performClick();
        TestEnv.waitFor(() -> again.buttonlayout.getVisibility() == View.VISIBLE);
        // Built from the app's string resources, so the check holds in whichever language is
        // active.
        assertEquals(again.getString(R.string.err_auth_box_title) + "\n\n" + again.getString(R.string.err_auth_user),
                message(dialog()));
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("", prefs().getString("Session", ""));
    }

    @Test
    public void posterSlideshowShowsBackendPostersAndIsCachedAnHour() {
        MainActivity main = loginScreen();
        // The poster list is fetched with the guest session, before anyone logs in.
        assertTrue(requested("vod/get/cat/?catid=pop&user_loggedsession=guest"));
        // Both switchers move to their second child once the two poster images have been drawn.
        TestEnv.waitFor(() -> main.vs.getDisplayedChild() == 1 && main.vs2.getDisplayedChild() == 1
                && main.pbgpart2.getDrawable() != null && main.cvpart2.getDrawable() != null);
        assertTrue(requested("/images/"));
        // The fetched list goes to the loginitems file, and the fetch time goes to
        // login_last_cache.
        assertTrue(new File(main.getFilesDir(), "loginitems").isFile());
        assertNotEquals(0, prefs().getInt("login_last_cache", 0));

        // Only the backend's state and request log are cleared here. The app's file and prefs
        // stay, so the next screen reads them.
        backend.reset();
        MainActivity again = loginScreen();
        TestEnv.waitFor(() -> again.vs.getDisplayedChild() == 1);
        assertFalse(requested("vod/get/cat/")); // from the loginitems file
    }

    @Test
    public void refusedStoragePermissionClosesTheApp() {
        // Built without the storage grant, so the screen asks for the permissions.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        logins.add(main);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(MainActivity.REQUIRED_PERMISSIONS, asked.requestedPermissions);
        assertFalse(main.isFinishing());
        // Both permissions are denied, which closes the screen with a toast naming the write
        // permission.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
        assertEquals("Required permission 'android.permission.WRITE_EXTERNAL_STORAGE' not granted, exiting",
                ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- J4 register, J5 forgotten password

    private Activity openFromLogin(int button) {
        // Robolectric records a started intent but does not start the activity. The activity the
        // intent names is therefore built by hand.
        MainActivity main = loginScreen();
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        try {
            // asSubclass rejects a class that is not an Activity, and a missing class is turned
            // into an assertion failure below.
            return Robolectric.buildActivity(Class.forName(className(intent)).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The fields in order: user, password, confirmation, email, phone. button2 submits.
     */
    private static void register(Activity form, String user, String password, String confirm, String email, String phone) {
        type(form, R.id.editText9, user);
        type(form, R.id.editText10, password);
        type(form, R.id.editText11, confirm);
        type(form, R.id.editText12, email);
        type(form, R.id.editText13, phone);
        form.findViewById(R.id.button2).performClick();
    }

    @Test
    public void registerSavesTheNewUserAtTheBackend() {
        Activity form = openFromLogin(R.id.btnReg);
        assertTrue(form instanceof RegisterActivity);
        // The '&' in the password and the '@' in the email check that the request encodes them.
        register(form, "newbie", "pass&1234", "pass&1234", "newbie@mail.example", "0801112222");
        TestEnv.waitFor(form::isFinishing);
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
        // They arrive as %26 and %40.
        assertTrue(requested("username=newbie&password=pass%261234&passwordconfirm=pass%261234&phone=0801112222"
                + "&email=newbie%40mail.example"));
        // TestEnv.login puts the password into the URL as given, so it is passed pre-encoded. A
        // session of "na" means the log-in was refused, as the next test relies on.
        assertNotEquals("na", TestEnv.login("newbie", "pass%261234", "phone"));
    }

    @Test
    public void registerShowsTheBackendsRefusal() {
        Activity form = openFromLogin(R.id.btnReg);
        TextView err = form.findViewById(R.id.txtErr);
        register(form, "newbie", "pass1234", "pass9999", "x@mail.example", "0801112222");
        // The backend refuses mismatched passwords, and its text appears in txtErr while the form
        // stays open.
        TestEnv.waitFor(() -> err.getVisibility() == View.VISIBLE && err.getText().toString().equals("The passwords do not match"));
        assertFalse(form.isFinishing());
        assertEquals("na", TestEnv.login("newbie", "pass1234", "phone"));
    }

    @Test
    public void forgottenPasswordNeedsTheUsersContact() {
        Activity form = openFromLogin(R.id.btnForgetPass);
        assertTrue(form instanceof ForgetPassActivity);
        TextView err = form.findViewById(R.id.txtErr);
        // "ghost" does not go with demo's contact, so the backend refuses the reset.
        type(form, R.id.editText6, "ghost");
        type(form, R.id.editText7, "demo@uflix.example");
        form.findViewById(R.id.button2).performClick();
        TestEnv.waitFor(() -> err.getVisibility() == View.VISIBLE);
        assertEquals("The user ID and contact do not match", err.getText().toString());

        type(form, R.id.editText6, "demo");
        form.findViewById(R.id.button2).performClick();
        // The error is hidden as soon as the form is sent again, before the answer arrives.
        assertEquals(View.GONE, err.getVisibility());
        TestEnv.waitFor(form::isFinishing);
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
        // The contact goes into the query unencoded, '@' included.
        assertTrue(requested("resetpass/?appversion=25&userid=demo&contact=demo@uflix.example"));
    }

    // ---------------------------------------------------------------- J6 language

    @Test
    public void languageToggleRestartsLoginInTheOtherLanguage() {
        // English is saved before the screen is built, so it starts in English.
        prefs().edit().putString("languagesaved", "en").commit();
        MainActivity main = loginScreen();
        // The toggle shows the label of the other language.
        assertEquals(app.getString(R.string.lang_th), text(main, R.id.icoLang));
        assertEquals("Log in", text(main, R.id.button11));
        main.findViewById(R.id.icoLang).performClick();
        assertEquals("Change the language?", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining keeps the screen open.
        assertFalse(main.isFinishing());

        main.findViewById(R.id.icoLang).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        // Accepting saves Thai and restarts the log-in screen.
        assertEquals("th", prefs().getString("languagesaved", ""));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), className(restart));
        MainActivity thai = loginScreen(restart);
        // The restarted screen runs in the saved language, and its toggle now offers English.
        assertEquals("th", thai.getResources().getConfiguration().locale.getLanguage());
        assertEquals(app.getString(R.string.lang_en), text(thai, R.id.icoLang));
        assertEquals("เข้าสู่ระบบ", text(thai, R.id.button11));

        TestEnv.login("demo", "demo123", "phone");
        // Settings sends the saved language. None of the requests may still carry "en".
        Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();
        TestEnv.waitFor(() -> requested("settings/?lang=th&user_loggedsession="));
        assertFalse(requested("lang=en"));
    }

    // ---------------------------------------------------------------- J7 exit

    @Test
    public void backOnLoginAsksThenLogsOutAndLeaves() {
        MainActivity main = loginScreen();
        // Back does not leave at once: it asks first.
        main.onBackPressed();
        AlertDialog ask = dialog();
        assertEquals("ต้องการปิดแอปหรือไม่?", message(ask));
        // Confirming ends with System.exit(0), which untilExit catches.
        untilExit(() -> {
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        Intent leave = shadowOf(main).getNextStartedActivity();
        // Before exiting, the screen starts the home launcher and finishes.
        assertEquals(Intent.ACTION_MAIN, leave.getAction());
        assertTrue(leave.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(main.isFinishing());
        // The log-out request must have been sent by the time of the exit.
        assertTrue(requested("user/logout/?user_loggedsession=")); // before the process ends
    }

    @Test
    public void backOnHomeAsksThenEndsTheSessionAndLeaves() {
        // Stores a session in prefs, so the home screen starts as a logged-in user.
        TestEnv.login("demo", "demo123", "phone");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        home.onBackPressed();
        AlertDialog ask = dialog();
        assertEquals("Do you want to close the app?", message(ask));
        // Declining keeps the home screen.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());

        home.onBackPressed();
        AlertDialog again = dialog();
        untilExit(() -> {
            again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        Intent leave = shadowOf(home).getNextStartedActivity();
        assertTrue(leave.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
        // The logout runs in the background, so the session's end at the backend is waited for.
        TestEnv.waitFor(() -> backend.sessionOf("demo") == null);
    }

    // ---------------------------------------------------------------- J10 session

    @Test
    public void keepAliveLeavesALiveSessionAndEndsAnExpiredOne() {
        // The token the keep-alive and log-out requests are expected to carry.
        String session = TestEnv.login("demo", "demo123", "phone");
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        TestEnv.waitFor(() -> requested("user/keepalive/?appversion=25&user_loggedsession=" + session));
        TestEnv.settle(); // the keep-alive's answer is in
        // A live session leaves the home screen as it was.
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The session ends at the backend, so the next keep-alive finds it expired.
        backend.endSession("demo");
        controller.pause().resume(); // back on Home: the timer checks at once, then every minute
        TestEnv.waitFor(() -> "Session Expired, please log in again".equals(ShadowToast.getTextOfLatestToast()));
        // An expired session sends the user back to the log-in screen.
        assertEquals(MainActivity.class.getName(), className(TestEnv.started(home)));
        assertTrue(home.isFinishing());
        // The app then logs out with the old token.
        TestEnv.waitFor(() -> requested("user/logout/?user_loggedsession=" + session));
    }

    @Test
    public void homeWithoutSessionOpensTheErrorScreen() {
        // No log-in has happened, so prefs hold no session for the home screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        List<String> opened = new ArrayList<>();
        TestEnv.waitFor(() -> {
            // The screen starts more than one activity, so every started intent is drained and its
            // class collected until the log-in screen appears.
            for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
                opened.add(className(i));
            }
            return opened.contains(MainActivity.class.getName());
        });
        // The error screen must be among the collected starts as well.
        assertTrue(opened.contains(ErrorActivity.class.getName()));

        // Built without an intent, to check its reload button on its own.
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        // Reload goes back to the log-in screen and finishes the error screen.
        error.findViewById(R.id.errReload).performClick();
        assertEquals(MainActivity.class.getName(), className(shadowOf(error).getNextStartedActivity()));
        assertTrue(error.isFinishing());
    }
}
