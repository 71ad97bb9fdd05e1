/*
 * Exercises the sports schedule, the PIN screen, the private section and search against the
 * TestEnv backend, each test logged in as the demo user on the phone profile. A test builds an
 * activity, waits for its adapter to fill, then clicks rows or buttons. It checks the started
 * intent read through TestEnv.started, the backend request paths carrying the session from log-in,
 * saved preferences and toasts. Private-section tests go through openPrivate, which enables the
 * section first, and waitForGrid, which moves time past the one-second category delay before
 * comparing row titles.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.uflix.appv2.R;

import uflix.backend.Backend;

/* Jobs: the sports schedule, the PIN that unlocks the private section, the private section, search. */
@RunWith(RobolectricTestRunner.class)
public class SportPrivateSearchTest {

    /**
     * This prefix is shared by every API path the tests expect the backend to record.
     */
    private static final String API = "/api-m/";
    private Backend backend;
    /**
     * This is the session value returned by log-in. Expected request query strings must contain
     * it.
     */
    private String session;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        backend = TestEnv.backend();
        session = TestEnv.login("demo", "demo123", "phone");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ihdfiveUserInfo", 0);
    }

    // ---- sports

    @Test
    public void sportScheduleShowsLeaguesTeamsTimesAndChannels() {
        SportActivity activity = Robolectric.buildActivity(SportActivity.class).setup().get();
        TestEnv.waitFor(() -> activity.gridView1.getAdapter() != null);
        assertTrue(backend.requests().contains(API + "tv/sport/"));
        // The backend returns three matches, and while they show, textdata stays GONE.
        assertEquals(3, activity.gridView1.getAdapter().getCount());
        assertEquals(View.GONE, activity.textdata.getVisibility());

        View live = TestEnv.row(activity.gridView1, 0);
        assertEquals("Premier League", text(live, R.id.name_league));
        assertEquals("England", text(live, R.id.name_country));
        assertEquals("Red Lions", text(live, R.id.txt_home));
        assertEquals("Blue Birds", text(live, R.id.txt_away));
        // Row 0 is live: the live label shows, the time is hidden, and the second-channel card is
        // INVISIBLE, so it keeps its space. Its click opens the player directly.
        assertEquals(View.VISIBLE, live.findViewById(R.id.textLiveNow).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.time).getVisibility());
        assertEquals(View.INVISIBLE, live.findViewById(R.id.ch2_card).getVisibility());

        View later = TestEnv.row(activity.gridView1, 1);
        assertEquals("Bangkok United", text(later, R.id.txt_home));
        assertEquals(View.GONE, later.findViewById(R.id.textLiveNow).getVisibility());
        // Only the digit shape of the date and time is checked, not their values.
        assertTrue(text(later, R.id.date).matches("\\d\\d/\\d\\d"));
        assertTrue(text(later, R.id.time).matches("\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, later.findViewById(R.id.ch2_card).getVisibility());
    }

    @Test
    public void matchOnOneChannelOpensTheLivePlayer() {
        SportActivity activity = Robolectric.buildActivity(SportActivity.class).setup().get();
        TestEnv.waitFor(() -> activity.gridView1.getAdapter() != null);
        TestEnv.click(activity.gridView1, 0);
        Intent player = TestEnv.started(activity);
        assertEquals(TvExoPlayerActivityNative.class.getName(), player.getComponent().getClassName());
        // LASTCHANNEL carries the code of the channel the player should start on.
        assertEquals("sport-1", player.getStringExtra("LASTCHANNEL"));
    }

    @Test
    public void matchOnTwoChannelsOffersBothChannelsToPlay() {
        SportActivity activity = Robolectric.buildActivity(SportActivity.class).setup().get();
        TestEnv.waitFor(() -> activity.gridView1.getAdapter() != null);
        // Row 1 shows two channel cards, so its click opens a channel chooser instead of the
        // player.
        TestEnv.click(activity.gridView1, 1);
        Intent channels = TestEnv.started(activity);
        assertEquals(SportChannelsActivity.class.getName(), channels.getComponent().getClassName());

        String[] expected = {"sport-1", "sport-2"};
        int[] buttons = {R.id.imageButton, R.id.imageButton2};
        for (int i = 0; i < 2; i++) {
            // A new chooser is built from the same intent for each button, because each click
            // finishes the screen.
            Activity screen = Robolectric.buildActivity(SportChannelsActivity.class, channels).setup().get();
            screen.findViewById(buttons[i]).performClick();
            Intent player = TestEnv.started(screen);
            assertEquals(TvExoPlayerActivityNative.class.getName(), player.getComponent().getClassName());
            assertEquals(expected[i], player.getStringExtra("LASTCHANNEL"));
            assertTrue(screen.isFinishing());
        }
    }

    // ---- PIN

    @Test
    public void rightPinUnlocksThePrivateSectionAndCloses() {
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, new Intent().putExtra("from", "tv")).setup().get();
        // Digits sent as key-down events accumulate in pinInput.
        type(pin, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4);
        assertEquals("1234", pin.pinInput.getText().toString());
        pin.findViewById(R.id.button2).performClick();
        TestEnv.waitFor(pin::isFinishing);
        // The right PIN is checked through user/pin with the session. Success saves
        // private_enabled and finishes the screen.
        assertTrue(backend.requests().contains(API + "user/pin/?pin=1234&user_loggedsession=" + session));
        assertTrue(prefs.getBoolean("private_enabled", false));
    }

    @Test
    public void wrongPinShowsTheHintAndClears() {
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, new Intent().putExtra("from", "tv")).setup().get();
        type(pin, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9);
        pin.findViewById(R.id.button2).performClick();
        // A wrong PIN leaves the screen open. The hint shows, the input is cleared and
        // private_enabled stays false.
        TestEnv.waitFor(() -> pin.pinHintText.getVisibility() == View.VISIBLE);
        assertEquals(pin.getString(R.string.wrong_pin), pin.pinHintText.getText().toString());
        assertEquals("", pin.pinInput.getText().toString());
        assertFalse(pin.isFinishing());
        assertFalse(prefs.getBoolean("private_enabled", false));
    }

    // ---- private section

    @Test
    public void privateTvCategoryListsChannelsThatPlayLive() {
        PrivateActivity activity = openPrivate();
        // The first category's grid loads without any selection call, through tv/ch/get/cat with
        // catid=99.
        assertTrue(backend.requests().contains(API + "cats/get/xxx_v2/?lang=th"));
        waitForGrid(activity, "Private One", "Private Two");
        assertTrue(backend.requests().contains(API + "tv/ch/get/cat/?lang=th&catid=99&user_loggedsession=" + session));

        TestEnv.click(activity.movieGrid, 1);
        Intent player = TestEnv.started(activity);
        assertEquals(TvExoPlayerActivityNative.class.getName(), player.getComponent().getClassName());
        assertEquals("xxx-2", player.getStringExtra("LASTCHANNEL"));
        assertEquals(10, player.getIntExtra("CATPOSITION", 0));
    }

    @Test
    public void privateTitlePlaysInVodPlayerWithItsPackageAndReportsProgress() {
        PrivateActivity activity = openPrivate();
        // Selecting index 1 loads titles from xxx/get/cat with catid=new and stores that id under
        // xxx_last_cat.
        activity.categoryGallery.setSelection(1);
        waitForGrid(activity, "Midnight Lounge", "Velvet Room");
        assertTrue(backend.requests().contains(API + "xxx/get/cat/?lang=th&catid=new&user_loggedsession=" + session));
        assertEquals("new", prefs.getString("xxx_last_cat", ""));

        TestEnv.click(activity.movieGrid, 0);
        Intent intent = TestEnv.started(activity);
        assertEquals(VodPlayer2.class.getName(), intent.getComponent().getClassName());
        assertEquals("2001", intent.getStringExtra("CODE"));
        assertEquals("vip", intent.getStringExtra("TYPE"));

        // Without a package the VOD player toasts and finishes. After givePackage, the same intent
        // plays.
        VodPlayer2 refused = Robolectric.buildActivity(VodPlayer2.class, intent).setup().get();
        TestEnv.waitFor(refused::isFinishing);
        assertEquals("You do not have a package for this content", ShadowToast.getTextOfLatestToast());

        backend.givePackage("demo", "VIP");
        VodPlayer2 player = Robolectric.buildActivity(VodPlayer2.class, intent).setup().get();
        TestEnv.waitFor(() -> player.exoPlayer != null);
        // The expected play path is built from the player's own soundpref and respref fields, so
        // it matches whatever preferences the player loaded.
        assertTrue(backend.requests().contains(API + "vod/play/?user_loggedsession=" + session
                + "&vod_type=xxx&vod_content_id=2001&vod_sound=" + player.soundpref + "&res=" + player.respref));
        for (int i = 0; i < 3 && !player.isFinishing(); i++) {
            player.onBackPressed(); // the first back may only hide the controls
        }
        // Leaving playback reports to xxx/listener for code 2001. Only the prefix is matched, so
        // any further parameters are allowed.
        TestEnv.waitFor(() -> backend.requests().stream().anyMatch(r -> r.startsWith(API + "xxx/listener/?movie_code=2001&")));
    }

    @Test
    public void privateTitlePlaysThroughMxPlayerWhenChosen() {
        // extplayer plus an installed external player makes a title click hand the stream to that
        // package instead of VodPlayer2.
        prefs.edit().putBoolean("extplayer", true).commit();
        TestEnv.installMxPlayer();
        backend.givePackage("demo", "VIP");

        PrivateActivity activity = openPrivate();
        activity.categoryGallery.setSelection(2);
        waitForGrid(activity, "Midnight Lounge", "Velvet Room");
        TestEnv.click(activity.movieGrid, 1);
        Intent mx = TestEnv.started(activity);
        assertEquals("com.mxtech.videoplayer.ad", mx.getPackage());
        // The stream is a local loopback URL on port 18765, checked by prefix only.
        assertTrue(mx.getDataString().startsWith("http://127.0.0.1:18765/streams/xxx/2002.m3u8"));
        assertEquals("Velvet Room", mx.getStringExtra("title"));
    }

    // ---- search

    @Test
    public void searchListsMatchesAndOpensTheirDetails() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Text is appended one character at a time. The three-character point "Nig" is the only
        // text sent, so exactly one search path is recorded.
        activity.searchInput.append("N");
        activity.searchInput.append("i");
        activity.searchInput.append("g");
        TestEnv.waitFor(() -> activity.resultsGrid.getAdapter() != null);
        assertEquals(List.of(API + "search/?lang=th&searchfor=Nig&user_loggedsession=" + session), searches());
        assertEquals(List.of("Night Runner"), TestEnv.titles(activity.resultsGrid, R.id.txt_title));
        // A movie result opens MovieDetails with movie_code, and a series result opens
        // SerieDetails with serie_code.
        TestEnv.click(activity.resultsGrid, 0);
        Intent movie = TestEnv.started(activity);
        assertEquals(MovieDetails.class.getName(), movie.getComponent().getClassName());
        assertEquals("1001", movie.getStringExtra("movie_code"));

        activity.searchInput.setText("City");
        TestEnv.waitFor(() -> TestEnv.titles(activity.resultsGrid, R.id.txt_title).equals(List.of("City Lights")));
        TestEnv.click(activity.resultsGrid, 0);
        Intent serie = TestEnv.started(activity);
        assertEquals(SerieDetails.class.getName(), serie.getComponent().getClassName());
        assertEquals("456", serie.getStringExtra("serie_code"));
    }

    @Test
    public void shortSearchSendsNothingAndNoMatchToasts() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Two characters with the search action send nothing. Three characters with no match send
        // one request and toast the query text.
        activity.searchInput.setText("Ni");
        activity.searchInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(searches().isEmpty());

        activity.searchInput.setText("Nix");
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, searches().size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Results Found for"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Nix"));
    }

    // ---- helpers

    private PrivateActivity openPrivate() {
        // The section is enabled in preferences before the activity is built.
        prefs.edit().putBoolean("private_enabled", true).commit();
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        TestEnv.waitFor(() -> activity.categoryGallery.getAdapter() != null);
        // There are three categories. Index 0 lists TV channels, and indexes 1 and 2 list titles.
        assertEquals(3, activity.categoryGallery.getAdapter().getCount());
        return activity;
    }

    /** Categories load their list one second after being selected. */
    private void waitForGrid(PrivateActivity activity, String... names) {
        // idle() first runs the posted work. TestEnv.idle(1100) then passes the one-second delay
        // with 100 ms spare.
        shadowOf(Looper.getMainLooper()).idle();
        TestEnv.idle(1100);
        TestEnv.waitFor(() -> TestEnv.titles(activity.movieGrid, R.id.txt_title).equals(List.of(names)));
    }

    private List<String> searches() {
        // Only search/ requests are kept, in the order made, so tests can count them.
        List<String> found = new ArrayList<>();
        for (String r : backend.requests()) {
            if (r.startsWith(API + "search/")) {
                found.add(r);
            }
        }
        return found;
    }

    private static void type(Activity activity, int... keys) {
        for (int key : keys) {
            // Each key goes straight to the activity's onKeyDown, and no key-up is sent.
            activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
