/*
 * Drives the live TV screens under Robolectric against the backend from TestEnv, logged in as demo
 * on a phone before each test. Each test builds an activity and waits on conditions over its views
 * and the backend's request log. It then checks what the views show, which intents were started
 * and which toasts appeared. Packages are granted per test with givePackage, and settings such as
 * private_enabled, extplayer and lastselcat are committed to the ihdfiveUserInfo preferences
 * through prefs() before the activity that reads them is built. The static
 * HomeActivity.currentActivity is captured when the test instance is made and put back after every
 * test.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.uflix.appv2.R;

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
import org.robolectric.shadows.ShadowToast;

import app.tv.ui.ApiClient;
import uflix.backend.Backend;

/* Live TV: the TV home with its rows and hero, the phone channel grid, the live player with its overlay,
   the external-player setting and channel favourites. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

    /**
     * Base of every live stream URL the player and the external intent carry; a channel code plus
     * .m3u8?q=auto is appended, so hd-ch3 gives STREAM + "hd-ch3.m3u8?q=auto".
     */
    private static final String STREAM = "http://127.0.0.1:18765/streams/live/";
    /**
     * Expected both from a tap on a home row and from the player itself when the account has no TV
     * package.
     */
    private static final String NO_PACKAGE = "You do not have a package for this content";
    /**
     * Package the external-player intent must target; TestEnv.installMxPlayer installs it, and
     * deleting it makes the app send a market link instead.
     */
    private static final String MX = "com.mxtech.videoplayer.ad";
    /**
     * Channel 3's possible programme titles; the hero and overlay checks accept any of them
     * because which one is on now depends on the clock.
     */
    private static final List<String> CH3_SHOWS = Arrays.asList("Late Movie", "Morning News", "Cooking Together",
            "Lunch News", "Afternoon Drama", "Prime Time Drama", "Variety Night");

    private Backend backend;
    private String session;
    /**
     * Read when the instance is constructed, before setUp or any test body, so tearDown can
     * restore the static that deadSessionInThePlayerLogsOut replaces.
     */
    private final Activity caller = HomeActivity.currentActivity;

    @Before
    public void setUp() {
        backend = TestEnv.backend();
        // The session string returned here is embedded in the favourite and logout requests that
        // later assertions match exactly.
        session = TestEnv.login("demo", "demo123", "phone");
    }

    @After
    public void tearDown() {
        HomeActivity.currentActivity = caller;
    }

    @Test
    public void tvHomeShowsRowsAndHeroAndPlaysAChannelOnTheSecondTap() {
        backend.givePackage("demo", "TV");
        // Committed before the activity is built so the private row, expected to hold Private One
        // and Private Two, is unlocked when the home screen loads.
        prefs().putBoolean("private_enabled", true).commit();
        Tv_Home home = Robolectric.buildActivity(Tv_Home.class).setup().get();
        View[] rows = {home.listCatTv, home.listCatSpl, home.listCatSp, home.listCatFr, home.listCatMv, home.listCatDc,
                home.listCatKd, home.listCatNw, home.listCatOt, home.listCatEn, home.listCatXx, home.listCatFv};
        // Matched to rows by index and split on |. The last entry is empty and splits to a single
        // empty name, which contains() always accepts, so the favourites row is instead checked to
        // have no children.
        String[] shown = {"Channel 3|Channel 7|Sport One|News 24", "Red Lions", "Sport One|Sport Two", "Channel 7",
                "Movie Max", "Discovery Docs", "Kids Club", "News 24", "Music Hits", "Channel 3|Music Hits",
                "Private One|Private Two", ""};
        // Waiting on epg2 as well as on every row being visible makes sure the hero's EPG text has
        // arrived before it is checked.
        TestEnv.waitFor(() -> home.epg2.getText().length() > 0
                && Arrays.stream(rows).allMatch(row -> row.getVisibility() == View.VISIBLE));
        for (int i = 0; i < rows.length; i++) {
            for (String name : shown[i].split("\\|")) {
                assertTrue(texts(rows[i]) + " lacks " + name, texts(rows[i]).contains(name));
            }
        }
        assertEquals(0, home.listCatFv.getChildCount());
        assertEquals("Channel 3", home.heroTitle.getText().toString());
        // substring(7) skips the seven characters of "LIVE - ", leaving a title that must be one
        // of CH3_SHOWS.
        assertTrue(home.epg1.getText().toString(), CH3_SHOWS.contains(home.epg1.getText().toString().substring(7)));
        assertTrue(home.epg2.getText().toString().matches("\\d\\d:\\d\\d - .+"));

        // On the popular row the first tap only moves the hero to that channel and starts nothing;
        // the second tap on the same item starts the player.
        home.listCatTv.getChildAt(1).performClick();
        TestEnv.waitFor(() -> home.epg1.getText().toString().startsWith("LIVE - Channel 7 "));
        assertEquals("Channel 7", home.heroTitle.getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.listCatTv.getChildAt(1).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(TvExoPlayerActivityNative.class.getName(), play.getComponent().getClassName());
        assertEquals("hd-ch7", play.getStringExtra("LASTCHANNEL"));
        assertEquals("Channel 7", play.getStringExtra("LASTCHANNELNAME"));
        // SUBCATPOSITION carries the tapped item's index within its row, 1 for Channel 7.
        assertEquals(1, play.getIntExtra("SUBCATPOSITION", -1));

        // Back from the TV home starts HomeActivity and finishes this activity.
        home.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void tvHomeMadeAgainLoadsItsImagesAgain() {
        backend.givePackage("demo", "TV");
        ActivityController<Tv_Home> controller = Robolectric.buildActivity(Tv_Home.class).setup();
        TestEnv.waitFor(() -> controller.get().heroTitle.getText().length() > 0);
        // Settling first means the baseline below includes every image the first instance asked
        // for, so only the recreated activity's requests can push the count past it.
        TestEnv.settle();
        long images = images();
        controller.recreate(); // a configuration change
        TestEnv.waitFor(() -> controller.get().heroTitle.getText().length() > 0 && images() > images);
    }

    @Test
    public void tvHomeWithoutChannelsShowsNoHero() {
        // The category request still reaches the request log when it fails, so waiting for the
        // popular one means the hero is checked only after its load attempt.
        backend.fail("tv/ch/get/cat");
        Tv_Home empty = Robolectric.buildActivity(Tv_Home.class).setup().get();
        TestEnv.waitFor(() -> backend.requests().stream().anyMatch(r -> r.contains("tv/ch/get/cat/?catid=pop")));
        TestEnv.settle();
        assertEquals("", empty.heroTitle.getText().toString());
    }

    @Test
    public void longPressAndHeroFavToggleFavourites() {
        backend.givePackage("demo", "TV");
        Tv_Home home = Robolectric.buildActivity(Tv_Home.class).setup().get();
        // Four popular channels and a visible favourites row are the point where both long presses
        // have a target.
        TestEnv.waitFor(() -> home.listCatTv.getChildCount() == 4 && home.listCatFv.getVisibility() == View.VISIBLE);

        // Long-pressing Channel 3 in the popular row adds it; the favourites row then lists it and
        // a toast confirms.
        home.listCatTv.getChildAt(0).performLongClick();
        TestEnv.waitFor(() -> texts(home.listCatFv).contains("Channel 3"));
        assertEquals("Channel Added to Favorites", ShadowToast.getTextOfLatestToast());
        home.listCatFv.getChildAt(0).performLongClick();
        TestEnv.waitFor(() -> "Channel Removed to Favorites".equals(ShadowToast.getTextOfLatestToast())
                && home.listCatFv.getChildCount() == 0);
        // Adding and removing both send a favourite request carrying channel_code=hd-ch3, so
        // exactly two matches means one per long press.
        assertEquals(2, backend.requests().stream().filter(r -> r.contains("tv/fav/?channel_code=hd-ch3&")).count());

        // the hero's Fav flips its label and tells the backend add, then rem
        home.heroFav.performClick();
        TestEnv.waitFor(() -> home.heroFav.getText().toString().equals(home.getString(R.string.remfav)));
        home.heroFav.performClick();
        TestEnv.waitFor(() -> home.heroFav.getText().toString().equals(home.getString(R.string.addfav)));
        // Only the presence of each mode is checked, not their order.
        assertTrue(backend.requests().stream().anyMatch(r -> r.contains("fav/set/") && r.contains("mode=add")));
        assertTrue(backend.requests().stream().anyMatch(r -> r.contains("fav/set/") && r.contains("mode=rem")));
    }

    @Test
    public void phoneGridShowsTheChosenCategoryAndPlaysAChannel() {
        backend.givePackage("demo", "TV");
        TvActivity tv = Robolectric.buildActivity(TvActivity.class).setup().get();
        // Each selection below is followed by a fixed 1.5 s idle of the clock before its result is
        // awaited.
        TestEnv.idle(1500);
        TestEnv.waitFor(() -> texts(tv.tvGrid).contains("News 24"));

        tv.categoryGallery.setSelection(2); // favourites: none yet
        TestEnv.idle(1500);
        // An empty favourites category shows the no-data text and hides the grid entirely.
        TestEnv.waitFor(() -> tv.noDataText.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tv.tvGrid.getVisibility());

        tv.categoryGallery.setSelection(1); // sports
        TestEnv.idle(1500);
        TestEnv.waitFor(() -> texts(tv.tvGrid).contains("Sport Two"));
        assertEquals(View.GONE, tv.noDataText.getVisibility());
        // Position 1 of the gallery must request catid=cat_sp with lang=th.
        assertTrue(backend.requests().stream().anyMatch(r -> r.contains("tv/ch/get/cat/?lang=th&catid=cat_sp&")));
        // Position 1 of the sports grid is Sport Two, whose code sport-2 is passed as LASTCHANNEL.
        tv.tvGrid.performItemClick(tv.tvGrid.getChildAt(1), 1, 1);
        Intent play = shadowOf(tv).getNextStartedActivity();
        assertEquals(TvExoPlayerActivityNative.class.getName(), play.getComponent().getClassName());
        assertEquals("sport-2", play.getStringExtra("LASTCHANNEL"));
    }

    @Test
    public void vipChannelAsksForThePinFirst() {
        // With the ALL package the VIP channel is still listed among favourites, yet playing it
        // must wait for the PIN.
        backend.givePackage("demo", "ALL");
        // favourited while VIP was unlocked; VIP is locked now
        new ApiClient().fetch(RuntimeEnvironment.getApplication().getString(R.string.api_url)
                + "tv/fav/?channel_code=xxx-1&user_loggedsession=" + session);
        TvActivity tv = Robolectric.buildActivity(TvActivity.class).setup().get();
        TestEnv.idle(1500);
        TestEnv.waitFor(() -> texts(tv.tvGrid).contains("News 24"));
        // Position 2 is favourites, where the channel favourited above is listed as Private One.
        tv.categoryGallery.setSelection(2);
        TestEnv.idle(1500);
        TestEnv.waitFor(() -> texts(tv.tvGrid).contains("Private One"));
        tv.tvGrid.performItemClick(tv.tvGrid.getChildAt(0), 0, 0);
        Intent play = shadowOf(tv).getNextStartedActivity();
        assertEquals("xxx-1", play.getStringExtra("LASTCHANNEL"));

        // The player built from the grid's intent must start the PIN screen during setup, before
        // any play request.
        TvExoPlayerActivityNative player = Robolectric.buildActivity(TvExoPlayerActivityNative.class, play).setup().get();
        Intent pin = shadowOf(player).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        // The from extra tells the PIN screen it was opened by live TV.
        assertEquals("tv", pin.getStringExtra("from"));
        TestEnv.waitFor(() -> player.categoryGallery.getCount() > 0);
        // No tv/ch/play_v3 request may appear while the PIN is pending, even after the overlay's
        // categories have loaded.
        assertFalse(backend.requests().stream().anyMatch(r -> r.contains("tv/ch/play_v3")));
    }

    @Test
    public void livePlayerPlaysTheStreamWithEpgAndShowsTheOverlayOnOk() {
        backend.givePackage("demo", "TV");
        ActivityController<TvExoPlayerActivityNative> controller = Robolectric.buildActivity(TvExoPlayerActivityNative.class,
                playerIntent("hd-ch3", "Channel 3")).setup();
        TvExoPlayerActivityNative player = controller.get();
        // first use: the overlay opens on category 1, the favourites (none yet)
        TestEnv.waitFor(() -> player.player != null && player.nextProgramText.getText().length() > 0
                && "fav".equals(player.categoryId) && player.channelGallery.getAdapter() != null);
        // Channel 3 with its code hd-ch3 must be playing from STREAM + "hd-ch3.m3u8?q=auto".
        assertEquals(STREAM + "hd-ch3.m3u8?q=auto", TestEnv.streamOf(player.player));
        assertEquals("Channel 3", player.channelNameText.getText().toString());
        String now = player.programTitleText.getText().toString();
        // "NOW:  " with its two spaces is six characters, hence substring(6) before the lookup in
        // CH3_SHOWS.
        assertTrue(now, now.startsWith("NOW:  ") && CH3_SHOWS.contains(now.substring(6)));
        assertTrue(player.nextProgramText.getText().toString().matches("\\d\\d:\\d\\d - .+"));
        assertEquals(View.GONE, player.loader.getVisibility());
        // hidden (home, the PIN screen), the stream pauses; back again, it plays on
        controller.pause().stop();
        assertFalse(player.player.getPlayWhenReady());
        controller.start().resume();
        assertTrue(player.player.getPlayWhenReady());

        // the overlay opened with the first category shown; it hides itself, OK brings it back
        assertEquals(View.VISIBLE, player.overlayLayout.getVisibility());
        // After 5.1 s of idle clock the overlay must be INVISIBLE rather than GONE.
        TestEnv.idle(5100);
        assertEquals(View.INVISIBLE, player.overlayLayout.getVisibility());
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, player.overlayLayout.getVisibility());
        // The first back only hides a shown overlay and keeps the activity; the second, with the
        // overlay hidden, finishes it.
        player.onBackPressed();
        assertEquals(View.INVISIBLE, player.overlayLayout.getVisibility());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerOverlayZapsWithinACategoryAndTogglesFavourites() {
        backend.givePackage("demo", "TV");
        // a VIP favourite: listed by the backend, left out of the gallery without a package for it
        new ApiClient().fetch(RuntimeEnvironment.getApplication().getString(R.string.api_url)
                + "tv/fav/?channel_code=xxx-1&user_loggedsession=" + session);
        prefs().putInt("lastselcat", 0).commit(); // not the first use: the overlay opens on the intent's category
        TvExoPlayerActivityNative player = Robolectric.buildActivity(TvExoPlayerActivityNative.class,
                playerIntent("hd-ch3", "Channel 3")).setup().get();
        TestEnv.waitFor(() -> player.player != null && texts(player.channelGallery).contains("Sport One"));

        // Position 2 of the popular gallery is Sport One; long-pressing it adds it to the
        // favourites.
        longPress(player.channelGallery, 2);
        TestEnv.waitFor(() -> "Channel Added to Favorites".equals(ShadowToast.getTextOfLatestToast()));

        // The favourites category is located by its category_id rather than by a fixed index in
        // categoryList.
        int fav = player.categoryList.indexOf(player.categoryList.stream()
                .filter(c -> c.get("category_id").equals("fav")).findFirst().get());
        player.categoryGallery.setSelection(fav);
        TestEnv.idle(700);
        TestEnv.waitFor(() -> "fav".equals(player.categoryId) && !player.loadingCategory);
        // The backend lists two favourites, xxx-1 and Sport One, but without a package for xxx-1
        // only one entry reaches the gallery.
        assertEquals(1, player.channelGallery.getCount());
        assertEquals("Sport One", texts(player.channelGallery));

        // Picking the only favourite zaps to it: the stream switches to sport-1 and the EPG and
        // name follow.
        player.channelGallery.performItemClick(player.channelGallery.getChildAt(0), 0, 0);
        TestEnv.waitFor(() -> player.player != null && TestEnv.streamOf(player.player).contains("sport-1")
                && player.programTitleText.getText().toString().startsWith("NOW:  "));
        assertEquals("Sport One", player.channelNameText.getText().toString());

        // Removing the last favourite while the favourites category is shown empties the gallery
        // at once.
        longPress(player.channelGallery, 0);
        TestEnv.waitFor(() -> "Channel Removed to Favorites".equals(ShadowToast.getTextOfLatestToast())
                && player.channelGallery.getCount() == 0);
    }

    @Test
    public void overlayOpensOnTheCategoryOfTheRowPlayedAndCopesWithAShorterOne() {
        backend.givePackage("demo", "TV");
        // A lastselcat already stored makes this count as a later use, so the overlay follows the
        // category of the row that was played.
        prefs().putInt("lastselcat", 0).commit();
        Tv_Home home = Robolectric.buildActivity(Tv_Home.class).setup().get();
        TestEnv.waitFor(() -> home.listCatNw.getChildCount() == 1);
        home.listCatNw.getChildAt(0).performClick(); // rows other than the popular one play at the first tap
        // Built from the very intent the home row started, so it carries that row's category and
        // position.
        ActivityController<TvExoPlayerActivityNative> controller = Robolectric.buildActivity(TvExoPlayerActivityNative.class,
                TestEnv.started(home)).setup();
        TvExoPlayerActivityNative player = controller.get();
        TestEnv.waitFor(() -> "cat_nw".equals(player.categoryId) && player.channelGallery.getAdapter() != null);
        assertEquals("ข่าว", texts(player.categoryGallery.getSelectedView())); // News
        assertEquals("News 24", texts(player.channelGallery.getSelectedView()));
        TestEnv.waitFor(() -> player.player != null);
        controller.pause().stop().destroy(); // left other than by back: the player is released
        // After destroy, streamOf reports an empty string for the released player.
        assertEquals("", TestEnv.streamOf(player.player));

        // the third channel of the popular row, then the overlay moves to Kids, which has one channel
        TvExoPlayerActivityNative pop = Robolectric.buildActivity(TvExoPlayerActivityNative.class,
                playerIntent("sport-1", "Sport One").putExtra("SUBCATPOSITION", 2)).setup().get();
        // SUBCATPOSITION 2 selects the third popular channel, Sport One, in the gallery.
        TestEnv.waitFor(() -> "pop".equals(pop.categoryId) && pop.channelGallery.getAdapter() != null);
        assertEquals("Sport One", texts(pop.channelGallery.getSelectedView()));
        // Position 7 is Kids, whose single channel is fewer than the carried index 2; the gallery
        // must still load and list Kids Club.
        pop.categoryGallery.setSelection(7);
        TestEnv.idle(700);
        TestEnv.waitFor(() -> "cat_kd".equals(pop.categoryId) && !pop.loadingCategory);
        assertEquals("Kids Club", texts(pop.channelGallery));
    }

    @Test
    public void withoutAPackageLiveTvRefusesToPlay() {
        Tv_Home home = Robolectric.buildActivity(Tv_Home.class).setup().get();
        // No package is granted, so the channels still load but every play attempt below is
        // refused.
        TestEnv.waitFor(() -> home.listCatTv.getChildCount() == 4);
        home.listCatTv.getChildAt(1).performClick();
        assertEquals(NO_PACKAGE, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        ShadowToast.reset();
        home.listCatTv.getChildAt(1).performClick(); // a second tap does not play it either
        assertEquals(NO_PACKAGE, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        ShadowToast.reset();
        TvExoPlayerActivityNative player = Robolectric.buildActivity(TvExoPlayerActivityNative.class,
                playerIntent("hd-ch3", "Channel 3")).setup().get();
        // The player finishes itself when the play request is refused and never creates an
        // ExoPlayer.
        TestEnv.waitFor(player::isFinishing);
        assertEquals(NO_PACKAGE, ShadowToast.getTextOfLatestToast());
        assertNull(player.player);
        // The refusal is reached only after the play_v3 request for hd-ch3 is actually sent.
        assertTrue(backend.requests().stream().anyMatch(r -> r.contains("tv/ch/play_v3/?c=hd-ch3&")));
    }

    @Test
    public void deadSessionInThePlayerLogsOut() {
        backend.givePackage("demo", "TV");
        // Built but not set up, so onCreate never runs and the static is assigned by hand below.
        Activity home = Robolectric.buildActivity(HomeActivity.class).get();
        HomeActivity.currentActivity = home; // the player's caller, as HomeActivity.onCreate sets it
        // Ending the session at the backend makes the player's first request come back as a dead
        // session.
        backend.endSession("demo");
        TvExoPlayerActivityNative player = Robolectric.buildActivity(TvExoPlayerActivityNative.class,
                playerIntent("hd-ch3", "Channel 3")).setup().get();
        TestEnv.waitFor(player::isFinishing);
        assertEquals("Session Fail ,Please Login Again", ShadowToast.getTextOfLatestToast());
        // A dead session starts MainActivity, finishes both the player and its caller, and sends a
        // logout with the old session.
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertNull(player.player);
        TestEnv.waitFor(() -> backend.requests().stream().anyMatch(r -> r.contains("user/logout/?user_loggedsession=" + session)));
    }

    @Test
    public void externalPlayerSettingStartsMxPlayerOrAsksToInstallIt() {
        backend.givePackage("demo", "TV");
        // With extplayer committed and MX installed, the hero's play button hands the stream to MX
        // instead of the built-in player.
        prefs().putBoolean("extplayer", true).commit();
        TestEnv.installMxPlayer();
        Tv_Home home = Robolectric.buildActivity(Tv_Home.class).setup().get();
        TestEnv.waitFor(() -> home.heroTitle.getText().length() > 0);

        home.heroPlay.performClick();
        Intent mx = TestEnv.started(home);
        assertEquals(MX, mx.getPackage());
        assertEquals(STREAM + "hd-ch3.m3u8?q=auto", mx.getDataString());
        assertEquals("Channel 3", mx.getStringExtra("title"));
        // Live channels start MX at position 0.
        assertEquals(0, mx.getIntExtra("position", -1));

        // Once the package is removed, the same button opens MX's market page and toasts a request
        // to install it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(MX);
        home.heroPlay.performClick();
        assertEquals("market://details?id=" + MX, TestEnv.started(home).getDataString());
        assertEquals("Please install MX Player", ShadowToast.getTextOfLatestToast());
    }

    private long images() {
        // Counts requests whose path begins with /images/; tvHomeMadeAgainLoadsItsImagesAgain
        // compares two such counts.
        return backend.requests().stream().filter(r -> r.startsWith("/images/")).count();
    }

    private static SharedPreferences.Editor prefs() {
        // Every caller commits its edit before building an activity, so the setting is stored by
        // the time onCreate reads it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ihdfiveUserInfo", 0).edit();
    }

    /** The intent Tv_Home.playChannel builds for the first channel of its popular row. */
    private static Intent playerIntent(String code, String name) {
        // CATPOSITION and SUBCATPOSITION are 0, the popular row's first item; callers may override
        // SUBCATPOSITION, as the Sport One case does.
        return new Intent(RuntimeEnvironment.getApplication(), TvExoPlayerActivityNative.class)
                .putExtra("LASTCHANNEL", code).putExtra("LASTCHANNELICON", STREAM + code + ".png")
                .putExtra("LASTCHANNELNAME", name).putExtra("CATPOSITION", 0).putExtra("SUBCATPOSITION", 0);
    }

    private static void longPress(AdapterView<?> gallery, int position) {
        // Calls the gallery's long-click listener directly with the child at position, passing
        // position both as the index and as the id.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, gallery.getChildAt(position), position, position);
    }

    /** The texts of the TextViews under the view, joined by "|". */
    private static String texts(View view) {
        // A TextView yields its own text, even when that text is empty.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                // Empty texts are skipped so they add no separator; children A, an empty view and
                // B give "A|B".
                if (!text.isEmpty()) {
                    all.append(all.length() > 0 ? "|" : "").append(text);
                }
            }
        }
        // A view that is neither a TextView nor a ViewGroup gives an empty string.
        return all.toString();
    }
}
