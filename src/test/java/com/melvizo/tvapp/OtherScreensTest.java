/*
 * Robolectric tests that start OverlayService and four screens directly by intent with their
 * extras, then check what each puts on screen, what it starts next and what it leaves in the
 * backend. Each test builds its activity or service with a Robolectric controller and runs the
 * main looper forward in virtual time so delayed work fires. The shared backend from TestEnv and
 * the application context are fetched again before every test.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.uflix.appv2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import uflix.backend.Backend;

/* The overlay watermark service and the screens nothing in the code starts, opened by intent with their extras. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * The backend replacement from TestEnv; tests read its session table and mark codes paid
     * through it.
     */
    private Backend backend;
    private Context app;

    @Before
    public void setUp() {
        backend = TestEnv.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void overlayServiceShowsTheSessionWatermarkUntilStopped() {
        // The returned session string is what the overlay is expected to show, split over two
        // lines.
        String session = TestEnv.login("demo", "demo123", "phone");
        ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class,
                new Intent(app, OverlayService.class)).create().startCommand(0, 1);
        OverlayService service = controller.get();
        // The window manager's shadow lists the views added as system windows, so the overlay's
        // presence can be checked directly.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().contains(service.overlayText));
        String nl = System.getProperty("line.separator");
        // The watermark breaks the session at its midpoint with the platform line separator: a
        // 10-character session gives 5 + newline + 5, and an 11-character one gives 5 + newline +
        // 6, because integer division rounds half down.
        int half = session.length() / 2;
        assertEquals(session.substring(0, half) + nl + session.substring(half), service.overlayText.getText().toString());

        // Destroying the service must remove both the text view and its layout from the window
        // manager.
        controller.destroy();
        assertFalse(windows.getViews().contains(service.overlayText));
        assertFalse(windows.getViews().contains(service.overlayLayout));
    }

    /**
     * The "msg" extra holds a prefix and the text shown, joined by a bar; the tests below expect
     * only the part after the bar in textView61.
     */
    private LoggedAlert alert() {
        Intent intent = new Intent(app, LoggedAlert.class).putExtra("msg", "logged|Your account is in use on another device");
        return Robolectric.buildActivity(LoggedAlert.class, intent).setup().get();
    }

    @Test
    public void loggedAlertCountsDownThenLogsOutUnlessCancelled() {
        TestEnv.login("demo", "demo123", "tablet");
        // The home screen is kept so the test can check that a logout run by the alert's countdown
        // finishes it too.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();

        LoggedAlert cancelled = alert();
        assertEquals("Your account is in use on another device", ((TextView) cancelled.findViewById(R.id.textView61)).getText());
        cancelled.findViewById(R.id.btncancel).performClick();
        assertTrue(cancelled.isFinishing());
        // Eleven virtual seconds run past the 10-second countdown, so a cancelled alert must
        // neither end the session nor open another screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNotNull(backend.sessionOf("demo"));
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        LoggedAlert expiring = alert();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int left = Integer.parseInt(((TextView) expiring.findViewById(R.id.mTextField)).getText().toString());
        assertTrue("seconds left: " + left, left >= 6 && left <= 7); // 10 s from the start, 3 s gone
        assertFalse(expiring.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // The session's removal is polled rather than asserted at once, and only after it is gone
        // are the preference and screen checks made.
        TestEnv.waitFor(() -> backend.sessionOf("demo") == null);
        // The logout stores "yes" under noautologin so the login screen does not sign back in by
        // itself.
        assertEquals("yes", app.getSharedPreferences("ihdfiveUserInfo", 0).getString("noautologin", ""));
        assertTrue(home.isFinishing());
        assertTrue(expiring.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(expiring).getNextStartedActivity().getComponent().getClassName());

        // destroyed before the end (a rotation, say): its countdown ends with it
        TestEnv.login("demo", "demo123", "tablet");
        // Uses a different prefix before the bar than alert() does, with the same text.
        ActivityController<LoggedAlert> gone = Robolectric.buildActivity(LoggedAlert.class,
                new Intent(app, LoggedAlert.class).putExtra("msg", "x|Your account is in use on another device")).setup();
        gone.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNotNull(backend.sessionOf("demo"));
        assertNull(shadowOf(gone.get()).getNextStartedActivity());
    }

    /**
     * Builds the dialog screen with the "type" and "msg" extras it reads when created.
     */
    private SaulDialogActivity saul(String type, String msg) {
        Intent intent = new Intent(app, SaulDialogActivity.class).putExtra("type", type).putExtra("msg", msg);
        return Robolectric.buildActivity(SaulDialogActivity.class, intent).setup().get();
    }

    @Test
    public void saulDialogShowsMessageAndGoesToTheChannel() {
        // A privmsg shows the text as given and hides the cancel button; OK only closes the
        // screen.
        SaulDialogActivity message = saul("privmsg", "Your package ends tomorrow");
        assertEquals("Your package ends tomorrow", message.saulTextView.getText().toString());
        assertEquals(View.GONE, message.messageCancelButton.getVisibility());
        message.messageOkButton.performClick();
        assertTrue(message.isFinishing());

        // Each row holds the type, the raw msg, the expected channel and the expected text; the
        // goal row has three fields split by "||", and the channel is expected from the first and
        // the text from the last, with the middle one unused.
        String[][] cases = {{"reminder", "hd-ch3||Prime Time Drama starts now", "hd-ch3", "Prime Time Drama starts now"},
                {"goal", "sport-1||x||GOAL! Red Lions 1-0", "sport-1", "GOAL! Red Lions 1-0"}};
        for (String[] c : cases) {
            SaulDialogActivity dialog = saul(c[0], c[1]);
            assertEquals(c[3], dialog.saulTextView.getText().toString());
            assertEquals("Go to Channel", dialog.messageOkButton.getText().toString());
            assertEquals(View.VISIBLE, dialog.messageCancelButton.getVisibility());
            dialog.messageOkButton.performClick();
            Intent play = shadowOf(dialog).getNextStartedActivity();
            // OK starts the native player, passing the channel under the LASTCHANNEL extra.
            assertEquals(TvExoPlayerActivityNative.class.getName(), play.getComponent().getClassName());
            assertEquals(c[2], play.getStringExtra("LASTCHANNEL"));
            assertTrue(dialog.isFinishing());

            // A fresh dialog per case, so cancel is tested on a screen that has started nothing.
            SaulDialogActivity dismissed = saul(c[0], c[1]);
            dismissed.messageCancelButton.performClick();
            assertTrue(dismissed.isFinishing());
            assertNull(shadowOf(dismissed).getNextStartedActivity());
        }
    }

    @Test
    public void recActivityListsTheRecordingsFolder() throws Exception {
        // The folder the screen lists, under external storage; each subfolder is one recording.
        File folder = new File(Environment.getExternalStorageDirectory(), "streambox/recordings");
        // Built before the folder exists, so the adapter is empty instead of the screen failing.
        ListView empty = Robolectric.buildActivity(RecActivity.class).setup().get().listView;
        assertEquals(0, empty.getAdapter().getCount()); // no folder yet

        File show = new File(folder, "Night_Match");
        assertTrue(show.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(show, "thumb.jpg"))) {
            // These bytes must decode to an image, since the last assertion needs imgThumb to hold
            // a drawable.
            out.write(Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAAC0lEQVR4XmNgAAIAAAUAAQYUdaMAAAAASUVORK5CYII="));
        }
        File video = new File(show, "match.mkv");
        try (RandomAccessFile raf = new RandomAccessFile(video, "rw")) {
            // A sparse file of 3 × 1024 × 1024 = 3,145,728 bytes, which the screen shows as "3MB".
            raf.setLength(3L * 1024 * 1024);
        }
        // The date is parsed in the default time zone and compared back through the same zone
        // below, so the test does not depend on where it runs.
        long modified = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("01/05/2024 20:00").getTime();
        assertTrue(video.setLastModified(modified));

        RecActivity rec = Robolectric.buildActivity(RecActivity.class).setup().get();
        assertEquals(1, rec.listView.getAdapter().getCount());
        // The list shows the subfolder's name, not the video file inside it.
        assertEquals("Night_Match", rec.listView.getAdapter().getItem(0));
        AdapterView.OnItemSelectedListener selected = rec.listView.getOnItemSelectedListener();
        // The details are filled on selection, so the listener is called directly with no real
        // view.
        selected.onItemSelected(rec.listView, null, 0, 0);
        assertEquals("3MB", rec.txtFileSize.getText().toString());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(modified)), rec.txtFileDate.getText().toString());
        assertNotNull(((ImageView) rec.findViewById(R.id.imgThumb)).getDrawable());
    }

    @Test
    public void scheduleAndRecPlayerOpen() {
        // Both screens are only checked to open without finishing at once.
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        assertFalse(schedule.isFinishing());
        assertNotNull(schedule.findViewById(android.R.id.content));
        assertFalse(Robolectric.buildActivity(RecPlayerActivity.class).setup().get().isFinishing());
    }
}
