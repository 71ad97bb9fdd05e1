package com.melvizo.tvapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.security.Security;
import java.util.function.BooleanSupplier;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.RuntimeEnvironment;

import app.tv.ui.ApiClient;
import uflix.backend.Backend;

/* Test environment: the backend replacement on the port the app's settings name, a logged-in user, and waiting
   for the app's background tasks. */
public final class TestEnv {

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
            backend = Backend.start(18765);
        }
        backend.reset();
        return backend;
    }

    /** Logs the user in at the backend and stores what MainActivity stores after a log-in. */
    public static String login(String user, String password, String screen) {
        Context context = RuntimeEnvironment.getApplication();
        ApiClient client = new ApiClient();
        String xml = client.fetch(context.getString(com.uflix.appv2.R.string.api_url)
                + "user/loginnew/?user_email=" + user + "&user_password=" + password + "&forcelogin=1");
        String session = client.getElementText(client.parseXml(xml).getDocumentElement(), "user_loggedsession");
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
            if (hls == null) {
                return "";
            }
            Field uri = hls.getClass().getDeclaredField("manifestUri");
            uri.setAccessible(true);
            return String.valueOf(uri.get(hls));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; the app's AsyncTasks run on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
