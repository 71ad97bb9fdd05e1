/*
 * Drives HomeActivity through Robolectric on phone and tablet layouts against the local backend.
 * It checks row contents, hero actions, history, channel taps and menu targets. Each test logs in
 * through TestEnv, sets the static user fields Home reads, and waits for the asynchronous loads
 * before checking. Request counts taken from backend.requests() show what the screen fetched. The
 * intents a tap starts are checked by class and extras, and the static user fields are restored
 * after each test.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.uflix.appv2.R;

import it.sephiroth.android.library.widget.HListView;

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

import app.tv.ui.ApiClient;
import uflix.backend.Backend;

/* The home screen (rows, hero, continue watching, channel row), the tablet menu and the phone drawer, against the
   backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Text of the toast Home shows when a tap needs a package the user lacks.
     */
    private static final String NO_PACKAGE = "You do not have a package for this content";

    private Backend backend;
    private Application app;
    private String session;
    private ActivityController<HomeActivity> controller;
    /**
     * Captured when the test instance is built, before any test writes HomeActivity's static
     * fields, so tearDown can put back the earlier values.
     */
    private final String userName = HomeActivity.userName, userIp = HomeActivity.userIp;

    @Before
    public void setUp() {
        backend = TestEnv.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        HomeActivity.userName = userName;
        HomeActivity.userIp = userIp;
    }

    /** Logs demo in on the given layout and opens Home as MainActivity does after the log-in. */
    private HomeActivity open(String screen) {
        // The session is kept for watch, which writes history under this user.
        session = TestEnv.login("demo", "demo123", screen);
        return show();
    }

    private HomeActivity show() {
        // what MainActivity's log-in leaves for Home
        HomeActivity.userName = "demo";
        HomeActivity.userIp = "127.0.0.1";
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        // Returns only when all five rows have adapters and the hero's favourite state is known,
        // that is, once the loads these fields depend on have delivered.
        TestEnv.waitFor(() -> home.gridItems.getAdapter() != null && home.heroIsFavorite != null
                && home.listCatR.getAdapter() != null && home.listCatTgs.getAdapter() != null && home.Tv.getAdapter() != null);
        TestEnv.settle();
        return home;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static View row(HListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading a child, so it works for
        // positions that are not laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> titles(HListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(R.id.txt_title)).getText().toString());
        }
        return out;
    }

    private static void tap(HListView list, int position) {
        list.performItemClick(row(list, position), position, 0);
    }

    private static void longPress(HListView list, int position) {
        // Unlike row, this uses the laid-out child, so position must be the index of a child
        // currently attached, counted from the first one shown.
        list.getChildAt(position).performLongClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A request counts when it contains every part; with no parts, every request counts. For
     * example, count("vod/get/cat/", "catid=new&") counts only the fetches of the new-movies row.
     */
    private long count(String... parts) {
        return backend.requests().stream().filter(r -> {
            for (String p : parts) {
                if (!r.contains(p)) {
                    return false;
                }
            }
            return true;
        }).count();
    }

    /** Puts a title in the user's history as the players report it. */
    private void watch(String listenerQuery) {
        // The session is appended last so the entry lands in this user's history.
        new ApiClient().fetch(str(R.string.api_url) + listenerQuery + "&user_loggedsession=" + session);
    }

    @Test
    public void phoneHomeShowsRowsHeroAndDrawer() {
        HomeActivity home = open("phone");

        assertEquals("Night Runner", home.heroTitle.getText().toString());
        assertEquals("A courier races across Bangkok in one night.", home.heroDescription.getText().toString());
        assertEquals(View.VISIBLE, home.heroBox.getVisibility());
        assertEquals(str(R.string.addfav), home.heroFav.getText().toString());
        assertEquals(List.of("Night Runner", "Paper Moon River", "Deep Blue Planet"), titles(home.gridItems));
        assertEquals(List.of("Night Runner", "Laugh Factory", "Deep Blue Planet", "Dragon Gate (พากย์ไทย)"), titles(home.listCatPopV));
        assertEquals(List.of("Channel 3", "Channel 7", "Sport One", "News 24"), titles(home.Tv));
        assertEquals(List.of("City Lights", "Wild Coast"), titles(home.listCatPopS));
        assertEquals(List.of("City Lights", "Campus Days"), titles(home.listCatNs));
        assertEquals(List.of("Morning Talk"), titles(home.listCatSr));
        assertEquals(List.of("Weekend Variety"), titles(home.listCatTgs));
        assertEquals(View.VISIBLE, home.listCatTgs.getVisibility());
        // Nothing has been watched, so the continue-watching row is empty.
        assertEquals(0, home.listCatR.getAdapter().getCount());

        // other rows open the details screens
        tap(home.listCatPopV, 1);
        Intent movie = TestEnv.started(home);
        assertEquals(MovieDetails.class.getName(), movie.getComponent().getClassName());
        assertEquals("1003", movie.getStringExtra("movie_code"));
        tap(home.listCatPopS, 1);
        Intent serie = TestEnv.started(home);
        assertEquals(SerieDetails.class.getName(), serie.getComponent().getClassName());
        assertEquals("457", serie.getStringExtra("serie_code"));
        assertEquals("Wild Coast", serie.getStringExtra("serie_name"));

        // the drawer: header with the user and the package, opened and closed by the home button
        View header = home.navView.getHeaderView(0);
        assertEquals("User: demo IP: 127.0.0.1", ((TextView) header.findViewById(R.id.accountText_phone)).getText().toString());
        // The package line fills in after a separate load, hence the wait.
        TestEnv.waitFor(() -> home.heroLabel != null);
        assertEquals("No package Top up points to buy one", home.heroLabel.getText().toString());
        assertFalse(home.navView.getMenu().findItem(R.id.nav_private).isVisible());
        assertFalse(home.drawerLayout.isDrawerOpen(Gravity.START));
        // The home menu item toggles the drawer: the first click opens it and the second closes
        // it.
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertTrue(home.drawerLayout.isDrawerOpen(Gravity.START));
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertFalse(home.drawerLayout.isDrawerOpen(Gravity.START));

        // the account icon in the action bar opens the settings hub
        assertTrue(home.accountIcon.isShown());
        home.accountIcon.performClick();
        assertEquals(OtherSetting_Phone.class.getName(), TestEnv.started(home).getComponent().getClassName());
    }

    @Test
    public void rowsComeFromTheirCacheUntilStale() {
        open("phone");
        // The first open fetches each row once.
        assertEquals(1, count("vod/get/cat/", "catid=new&"));
        assertEquals(1, count("vod/get/cat/", "catid=pop&"));

        // A second open within the cache time reads the rows from cache, so the count stays at 1.
        show();
        assertEquals(1, count("vod/get/cat/", "catid=new&"));

        // 16 minutes later: the new movies (15 minutes) are fetched again, the popular ones (30 minutes) are not
        int old = (int) (System.currentTimeMillis() / 1000) - 16 * 60;
        app.getSharedPreferences("ihdfiveUserInfo", 0).edit()
                .putInt("vod_last_cache_new", old).putInt("vod_last_cache_pop", old).commit();
        HomeActivity home = show();
        assertEquals(2, count("vod/get/cat/", "catid=new&"));
        assertEquals(1, count("vod/get/cat/", "catid=pop&"));
        // Both the refetched row and the cached row still hold all their items.
        assertEquals(3, home.gridItems.getAdapter().getCount());
        assertEquals(4, home.listCatPopV.getAdapter().getCount());
    }

    @Test
    public void heroTapsPlayFavouriteAndTrailer() {
        HomeActivity home = open("phone");

        home.heroTrailer.performClick();
        Intent trailer = TestEnv.started(home);
        assertEquals(TrailerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("trl1001", trailer.getStringExtra("movie_youtubeid"));

        home.heroPlay.performClick();
        Intent play = TestEnv.started(home);
        assertEquals(VodPlayer2.class.getName(), play.getComponent().getClassName());
        assertEquals("vod", play.getStringExtra("TYPE"));
        assertEquals("1001", play.getStringExtra("CODE"));

        home.heroFav.performClick();
        // The favourite change goes through the network, so the label flips only when the answer
        // arrives.
        TestEnv.waitFor(() -> home.heroFav.getText().toString().equals(str(R.string.remfav)));
        assertEquals(1, count("user/fav/set/vod/?movie_code=1001&mode=add"));

        // first tap: the movie becomes the hero (this one has no trailer); second tap: its details
        tap(home.gridItems, 1);
        TestEnv.settle();
        assertEquals(str(R.string.addfav), home.heroFav.getText().toString());
        assertEquals("Paper Moon River", home.heroTitle.getText().toString());
        assertEquals(View.GONE, home.heroTrailer.getVisibility());
        // Confirms that the first tap started no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        tap(home.gridItems, 1);
        Intent details = TestEnv.started(home);
        assertEquals(MovieDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("1002", details.getStringExtra("movie_code"));
        assertEquals("Paper Moon River", details.getStringExtra("movie_name_en"));
        assertEquals("Two sisters return to their river town.", details.getStringExtra("movie_description"));

        // back to the first movie: the backend has kept it as a favourite; Fav now removes it
        tap(home.gridItems, 0);
        TestEnv.settle();
        assertEquals(str(R.string.remfav), home.heroFav.getText().toString());
        assertEquals("Night Runner", home.heroTitle.getText().toString());
        // The trailer button reappears because this movie has a trailer id.
        assertEquals(View.VISIBLE, home.heroTrailer.getVisibility());
        home.heroFav.performClick();
        TestEnv.waitFor(() -> home.heroFav.getText().toString().equals(str(R.string.addfav)));
        assertEquals(1, count("user/fav/set/vod/?movie_code=1001&mode=rem"));
    }

    @Test
    public void heroPlayWithTheExternalPlayerSettingUsesMxPlayer() {
        // The package and the extplayer preference are set before open, so Home starts with the
        // external player enabled.
        backend.givePackage("demo", "VOD");
        app.getSharedPreferences("ihdfiveUserInfo", 0).edit().putBoolean("extplayer", true).commit();
        HomeActivity home = open("phone");

        home.heroPlay.performClick();
        // With no player installed, the click shows a toast and opens the player's store page
        // instead.
        Intent market = TestEnv.started(home);
        assertEquals("Please install MX Player", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.mxtech.videoplayer.ad", market.getDataString());

        TestEnv.installMxPlayer();
        home.heroPlay.performClick();
        Intent player = TestEnv.started(home);
        assertEquals("com.mxtech.videoplayer.ad", player.getPackage());
        // The stream URL for movie 1001 is handed over as the intent data, with the title as an
        // extra.
        assertTrue(player.getDataString(), player.getDataString().contains("/streams/movie/1001.m3u8"));
        assertEquals("Night Runner", player.getStringExtra("title"));
        // Each of the two clicks asked vod/play once, including the one that ended on the store
        // page.
        assertEquals(2, count("vod/play/", "vod_content_id=1001"));
    }

    @Test
    public void continueWatchingShowsHistoryOpensItAndRemovesOnLongPress() {
        backend.givePackage("demo", "VOD");
        session = TestEnv.login("demo", "demo123", "phone");
        // Positions are in milliseconds: 1,800,000 is 30 minutes into movie 1003, and 600,000 is
        // 10 minutes into season 1, episode 2 of series 456.
        watch("vod/listener/?movie_code=1003&movie_lastposition=1800000");
        watch("series/listener/?serie_code=456&serie_season=1&serie_episode=2&episode_lastposition=600000");
        HomeActivity home = show();

        assertEquals(View.VISIBLE, home.listCatR.getVisibility());
        // The series, reported last, comes first.
        assertEquals(List.of("City Lights", "Laugh Factory"), titles(home.listCatR));
        assertEquals("S1 Ep. 2: Night Shift", ((TextView) row(home.listCatR, 0).findViewById(R.id.txtWatchedString)).getText().toString());
        SeekBar progress = row(home.listCatR, 1).findViewById(R.id.barProgress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The bar's max is 95 minutes in milliseconds, 5,700,000, so a progress of 1,800,000 fills
        // it to about 32 percent.
        assertEquals(95 * 60000, progress.getMax());
        assertEquals(1800000, progress.getProgress());

        tap(home.listCatR, 1);
        Intent movie = TestEnv.started(home);
        assertEquals(MovieDetails.class.getName(), movie.getComponent().getClassName());
        assertEquals("1003", movie.getStringExtra("movie_code"));
        // The last position travels as a string extra.
        assertEquals("1800000", movie.getStringExtra("lastpos"));
        tap(home.listCatR, 0);
        Intent serie = TestEnv.started(home);
        assertEquals(SerieDetails.class.getName(), serie.getComponent().getClassName());
        assertEquals("456", serie.getStringExtra("serie_code"));

        // The long press asks first; only the positive button sends the removal.
        longPress(home.listCatR, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to remove from your viewing history?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row is rebuilt after the backend answers, leaving one item.
        TestEnv.waitFor(() -> home.listCatR.getAdapter().getCount() == 1);
        assertEquals(1, count("user/remove_history/?content_type=movie&content_id=1003&"));
        assertEquals(List.of("City Lights"), titles(home.listCatR));
    }

    @Test
    public void channelRowPlaysWithAPackageAndLongPressTogglesFavourite() {
        backend.givePackage("demo", "TV");
        HomeActivity home = open("phone");

        // Position 1 is Channel 7; its code, its name and the tapped position go to the live
        // player.
        tap(home.Tv, 1);
        Intent live = TestEnv.started(home);
        assertEquals(TvExoPlayerActivityNative.class.getName(), live.getComponent().getClassName());
        assertEquals("hd-ch7", live.getStringExtra("LASTCHANNEL"));
        assertEquals("Channel 7", live.getStringExtra("LASTCHANNELNAME"));
        assertEquals(1, live.getIntExtra("SUBCATPOSITION", -1));

        // Two long presses on Channel 3 first add it and then remove it, each sending one request,
        // hence the count of 2.
        longPress(home.Tv, 0);
        TestEnv.waitFor(() -> "Channel Added to Favorites".equals(ShadowToast.getTextOfLatestToast()));
        longPress(home.Tv, 0);
        TestEnv.waitFor(() -> "Channel Removed to Favorites".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, count("tv/fav/?channel_code=hd-ch3&"));
    }

    @Test
    public void withoutAPackageHomeRefusesToPlay() {
        session = TestEnv.login("demo", "demo123", "phone");
        // History is written before Home opens, so the continue-watching row has an item to tap.
        watch("vod/listener/?movie_code=1003&movie_lastposition=60000");
        HomeActivity home = show();

        tap(home.Tv, 0);
        assertEquals(NO_PACKAGE, ShadowToast.getTextOfLatestToast());
        // The reset between taps makes the second assertion see only the toast from the history
        // tap.
        ShadowToast.reset();
        tap(home.listCatR, 0);
        assertEquals(NO_PACKAGE, ShadowToast.getTextOfLatestToast());
        // Neither tap started a screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void tabletMenuOpensEachScreenAndShowsTheAccount() {
        HomeActivity home = open("tablet");
        assertEquals("User: demo IP: 127.0.0.1", text(home, R.id.textView2));
        TestEnv.waitFor(() -> text(home, R.id.textView3).equals("No package Top up points to buy one"));
        // The private entry stays hidden until it is unlocked.
        assertEquals(View.GONE, home.menuXxxButton.getVisibility());

        // buttons and screens are parallel arrays, so each click must start the screen at the same
        // index. The home button and the logo both reopen Home.
        int[] buttons = {R.id.btnMenuVod, R.id.btnMenuSeries, R.id.btnMenuRerun, R.id.btnMenuTv, R.id.btnMenuSearch,
                R.id.btnMenuSport, R.id.btnMenuPackage, R.id.btnMenuAccount, R.id.btnMenuHome, R.id.mainLogo};
        Class<?>[] screens = {MovieActivity.class, SeriesActivity.class, RerunActivity.class, Tv_Home.class,
                SearchActivity.class, SportActivity.class, PackagesActivity.class, OtherSetting.class, HomeActivity.class,
                HomeActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), TestEnv.started(home).getComponent().getClassName());
        }

        // the account icon checks the session first
        home.accountIcon.performClick();
        assertEquals(OtherSetting.class.getName(), TestEnv.started(home).getComponent().getClassName());

        // Private shows once unlocked
        app.getSharedPreferences("ihdfiveUserInfo", 0).edit().putBoolean("private_enabled", true).commit();
        // The test expects the pause and resume to make Home read the preference again and show
        // the private button.
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.menuXxxButton.getVisibility());
        home.menuXxxButton.performClick();
        assertEquals(PrivateActivity.class.getName(), TestEnv.started(home).getComponent().getClassName());
    }

    @Test
    public void answersThatCannotBeLoadedLeaveHomeAsItIs() {
        session = TestEnv.login("demo", "demo123", "tablet");
        backend.fail("vod/get/cat");
        // The activity is built directly rather than through show, which would wait for adapters
        // the failed rows never get.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        TestEnv.waitFor(() -> count("vod/get/cat/", "catid=new&") == 1);
        TestEnv.settle();
        assertNull(home.gridItems.getAdapter()); // no new movies, no hero

        backend.fail("user/summary"); // the account icon checks the session first
        // The count is taken before the click, so the wait below is for the icon's own summary
        // request.
        long summaries = count("user/summary");
        home.accountIcon.performClick();
        TestEnv.waitFor(() -> count("user/summary") > summaries);
        TestEnv.settle();
        // A failed summary leaves the user on Home.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Passing a null intent must not throw.
        home.onActivityResult(0, Activity.RESULT_CANCELED, null); // MX Player left with back
    }

    @Test
    public void deadSessionLogsOut() {
        HomeActivity home = open("tablet");
        // The backend forgets the session, so Home's next session check fails.
        backend.endSession("demo");

        home.accountIcon.performClick();
        assertEquals(MainActivity.class.getName(), TestEnv.started(home).getComponent().getClassName());
        assertEquals("Session Fail ,Please Login Again", ShadowToast.getTextOfLatestToast());
        // The logout is sent in the background, so the test waits for it.
        TestEnv.waitFor(() -> count("user/logout/?user_loggedsession=" + session) == 1);
    }
}
