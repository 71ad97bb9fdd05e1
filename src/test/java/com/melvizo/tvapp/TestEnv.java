package com.melvizo.tvapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.tv.ui.ApiClient;
import uflix.backend.Backend;

/* Test environment: the backend replacement on the port the app's settings name, a logged-in user, waiting
   for the app's background tasks, and what the tests share to drive the screens. */
public final class TestEnv {

    /**
     * Shared by every test in the JVM; it is only read or set inside the synchronized backend().
     */
    private static Backend backend;

    private TestEnv() {
    }

    /** The backend replacement, started once per JVM and reset to its data file. */
    public static synchronized Backend backend() {
        if (backend == null) {
            // Android's Blowfish comes from Bouncy Castle, which takes the app's key spec as Android does
            Security.insertProviderAt(new BouncyCastleProvider(), 1);
            // the user agent that Android's runtime always sets and the log-in sends
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
            // Robolectric's spinner shadow reports Gallery.setSelection at once with a null row view, where Android
            // selects on the next layout with the row's view (which the category listeners mark selected)
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
            // This must be the port the app's api_url setting names, or the app's requests reach
            // no server.
            backend = Backend.start(18765);
        }
        if (HomeActivity.refreshTimer != null) {
            HomeActivity.refreshTimer.cancel(); // the keep-alive timer of an earlier test's home screen
        }
        // an earlier test's keep-alive still under way would find its session gone after the reset and log out
        // (by the shared static token) this test's session: let it and the log-out it starts end first
        settle();
        // The first settle's idle delivers the keep-alive answer, which can start the log-out as a
        // new task. The second settle waits for that log-out.
        settle();
        backend.reset();
        return backend;
    }

    /** Logs the user in at the backend and stores what MainActivity stores after a log-in. */
    public static String login(String user, String password, String screen) {
        Context context = RuntimeEnvironment.getApplication();
        ApiClient client = new ApiClient();
        // The user and password go into the query as they are, so they must need no URL encoding.
        String xml = client.fetch(context.getString(com.uflix.appv2.R.string.api_url)
                + "user/loginnew/?user_email=" + user + "&user_password=" + password + "&forcelogin=1");
        // When the log-in is refused, this text is stored as the session anyway.
        String session = client.getElementText(client.parseXml(xml).getDocumentElement(), "user_loggedsession");
        // Mode 0 is private. commit writes before returning, so an activity started next reads
        // these values.
        context.getSharedPreferences("ihdfiveUserInfo", 0).edit()
                .putString("Username", user).putString("Password", password).putString("Session", session)
                .putString("screen", screen).commit();
        return session;
    }

    /** The stream the ExoPlayer stand-in was prepared with (its HlsMediaSource keeps the playlist Uri). */
    public static String streamOf(ExoPlayer player) {
        try {
            Field source = SimpleExoPlayer.class.getDeclaredField("mediaSource");
            source.setAccessible(true);
            Object hls = source.get(player);
            // A player that was never prepared gives "", so a comparison with the expected stream
            // fails instead of throwing.
            if (hls == null) {
                return "";
            }
            Field uri = hls.getClass().getDeclaredField("manifestUri");
            uri.setAccessible(true);
            return String.valueOf(uri.get(hls));
        } catch (ReflectiveOperationException e) {
            // Missing fields fail the test at once rather than yielding an empty stream.
            throw new AssertionError(e);
        }
    }

    /** Makes the app find MX Player installed. */
    public static void installMxPlayer() {
        PackageInfo mxPlayer = new PackageInfo();
        mxPlayer.packageName = "com.mxtech.videoplayer.ad";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mxPlayer);
    }

    /** The next activity the screen starts, waiting for it while the app's tasks run. */
    public static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand out the intent. Each intent taken is removed,
        // so a second call gives the next start.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Fails when a log line holds the text: sessions, passwords and payment codes stay out of the log. */
    public static void assertNotLogged(String secret) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(secret)) {
                throw new AssertionError("logged under " + item.tag + ": " + item.msg);
            }
        }
    }

    /** The view the list's adapter gives for the row. */
    public static View row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a fresh row rather than fill a recycled one.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the list's row. */
    public static void click(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, 0);
    }

    /** The text of the given TextView in each row of a shown list. */
    public static List<String> titles(AdapterView<?> list, int id) {
        List<String> names = new ArrayList<>();
        // A list with no adapter, or one not visible, gives an empty list.
        for (int i = 0; list.getAdapter() != null && list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return names;
    }

    /** Runs the main looper with the clock moving on, for the screens' delayed loads and timers. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until none of the app's AsyncTasks runs, then delivers their results. */
    public static void settle() {
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the app's AsyncTasks run on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time of 30 seconds, as the tasks run on real threads.
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling before the check delivers results that finished tasks have already posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that holds at the
            // deadline still passes.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                // The pause gives the task threads time to run between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
