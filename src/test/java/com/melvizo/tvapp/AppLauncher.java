/*
 * Starts the app's launcher activity under Robolectric against the local backend, prints its view
 * tree and saves a screenshot of it. main runs the single test through JUnitCore, so the same code
 * works both as a test and as a program whose exit status reports success. The backend is stopped
 * in a finally block even when the start fails.
 */
package com.melvizo.tvapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import uflix.backend.Backend;

/* The start: runs the app as Robolectric hosts it, against the backend replacement on this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        // Failures are printed one by one; the exit code is 0 only when the test passed and 1
        // otherwise.
        org.junit.runner.Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("start failed: " + failure.getMessage());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Backend backend = TestEnv.backend();
        try {
            // The launch intent is looked up for the app's package, so whichever activity the
            // manifest marks as launcher is the one started.
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.uflix.appv2");
            Class<? extends Activity> cls;
            try {
                // A class named in the manifest but absent from the classpath is reported as an
                // AssertionError with a readable message, not a bare ClassNotFoundException.
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError("the LAUNCHER activity " + e.getMessage() + " is not in the build yet");
            }
            // setup() takes the activity through create, start, resume and visible.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Fifty rounds of draining the main looper with a 20 ms pause let background work such
            // as network answers post its results back. That is about one second plus the time the
            // posted work takes.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Started " + cls.getName());
            print(root, "");
            // The screenshot.dir system property overrides the default target/screenshots.
            File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
            dir.mkdirs();
            // createBitmap rejects a width or height of 0, so a root that is not yet measured
            // still gets a 1x1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, "launch.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getPath());
        } finally {
            backend.stop();
        }
    }

    /**
     * Prints one line per view, with children indented two spaces more than their parent. A line
     * looks like LinearLayout #top [0,0 1080x200], followed by hidden when the view is not visible
     * and by the text of any TextView.
     */
    private static void print(View view, String indent) {
        String id = "";
        try {
            // Ids created at run time have no resource entry, so the lookup throws and the id is
            // left out.
            id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException generatedId) {
        }
        String text = view instanceof TextView ? " text=\"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + " [" + view.getLeft() + "," + view.getTop()
                + " " + view.getWidth() + "x" + view.getHeight() + "]" + (view.getVisibility() == View.VISIBLE ? "" : " hidden") + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
