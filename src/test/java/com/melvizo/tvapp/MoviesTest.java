/*
 * Exercises the movie catalogue, details screen, VOD player, external player and trailer screen
 * under Robolectric against the TestEnv backend, logged in as demo on a phone. Tests chain screens
 * by building the next activity from the intent the previous one started, taken with
 * TestEnv.started. They wait on view state or on the backend's request log, matching requests
 * against the API prefix and the session. Helpers at the end open the catalogue and wait out its
 * delayed category load. They also open details once the favourite and position have arrived, seed
 * a last position through the listener endpoint, and decide whether a request reports a position
 * within a one-second window.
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
import android.os.Looper;
import android.view.View;

import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.tv.ui.ApiClient;
import uflix.backend.Backend;

/* Movies: the catalogue with its categories and favourites, the movie details, the VOD player with its menus and
   position reports, MX Player and the trailer screen. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {

    /**
     * Path prefix of the API requests in the backend log; joined with the session it forms the
     * exact request strings asserted below.
     */
    private static final String API = "/api-m/";
    /**
     * Base of the movie stream URLs; the quality and audio picks appear in their query, e.g.
     * 1001.m3u8?res=720&audio=th.
     */
    private static final String STREAM = "http://127.0.0.1:18765/streams/movie/";
    private static final String MX = "com.mxtech.videoplayer.ad";

    private Backend backend;
    private String session;
    /**
     * The same preferences file the app reads, used here for movie_last_cat and extplayer.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        backend = TestEnv.backend();
        session = TestEnv.login("demo", "demo123", "phone");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ihdfiveUserInfo", 0);
    }

    @Test
    public void catalogueShowsTheChosenCategoryOpensDetailsAndRemembersWhereItWas() {
        MovieActivity movies = openCatalogue().get();
        assertTrue(backend.requests().contains(API + "cats/get/vod/?lang=th"));
        assertEquals(List.of("มาใหม่", "ยอดนิยม", "รายการโปรด", "แอ็คชั่น", "ดราม่า", "ตลก", "สารคดี"),
                TestEnv.titles(movies.categoryGallery, R.id.txtCatName_list));
        // The first category is shown first, so these three titles are its movies in grid order.
        waitForGrid(movies, "Night Runner", "Paper Moon River", "Deep Blue Planet");
        assertTrue(backend.requests().contains(API + "vod/get/cat/?lang=th&catid=new&user_loggedsession=" + session));

        // Selecting position 3 stores its id, cat_action, under movie_last_cat.
        movies.categoryGallery.setSelection(3);
        waitForGrid(movies, "Night Runner", "Dragon Gate (พากย์ไทย)");
        assertEquals("cat_action", prefs.getString("movie_last_cat", ""));
        // Index 1 of that grid is Dragon Gate, movie code 1006.
        TestEnv.click(movies.movieGrid, 1);
        Intent details = TestEnv.started(movies);
        assertEquals(MovieDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("1006", details.getStringExtra("movie_code"));
        assertEquals("Dragon Gate (พากย์ไทย)", details.getStringExtra("movie_name_en"));

        // coming back later: the same category, scrolled to the movie last opened
        MovieActivity again = Robolectric.buildActivity(MovieActivity.class).setup().get();
        TestEnv.waitFor(() -> again.categoryGallery.getAdapter() != null);
        waitForGrid(again, "Night Runner", "Dragon Gate (พากย์ไทย)");
        // The new catalogue must restore both the category position and the last movie opened.
        assertEquals(3, again.categoryGallery.getSelectedItemPosition());
        assertEquals(1, again.movieGrid.getSelectedItemPosition());
    }

    @Test
    public void categoryThatCannotBeLoadedHidesTheLoader() {
        // With every category request failing, the loader must still be hidden and the grid left
        // with no titles.
        backend.fail("vod/get/cat");
        MovieActivity movies = openCatalogue().get();
        // 1.1 s moves the clock past the one-second delay before a category loads.
        TestEnv.idle(1100);
        TestEnv.waitFor(() -> movies.loader.getVisibility() == View.GONE);
        assertEquals(List.of(), TestEnv.titles(movies.movieGrid, R.id.txt_title));
    }

    @Test
    public void detailsShowTheMovieAndItsFavouriteWhichTheFavouritesCategoryLists() {
        ActivityController<MovieActivity> catalogue = openCatalogue();
        MovieActivity movies = catalogue.get();
        waitForGrid(movies, "Night Runner", "Paper Moon River", "Deep Blue Planet");
        MovieDetails details = openDetails(movies, 0);
        assertEquals("Night Runner", details.titleView.getText().toString());
        assertEquals("Somchai K.", details.directorView.getText().toString());
        assertEquals("Nok P., Tom R.", details.castView.getText().toString());
        assertEquals("2023", details.yearView.getText().toString());
        assertEquals("Thailand", details.countryView.getText().toString());
        assertEquals("118 mins", details.runtimeView.getText().toString());
        assertEquals("Thai,English", details.audioView.getText().toString());
        assertEquals("Thai,English", details.subtitlesView.getText().toString());
        assertEquals("A courier races across Bangkok in one night.", details.descriptionView.getText().toString());
        assertEquals("เล่น", details.playButton.getText().toString());
        assertEquals(View.VISIBLE, details.trailerButton.getVisibility());
        // Nothing is a favourite yet, so the button first offers to add.
        assertEquals(details.getString(R.string.addfav), details.favButton.getText().toString());

        details.favButton.performClick();
        TestEnv.waitFor(() -> details.favButton.getText().toString().equals(details.getString(R.string.remfav)));
        assertTrue(backend.requests().contains(API + "user/fav/set/vod/?movie_code=1001&mode=add&user_loggedsession=" + session));

        // Position 2 is the favourites category, which now lists Night Runner alone.
        movies.categoryGallery.setSelection(2);
        waitForGrid(movies, "Night Runner");
        MovieDetails favourite = openDetails(movies, 0);
        assertEquals(favourite.getString(R.string.remfav), favourite.favButton.getText().toString());
        favourite.favButton.performClick();
        TestEnv.waitFor(() -> favourite.favButton.getText().toString().equals(favourite.getString(R.string.addfav)));
        assertTrue(backend.requests().contains(API + "user/fav/set/vod/?movie_code=1001&mode=rem&user_loggedsession=" + session));

        // back on the catalogue the favourites are loaded again, now empty
        int loads = favLoads();
        catalogue.pause().resume();
        TestEnv.waitFor(() -> favLoads() > loads);
        // With the list now empty the grid is hidden rather than shown empty.
        assertEquals(View.GONE, movies.movieGrid.getVisibility());
    }

    @Test
    public void playResumesTheMovieInVodPlayerAndReportsThePosition() {
        backend.givePackage("demo", "VOD");
        // A stored position of 90000 ms makes the play button read as resume and the player start
        // there.
        listen("1001", 90000);
        MovieDetails details = openDetails(catalogue(), 0);
        assertEquals("เล่นต่อ", details.playButton.getText().toString());
        details.playButton.performClick();
        Intent intent = TestEnv.started(details);
        assertEquals(VodPlayer2.class.getName(), intent.getComponent().getClassName());
        assertEquals("vod", intent.getStringExtra("TYPE"));
        assertEquals("1001", intent.getStringExtra("CODE"));

        VodPlayer2 player = Robolectric.buildActivity(VodPlayer2.class, intent).setup().get();
        TestEnv.waitFor(() -> player.exoPlayer != null);
        // The first play request asks for the preferred sound and resolution and automatic
        // subtitles.
        assertTrue(backend.requests().contains(API + "vod/play/?user_loggedsession=" + session
                + "&vod_type=movie&vod_content_id=1001&vod_sound=pref&res=pref&subs=auto"));
        assertEquals(STREAM + "1001.m3u8?res=720&audio=th", TestEnv.streamOf(player.exoPlayer));
        assertEquals(90000, player.exoPlayer.getCurrentPosition());
        assertEquals("Night Runner", player.txtTitle.getText().toString());
        assertEquals(View.VISIBLE, player.overlay.getVisibility());
        // the minute timer reports at once
        TestEnv.waitFor(() -> backend.requests().stream().filter(r -> reportedNear(r, "1001", 90000)).count() == 2);

        // Each step is 30 s: forward takes 90000 to 120000, and two rewinds take it to 90000 and
        // then 60000.
        player.findViewById(R.id.exo_ffwd).performClick();
        assertEquals(120000, player.exoPlayer.getCurrentPosition());
        player.findViewById(R.id.exo_rew).performClick();
        player.findViewById(R.id.exo_rew).performClick();
        assertEquals(60000, player.exoPlayer.getCurrentPosition());

        List<String> aspects = new ArrayList<>();
        // Three clicks walk the aspect ratio through Stretch, Full and Original, read after each
        // click.
        for (int i = 0; i < 3; i++) {
            player.txtScreenScale.performClick();
            aspects.add(player.txtScreenScale.getText().toString());
        }
        assertEquals(List.of("Aspect Ratio: Stretch", "Aspect Ratio: Full", "Aspect Ratio: Original"), aspects);

        // the controls hide by themselves; back then leaves and reports where playback got to
        TestEnv.idle(11000);
        assertEquals(View.GONE, player.overlay.getVisibility());
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // 71000 is the 60000 ms position plus the 11 s the clock ran.
        TestEnv.waitFor(() -> backend.requests().stream().anyMatch(r -> reportedNear(r, "1001", 71000)));
    }

    @Test
    public void playerMenusListTheBackendsChoicesAndReloadWithThePick() {
        backend.givePackage("demo", "VOD");
        VodPlayer2 player = openPlayer();
        assertEquals("Audio: Thai", player.txtAudio.getText().toString());
        assertEquals("Subtitles: Thai", player.txtSubs.getText().toString());
        assertEquals(View.VISIBLE, player.txtSubs.getVisibility());
        assertEquals("Quality: 720", player.txtQuality.getText().toString());

        // Letting 5 s pass first gives the reload a non-zero position to keep.
        TestEnv.idle(5000);
        player.txtQuality.performClick();
        assertEquals(View.VISIBLE, player.listquality.getVisibility());
        assertEquals(List.of("auto", "720", "1080"), TestEnv.titles(player.listquality, R.id.item1));
        // Index 2 of the quality list is 1080; picking it issues a new play request with res=1080.
        TestEnv.click(player.listquality, 2);
        TestEnv.waitFor(() -> player.exoPlayer != null && TestEnv.streamOf(player.exoPlayer).contains("res=1080"));
        assertTrue(backend.requests().contains(API + "vod/play/?user_loggedsession=" + session
                + "&vod_type=movie&vod_content_id=1001&vod_sound=pref&res=1080&subs=auto"));
        assertEquals("Quality: 1080", player.txtQuality.getText().toString());
        // Dividing and multiplying by 1000 truncates to whole seconds, so any position from 5000
        // to 5999 ms passes.
        assertEquals(5000, player.exoPlayer.getCurrentPosition() / 1000 * 1000); // a click moves the clock a little

        player.txtAudio.performClick();
        assertEquals(List.of("Thai", "English"), TestEnv.titles(player.listaudio, R.id.item1));
        // Index 1 is English, which reloads the stream with audio=en.
        TestEnv.click(player.listaudio, 1);
        TestEnv.waitFor(() -> player.exoPlayer != null && TestEnv.streamOf(player.exoPlayer).endsWith("audio=en"));
        assertEquals("Audio: English", player.txtAudio.getText().toString());

        player.txtSubs.performClick();
        assertEquals(List.of("Thai", "English"), TestEnv.titles(player.listsubs, R.id.item1));
        TestEnv.click(player.listsubs, 1);
        // The subtitles request keeps the earlier picks, vod_sound=en and res=1080, alongside
        // subs=English.
        TestEnv.waitFor(() -> player.exoPlayer != null && "Subtitles: English".equals(player.txtSubs.getText().toString())
                && backend.requests().contains(API + "vod/play/?user_loggedsession=" + session
                        + "&vod_type=movie&vod_content_id=1001&vod_sound=en&res=1080&subs=English"));

        // back while a pick reloads the video, with the controls hidden: the player leaves
        TestEnv.settle();
        // Releasing and then reloading by hand with the controls hidden reproduces a reload in
        // flight when back is pressed.
        player.releasePlayer();
        player.loadVideoData();
        player.overlay.setVisibility(View.GONE);
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void withoutAPackageThePlayerSaysSoAndCloses() {
        VodPlayer2 player = openPlayer();
        // Without the VOD package the player toasts, finishes and never creates an ExoPlayer.
        assertEquals("You do not have a package for this content", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        assertNull(player.exoPlayer);
    }

    @Test
    public void externalPlayerStartsMxPlayerAtTheLastPositionAndReportsItsResult() {
        backend.givePackage("demo", "VOD");
        listen("1001", 90000);
        // Committed before the details screen is built so its play button goes to MX.
        prefs.edit().putBoolean("extplayer", true).commit();
        TestEnv.installMxPlayer();
        MovieDetails details = openDetails(catalogue(), 0);

        // The log is cleared so that assertNotLogged checks only what starting MX writes, which
        // must not include the session.
        ShadowLog.clear();
        details.playButton.performClick();
        Intent mx = TestEnv.started(details);
        TestEnv.assertNotLogged(session);
        assertEquals(MX, mx.getPackage());
        assertEquals(STREAM + "1001.m3u8?res=720&audio=th", mx.getDataString());
        assertEquals("Night Runner", mx.getStringExtra("title"));
        // MX is started at the seeded 90000 ms position.
        assertEquals(90000, mx.getIntExtra("position", -1));
        // The position MX returns, 123000 ms, is reported to the backend.
        shadowOf(details).receiveResult(mx, Activity.RESULT_OK, new Intent().putExtra("position", 123000));
        TestEnv.waitFor(() -> backend.requests().stream().anyMatch(r -> reportedNear(r, "1001", 123000)));
        // A cancelled result has no intent, and no report with position 0 may follow.
        details.onActivityResult(0, Activity.RESULT_CANCELED, null); // left with back: no result, no report
        TestEnv.settle();
        assertFalse(backend.requests().stream().anyMatch(r -> reportedNear(r, "1001", 0)));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(MX);
        details.playButton.performClick();
        assertEquals("market://details?id=" + MX, TestEnv.started(details).getDataString());
        assertEquals("Please install MX Player", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trailerPlaysTheUrlFoundUnderTheBackendOrSaysThereIsNone() {
        MovieActivity movies = catalogue();
        MovieDetails details = openDetails(movies, 0);
        details.trailerButton.performClick();
        Intent intent = TestEnv.started(details);
        assertEquals(TrailerActivity.class.getName(), intent.getComponent().getClassName());
        TrailerActivity trailer = Robolectric.buildActivity(TrailerActivity.class, intent).setup().get();
        TestEnv.waitFor(() -> shadowOf(trailer.trailerVideoView).getVideoURIString() != null);
        assertEquals("http://127.0.0.1:18765/trailers/trl1001.mp4", shadowOf(trailer.trailerVideoView).getVideoURIString());
        // The trailer URL comes from a lookup with the movie's videoid, trl1001.
        assertTrue(backend.requests().contains("/backend/youtube_filescrape/result.php?type=Download&videoid=trl1001"));

        // Index 1 is Paper Moon River, which has no trailer, so its button is hidden.
        MovieDetails none = openDetails(movies, 1); // Paper Moon River has no trailer
        assertEquals(View.GONE, none.trailerButton.getVisibility());
        // Started by hand with that movie's youtubeId, the trailer screen toasts and finishes
        // straight after setup, without any wait.
        TrailerActivity noTrailer = Robolectric.buildActivity(TrailerActivity.class,
                new Intent(none, TrailerActivity.class).putExtra("movie_youtubeid", none.youtubeId)).setup().get();
        assertEquals("No Trailer", ShadowToast.getTextOfLatestToast());
        assertTrue(noTrailer.isFinishing());

        ShadowToast.reset(); // an id the lookup finds no trailer for
        // An unknown id needs the lookup's answer first, so finishing is awaited before the toast
        // is checked.
        TrailerActivity unknown = Robolectric.buildActivity(TrailerActivity.class,
                new Intent(none, TrailerActivity.class).putExtra("movie_youtubeid", "trl9999")).setup().get();
        TestEnv.waitFor(unknown::isFinishing);
        assertEquals("No Trailer", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    private ActivityController<MovieActivity> openCatalogue() {
        ActivityController<MovieActivity> controller = Robolectric.buildActivity(MovieActivity.class).setup();
        // The category gallery getting its adapter marks the categories as loaded.
        TestEnv.waitFor(() -> controller.get().categoryGallery.getAdapter() != null);
        return controller;
    }

    /** The catalogue on its first category, New: Night Runner, Paper Moon River, Deep Blue Planet. */
    private MovieActivity catalogue() {
        MovieActivity movies = openCatalogue().get();
        waitForGrid(movies, "Night Runner", "Paper Moon River", "Deep Blue Planet");
        return movies;
    }

    /** Categories load their movies one second after being selected. */
    private static void waitForGrid(MovieActivity movies, String... names) {
        // Running the main looper's queued work first lets the selection take effect; then the
        // clock passes the one-second delay and the grid must show exactly these titles in this
        // order.
        shadowOf(Looper.getMainLooper()).idle();
        TestEnv.idle(1100);
        TestEnv.waitFor(() -> movies.movieGrid.getVisibility() == View.VISIBLE
                && TestEnv.titles(movies.movieGrid, R.id.txt_title).equals(List.of(names)));
    }

    /** Clicks the grid's movie and opens the details screen it starts, once its favourite and position are in. */
    private static MovieDetails openDetails(MovieActivity movies, int position) {
        TestEnv.click(movies.movieGrid, position);
        MovieDetails details = Robolectric.buildActivity(MovieDetails.class, TestEnv.started(movies)).setup().get();
        // Waiting for both fields keeps the favourite button text and the play button label from
        // being read before they are set.
        TestEnv.waitFor(() -> details.favorite != null && details.lastPosition != null);
        return details;
    }

    /** Night Runner's Play, into the player it starts, once the player has its answer. */
    private VodPlayer2 openPlayer() {
        MovieDetails details = openDetails(catalogue(), 0);
        details.playButton.performClick();
        VodPlayer2 player = Robolectric.buildActivity(VodPlayer2.class, TestEnv.started(details)).setup().get();
        // Either outcome ends the wait: a created ExoPlayer or, without a package, a finishing
        // activity.
        TestEnv.waitFor(() -> player.exoPlayer != null || player.isFinishing());
        return player;
    }

    private int favLoads() {
        // Counts requests for the favourites category; the cast to int cannot overflow at these
        // counts.
        return (int) backend.requests().stream().filter(r -> r.contains("vod/get/cat/?lang=th&catid=fav&")).count();
    }

    /** Stores a last position at the backend, as the player reports it. */
    private void listen(String code, long position) {
        // Uses the same listener endpoint the player reports to, so this request also appears in
        // the backend log.
        new ApiClient().fetch(RuntimeEnvironment.getApplication().getString(R.string.api_url)
                + "vod/listener/?movie_code=" + code + "&movie_lastposition=" + position + "&user_loggedsession=" + session);
    }

    /** Whether the request reports the movie's position, within the second after ms (clicks move the clock a little). */
    private boolean reportedNear(String request, String code, long ms) {
        String prefix = API + "vod/listener/?movie_code=" + code + "&movie_lastposition=";
        String suffix = "&user_loggedsession=" + session;
        // Only requests with this exact prefix and session suffix are parsed, so requests for
        // another movie or session are rejected before parseLong.
        if (!request.startsWith(prefix) || !request.endsWith(suffix)) {
            return false;
        }
        long position = Long.parseLong(request.substring(prefix.length(), request.length() - suffix.length()));
        // Accepts positions from ms up to ms + 999; for ms 90000 that is 90000 to 90999.
        return position >= ms && position < ms + 1000;
    }
}
