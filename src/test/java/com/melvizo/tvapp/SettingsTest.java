/*
 * Drives the settings screens under Robolectric against the TestEnv backend. Each test logs in as
 * the demo user on a phone or tablet profile, builds a hub or settings activity, clicks its
 * buttons, then checks labels, saved preferences, started intents, toasts, dialogs and the
 * backend's recorded request paths. A screen opened by a click is built through next from the
 * intent the previous activity recorded, so a chain such as hub, settings, picker runs with the
 * intents the app itself builds. Two HomeActivity statics are captured per instance and written
 * back in tearDown, because the update and feedback tests overwrite them.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.uflix.appv2.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uflix.backend.Backend;

/* Settings: the hubs (tablet OtherSetting, phone OtherSetting_Phone and SettingsActivity), the pickers that save at
   the backend's settings/, the local switches, speed test, feedback, update and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The tests inspect its requests() list to prove a call was made, and call fail(...) to make
     * later requests for a path fail.
     */
    private Backend backend;
    private Context app;
    /**
     * JUnit constructs a new instance for each test method, so these capture the statics before
     * the test runs. tearDown can then put back whatever the test assigned. Without this, a false
     * upToDate or the feedback contact text would leak into later tests.
     */
    private final Boolean upToDate = HomeActivity.upToDate;
    private final String appVersion = HomeActivity.appVersion;

    @Before
    public void setUp() {
        backend = TestEnv.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        HomeActivity.upToDate = upToDate;
        HomeActivity.appVersion = appVersion;
    }

    /**
     * This is the preferences file the activities use (mode 0 is MODE_PRIVATE). Writes here are
     * what the screens see, and reads here observe what they saved.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("ihdfiveUserInfo", 0);
    }

    /** Builds the activity the given one started last, with the intent it built. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> next(Activity from) {
        // getNextStartedActivity consumes the most recently started intent, so one click is
        // matched to one call. A null result means the click started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            // The class is resolved from the intent's component name and cast to the caller's T.
            // Because the cast is unchecked, a wrong T only fails when the caller uses get().
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible. The recorded
            // intent is passed so any extras the source screen added reach the new one.
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The phone path: OtherSetting_Phone's Settings button opens SettingsActivity. */
    private ActivityController<SettingsActivity> phoneSettings() {
        prefs().edit().putString("languagesaved", "en").commit(); // labels in English, not the default Thai
        OtherSetting_Phone hub = Robolectric.buildActivity(OtherSetting_Phone.class,
                new Intent(app, OtherSetting_Phone.class)).setup().get();
        // SettingsActivity is reached through the hub's button so that it receives whatever intent
        // the hub builds, not a bare one.
        hub.findViewById(R.id.btnSetting).performClick();
        return next(hub);
    }

    /** The Feedback button (it has no id): the view with that label. */
    private static View feedbackButton(Activity a) {
        // Text matching is used because the button has no id. The size check fails if there are
        // zero or several matches, rather than clicking the wrong view.
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(R.string.feedback),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens a picker from the hub's button, checks the row's name and picks it; the picker closes. */
    private static void pick(Activity hub, int button, int row, String name) {
        // The row index and its expected label are checked together, so a reordered list fails
        // here instead of saving the wrong choice.
        hub.findViewById(button).performClick();
        Activity picker = next(hub).get();
        ListView list = picker.findViewById(R.id.listView);
        // The picker fills its list asynchronously, so this waits for the adapter to have more
        // than row entries. For example, row 2 needs at least 3.
        TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        // getView builds a fresh row from the adapter, so the label can be read even if the
        // ListView has not laid out its children.
        View rowView = list.getAdapter().getView(row, null, list);
        assertEquals(name, ((TextView) rowView.findViewById(R.id.textView33)).getText().toString());
        // Position and id are both passed as row. The picker is expected to save and finish from
        // this item click, which the isFinishing check confirms.
        list.performItemClick(rowView, row, row);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void phoneSettingsShowBackendValuesAndEachPickerChangesThem() {
        TestEnv.login("demo", "demo123", "phone");
        ActivityController<SettingsActivity> controller = phoneSettings();
        SettingsActivity s = controller.get();
        // Only the server label is awaited. The other five are asserted at once, so this test
        // expects them to be filled by the time the server label is.
        TestEnv.waitFor(() -> text(s, R.id.btnTvServer).equals("TV Server: ISP A"));
        assertEquals("TV Quality: auto", text(s, R.id.btnTvRes));
        assertEquals("VOD Server: Server 1", text(s, R.id.btnVodServer));
        assertEquals("VOD Quality: 720", text(s, R.id.btnVodRes));
        assertEquals("Audio: Thai", text(s, R.id.btnVodAudio));
        assertEquals("Subtitles: Thai", text(s, R.id.btnVodSub));

        // A row's name is not the label text shown afterwards. For example, picking "Full HD
        // 1080p" at row 2 reads back as "TV Quality: 1080" after the reload.
        pick(s, R.id.btnTvRes, 2, "Full HD 1080p");
        pick(s, R.id.btnTvServer, 1, "ISP B");
        pick(s, R.id.btnVodServer, 1, "Server 2");
        pick(s, R.id.btnVodRes, 2, "Full HD 1080p");
        pick(s, R.id.btnVodAudio, 1, "Soundtrack");
        pick(s, R.id.btnVodSub, 1, "English");

        // Pausing and resuming makes the screen show the values again, and the wait below only
        // passes once they reflect what each pick saved on the backend.
        controller.pause().resume();
        TestEnv.waitFor(() -> text(s, R.id.btnTvServer).equals("TV Server: ISP B"));
        assertEquals("TV Quality: 1080", text(s, R.id.btnTvRes));
        assertEquals("VOD Server: Server 2", text(s, R.id.btnVodServer));
        assertEquals("VOD Quality: 1080", text(s, R.id.btnVodRes));
        assertEquals("Audio: Soundtrack", text(s, R.id.btnVodAudio));
        assertEquals("Subtitles: English", text(s, R.id.btnVodSub));
    }

    @Test
    public void phoneLocalSwitchesChangeTheirPreferenceAndLabel() {
        TestEnv.login("demo", "demo123", "phone");
        // With private_enabled already true, the VIP button starts as ON.
        prefs().edit().putBoolean("private_enabled", true).commit();
        SettingsActivity s = phoneSettings().get();

        assertEquals("MX Player: OFF", text(s, R.id.btnMX));
        // The external-player switch changes its label and the extplayer preference in the same
        // click.
        s.findViewById(R.id.btnMX).performClick();
        assertEquals("MX Player: ON", text(s, R.id.btnMX));
        assertTrue(prefs().getBoolean("extplayer", false));

        assertEquals("VIP ON", text(s, R.id.btnVip));
        s.findViewById(R.id.btnVip).performClick();
        assertEquals("VIP OFF", text(s, R.id.btnVip));
        assertFalse(prefs().getBoolean("private_enabled", true));
        s.findViewById(R.id.btnVip).performClick(); // turning it on asks for the PIN
        // Turning VIP on does not set the preference here. Instead it starts PinActivity with from
        // set to tv.
        Intent pin = shadowOf(s).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("tv", pin.getStringExtra("from"));

        // overlayDelayMs is held in milliseconds and shown in whole seconds. button9 adds one
        // second and button3 takes one away. For example, from 5000 the label shows 6 after one
        // plus, then 4 after two minuses, and the static becomes 4000.
        int seconds = HomeActivity.overlayDelayMs / 1000;
        s.findViewById(R.id.button9).performClick();
        assertEquals(String.valueOf(seconds + 1), text(s, R.id.textView50));
        s.findViewById(R.id.button3).performClick();
        s.findViewById(R.id.button3).performClick();
        assertEquals(String.valueOf(seconds - 1), text(s, R.id.textView50));
        assertEquals((seconds - 1) * 1000, HomeActivity.overlayDelayMs);
        s.findViewById(R.id.button9).performClick(); // back to where it was, for the players

        // toggleHome and toggleMX each contain their own on and off views with the same ids, so
        // the lookup goes through the container to reach the right pair.
        View home = s.findViewById(R.id.toggleHome);
        home.findViewById(R.id.on).performClick();
        assertTrue(prefs().getBoolean("classichome", false));
        home.findViewById(R.id.off).performClick();
        assertFalse(prefs().getBoolean("classichome", true));

        View player = s.findViewById(R.id.toggleMX); // the external player's On and Off
        player.findViewById(R.id.off).performClick();
        assertFalse(prefs().getBoolean("extplayer", true));
        player.findViewById(R.id.on).performClick();
        assertTrue(prefs().getBoolean("extplayer", false));
    }

    @Test
    public void tabletSettingPaneOpensPickersAndSwitches() {
        TestEnv.login("demo", "demo123", "tablet");
        // extplayer is preset to true so the tablet's switch starts as ON and the first click can
        // be seen turning it OFF.
        prefs().edit().putBoolean("extplayer", true).commit();
        ActivityController<OtherSetting> controller = Robolectric.buildActivity(OtherSetting.class,
                new Intent(app, OtherSetting.class)).setup();
        OtherSetting s = controller.get();
        // The tablet hub holds the account and setting panes in one activity. btnSetting shows the
        // setting pane and hides the account pane.
        s.findViewById(R.id.btnSetting).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.setting).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.account).getVisibility());

        // the pane shows the backend's values, and the one picked when it comes back
        String server = s.getString(R.string.DefaultServer) + " ";
        TestEnv.waitFor(() -> text(s, R.id.btnTvServer).equals(server + "ISP A"));
        assertEquals(s.getString(R.string.subs) + " Thai", text(s, R.id.btnVodSub));
        pick(s, R.id.btnTvServer, 1, "ISP B");
        controller.pause().resume();
        TestEnv.waitFor(() -> text(s, R.id.btnTvServer).equals(server + "ISP B"));

        // These are parallel arrays: clicking buttons[i] must start screens[i]. Each started
        // intent is consumed by its own check, so no iteration can see an earlier start.
        int[] buttons = {R.id.btnTvRes, R.id.btnTvServer, R.id.btnVodServer, R.id.btnVodRes, R.id.btnVodAudio,
                R.id.btnVodSub, R.id.btnSpeedtest};
        Class<?>[] screens = {SettingsTvRes.class, SettingsTvServer.class, ettingsVodActivity.class,
                ettingsVodQuality.class, SettingsVodAudio.class, SettingsVodSubs.class, peedTestActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            s.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        }
        feedbackButton(s).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        assertEquals("MX Player: ON", text(s, R.id.btnMX));
        s.findViewById(R.id.btnMX).performClick();
        assertEquals("MX Player: OFF", text(s, R.id.btnMX));
        assertFalse(prefs().getBoolean("extplayer", true));
        View player = s.findViewById(R.id.toggleMX);
        player.findViewById(R.id.on).performClick();
        assertTrue(prefs().getBoolean("extplayer", false));
        View home = s.findViewById(R.id.toggleHome);
        home.findViewById(R.id.on).performClick();
        assertTrue(prefs().getBoolean("classichome", false));
        // This test never sets private_enabled, so VIP shows OFF and a click asks for the PIN.
        assertEquals("VIP OFF", text(s, R.id.btnVip));
        s.findViewById(R.id.btnVip).performClick();
        assertEquals(PinActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the speed test from the phone settings up to the best-server dialog; returns the dialog. */
    private AlertDialog speedTest(peedTestActivity[] out) {
        TestEnv.login("demo", "demo123", "phone");
        SettingsActivity settings = phoneSettings().get();
        settings.findViewById(R.id.btnSpeedtest).performClick();
        peedTestActivity test = SettingsTest.<peedTestActivity>next(settings).get();
        out[0] = test;
        test.findViewById(R.id.btnStartTest).performClick();
        // one main-thread task at a time, so the back press comes while the first server is measured
        long deadline = System.currentTimeMillis() + 15000;
        // Running one task at a time, rather than idle(), stops as soon as serverCount leaves 0,
        // before the queued measurement work has run.
        while (test.serverCount == 0 && System.currentTimeMillis() < deadline) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                // While the looper is idle, yielding lets the background work run and post its
                // results.
                Thread.yield();
            }
        }
        test.onBackPressed(); // not while it measures
        assertEquals("Please Wait while the speedtest is completed...", ShadowToast.getTextOfLatestToast());
        assertFalse(test.isFinishing());
        // This waits until the second time field has text, after which both server names and the
        // first time are checked.
        TestEnv.waitFor(() -> text(test, R.id.txttime2).length() > 0);
        assertEquals("ISP A", text(test, R.id.txtServer1));
        assertEquals("ISP B", text(test, R.id.txtServer2));
        assertTrue(text(test, R.id.txttime).length() > 0);
        // The clock is advanced by one second so that any posted work due in that time runs before
        // the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no best-server dialog", dialog);
        List<String> requests = backend.requests();
        // The server list must have come from settings/speedtest.php, and each server must have
        // been sampled with the same 262144-byte (256 KiB) file.
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/api-m/settings/speedtest.php?")));
        assertTrue(requests.contains("/speedtest/2/file.bin?size=262144"));
        assertTrue(requests.contains("/speedtest/3/file.bin?size=262144"));
        return dialog;
    }

    @Test
    public void speedTestMeasuresBothServersAndSavesTheBest() {
        peedTestActivity[] test = new peedTestActivity[1];
        AlertDialog dialog = speedTest(test);
        String message = shadowOf(dialog).getMessage().toString();
        // (?s) lets the .* cover line breaks in the rest of the message.
        assertTrue(message, message.matches("(?s)Server ISP [AB] is Best Now!.*"));
        // "Server " is 7 characters and "Server ISP A" is 12, so this keeps characters 7 to 11.
        // Both names are five characters long, so the fixed end works for ISP A and ISP B alike.
        String best = message.substring("Server ".length(), "Server ISP A".length());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes saves the choice through settings/index.php with set=1. ISP A maps to server_v3=2
        // and ISP B to 3, the same numbers as their speedtest file paths.
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("/api-m/settings/index.php?")
                && r.endsWith("&set=1&server_v3=" + (best.equals("ISP A") ? "2" : "3"))));
        assertEquals("Change server is completed...", ShadowToast.getTextOfLatestToast());
        assertTrue(test[0].isFinishing());

        // A fresh settings screen must read the saved server back from the backend.
        SettingsActivity settings = phoneSettings().get();
        TestEnv.waitFor(() -> text(settings, R.id.btnTvServer).equals("TV Server: " + best));
    }

    @Test
    public void speedTestNoKeepsTheServer() {
        peedTestActivity[] test = new peedTestActivity[1];
        speedTest(test).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(test[0].isFinishing());
        // No request anywhere in this test may carry server_v3=.
        assertFalse(backend.requests().stream().anyMatch(r -> r.contains("server_v3=")));
    }

    @Test
    public void speedTestRunsAgainFromTheFirstServerAndWithoutServersMeasuresNothing() {
        peedTestActivity[] test = new peedTestActivity[1];
        speedTest(test);
        // Start is pressed again on the same screen. Waiting for four speedtest downloads in total
        // shows both servers were measured a second time.
        test[0].findViewById(R.id.btnStartTest).performClick();
        TestEnv.waitFor(() -> backend.requests().stream().filter(r -> r.startsWith("/speedtest/")).count() == 4
                && text(test[0], R.id.txttime2).length() > 0);
        // Once the run ends, both status views are hidden. serverCount is still 2, not 4, so the
        // rerun did not append the servers again.
        TestEnv.waitFor(() -> test[0].status2.getVisibility() == View.GONE);
        assertEquals(View.GONE, test[0].status.getVisibility());
        assertEquals(2, test[0].serverCount);

        // With the server list request failing, Start measures nothing and shows no status. Back
        // then finishes at once, since no measurement is running.
        backend.fail("settings/speedtest.php");
        SettingsActivity settings = phoneSettings().get();
        settings.findViewById(R.id.btnSpeedtest).performClick();
        peedTestActivity empty = SettingsTest.<peedTestActivity>next(settings).get();
        empty.findViewById(R.id.btnStartTest).performClick();
        TestEnv.settle();
        assertEquals(View.GONE, empty.status.getVisibility());
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void feedbackShowsContactSendsTheAddressThanksAndCloses() {
        TestEnv.login("demo", "demo123", "phone");
        HomeActivity.appVersion = "Uflix support|LINE: @uflix-help|Tel 02-000-0000"; // log-in's <contact_info>
        SettingsActivity settings = phoneSettings().get();
        feedbackButton(settings).performClick();
        FeedbackActivity feedback = SettingsTest.<FeedbackActivity>next(settings).get();
        // The contact text is split at each '|' and shown one part per line, joined with the
        // platform line separator.
        String nl = System.getProperty("line.separator");
        assertEquals("Uflix support" + nl + "LINE: @uflix-help" + nl + "Tel 02-000-0000", text(feedback, R.id.textView57));
        ((TextView) feedback.findViewById(R.id.editText4)).setText("demo@uflix.example");
        ((TextView) feedback.findViewById(R.id.edit_texto)).setText("Channel 3 stutters");
        feedback.findViewById(R.id.button13).performClick();
        TestEnv.waitFor(feedback::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // The address and message are sent URL-encoded as query parameters, with '@' as %40 and
        // spaces as %20.
        assertTrue(backend.requests().contains("/api-m/feedback/?from=demo%40uflix.example&msg=Channel%203%20stutters"));
    }

    @Test
    public void updateSaysUpToDateOrDownloadsTheApk() {
        TestEnv.login("demo", "demo123", "tablet");
        HomeActivity.upToDate = true; // the start-up check found no newer version
        // This SettingsActivity is built without an intent.
        SettingsActivity phone = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        phone.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Already Updated to the last version", ShadowToast.getTextOfLatestToast());
        // Clearing the recorded toasts means the next assertion can only pass on a toast from the
        // tablet screen.
        ShadowToast.reset();
        OtherSetting tablet = Robolectric.buildActivity(OtherSetting.class).setup().get();
        tablet.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Already Updated to the last version", ShadowToast.getTextOfLatestToast());
        // While upToDate is true, neither screen requests an APK.
        assertFalse(backend.requests().stream().anyMatch(r -> r.endsWith(".apk")));

        HomeActivity.upToDate = false; // the start-up check found a newer version
        tablet.findViewById(R.id.btnUpdate).performClick();
        // The tablet downloads the APK, starts a VIEW intent with the package-archive MIME type on
        // the saved file, and finishes.
        TestEnv.waitFor(tablet::isFinishing);
        Intent installer = shadowOf(tablet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // A non-empty file at the intent's path shows the download was written before the
        // installer was started.
        assertTrue(new File(installer.getData().getPath()).length() > 0);
        assertTrue(backend.requests().contains("/app/app-release.apk"));
        // the phone screen checks the download's signature: the backend's few bytes are refused
        phone.findViewById(R.id.btnUpdate).performClick();
        TestEnv.waitFor(phone::isFinishing);
        assertEquals("Update error!", ShadowToast.getTextOfLatestToast());
        // The refused download starts no installer intent.
        assertNull(shadowOf(phone).getNextStartedActivity());

        // a download that fails starts no installer and leaves the settings open
        ShadowToast.reset();
        // Every request ending in .apk now fails. A fresh tablet screen is used so the earlier
        // success leaves no started intent behind.
        backend.fail(".apk");
        OtherSetting failed = Robolectric.buildActivity(OtherSetting.class).setup().get();
        failed.findViewById(R.id.btnUpdate).performClick();
        TestEnv.waitFor(() -> "Update error!".equals(ShadowToast.getTextOfLatestToast()));
        TestEnv.settle();
        assertFalse(failed.isFinishing());
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void logoutFromSettingsEndsTheSessionAndOpensLogin() {
        TestEnv.login("demo", "demo123", "tablet");
        OtherSetting tablet = Robolectric.buildActivity(OtherSetting.class, new Intent(app, OtherSetting.class)).setup().get();
        tablet.findViewById(R.id.btnLogout).performClick();
        // The latest dialog is the logout confirmation. No dismisses it, and idle runs anything it
        // posted, after which the session must still exist.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to logout the app?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // No keeps the session
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(backend.sessionOf("demo"));
        tablet.findViewById(R.id.btnLogout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Yes ends the session on the backend asynchronously, so the test waits for sessionOf to
        // return null before checking the login intent.
        TestEnv.waitFor(() -> backend.sessionOf("demo") == null);
        Intent login = shadowOf(tablet).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        // Equality requires exactly NEW_TASK and CLEAR_TOP, with no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());

        // The test logs in again because the tablet logout ended the demo session.
        TestEnv.login("demo", "demo123", "phone");
        OtherSetting_Phone phone = Robolectric.buildActivity(OtherSetting_Phone.class,
                new Intent(app, OtherSetting_Phone.class)).setup().get();
        phone.findViewById(R.id.btnLogout).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The phone dialog's message only has to end with the question, so text may come before
        // it.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Do you really want to logout the app?"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> backend.sessionOf("demo") == null);
        login = shadowOf(phone).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
    }
}
