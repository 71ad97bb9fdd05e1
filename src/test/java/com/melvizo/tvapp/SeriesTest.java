/*
 * Robolectric tests drive the series screens end to end against a local test backend. Each test
 * starts activities from intents and taps their views. It then checks the views, the intents the
 * screens start, the shared preferences and the request paths the backend recorded. The helpers
 * chain so one call walks from the catalogue to the details: start builds and sets up an activity,
 * grid picks a category and waits for its rows, started clicks a row and returns the details
 * intent, and open starts SerieDetails and waits for its play button. setUp renews backend and
 * session before every test, and sent matches recorded paths exactly, so expected queries must
 * keep the app's parameter order.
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
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.uflix.appv2.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import app.tv.ui.ApiClient;
import uflix.backend.Backend;

/* Jobs: the series catalogue, a series' details with its seasons, favourite and resume, the episode list, episode
   playback with next/previous, the rerun library and the two catch-up players. */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest {

    /**
     * Path prefix on every recorded API request; sent and the listener checks add it, so paths
     * given to sent leave it out.
     */
    private static final String API = "/api-m/";
    /**
     * Origin of the stream and image URLs; stream URLs are compared against it as a prefix and
     * BG_URL as a whole string.
     */
    private static final String BASE = "http://127.0.0.1:18765";
    /**
     * Package id the external-player intent must target when the extplayer setting is on and that
     * player is installed.
     */
    private static final String MX = "com.mxtech.videoplayer.ad";

    private Backend backend;
    /**
     * Token from the login in setUp; it must appear as user_loggedsession in the expected
     * requests, and assertNotLogged checks it never reaches the log.
     */
    private String session;

    /**
     * Runs before each test, so every test starts with the demo user logged in, passing phone as
     * the third login argument.
     */
    @Before
    public void setUp() {
        backend = TestEnv.backend();
        session = TestEnv.login("demo", "demo123", "phone");
    }

    @Test
    public void catalogueShowsTheChosenCategoryRemembersItAndOpensDetails() {
        SeriesActivity list = start(SeriesActivity.class, null);
        // With -1, grid leaves the selection the screen made itself; the request check below shows
        // that first load asked for catid new.
        assertEquals(List.of("City Lights", "Campus Days"), grid(list, -1));
        // Five categories are listed; both the category request and the series request carry
        // lang=th.
        assertEquals(5, list.categoryGallery.getAdapter().getCount());
        sent("cats/get/series/?lang=th");
        sent("series/get/cat/?lang=th&catid=new&user_loggedsession=" + session);

        // Selecting position 1 swaps the grid to that category's series.
        assertEquals(List.of("City Lights", "Wild Coast"), grid(list, 1));
        // Both the gallery position and the category id pop are stored, and the next catalogue
        // restores from them.
        assertEquals(1, prefs().getInt("series_last_cat_pos", 0));
        assertEquals("pop", prefs().getString("series_last_cat", ""));
        TestEnv.click(list.seriesGrid, 1);
        Intent details = TestEnv.started(list);
        assertEquals(SerieDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("457", details.getStringExtra("serie_code"));
        assertEquals("Narrated by Tim B.", details.getStringExtra("serie_actors"));
        // Seasons travel as one string, which here begins with season number 1 and its title,
        // separated by semicolons.
        assertTrue(details.getStringExtra("serie_seasons").startsWith("1;Coast to Coast;"));

        // back on the catalogue: the category and the clicked row come back
        SeriesActivity again = start(SeriesActivity.class, null);
        // A fresh catalogue reloads the stored category instead of the default one.
        assertEquals(List.of("City Lights", "Wild Coast"), grid(again, -1));
        assertEquals(1, again.categoryGallery.getSelectedItemPosition());
        // The clicked row, 1, comes back in scrollPos, while the preference series_scroll_pos
        // reads 0 at this point.
        assertEquals(1, (int) again.scrollPos);
        assertEquals(0, prefs().getInt("series_scroll_pos", -1));
    }

    @Test
    public void categoryThatCannotBeLoadedHidesTheLoader() {
        // Every series/get/cat request fails, so the grid never fills; grid cannot be used here
        // because it waits for at least one title.
        backend.fail("series/get/cat");
        SeriesActivity list = start(SeriesActivity.class, null);
        TestEnv.waitFor(() -> list.categoryGallery.getAdapter() != null);
        // Idles the looper 1100 ms, as grid does after a selection, before waiting for the loader
        // to hide.
        TestEnv.idle(1100);
        TestEnv.waitFor(() -> list.loader.getVisibility() == View.GONE);
        assertEquals(List.of(), TestEnv.titles(list.seriesGrid, R.id.txt_title));
    }

    @Test
    public void detailsShowTheSeriesWithBothSeasonFormsAndOpenEpisodesAndTrailer() {
        // Category 0, item 0 is City Lights, whose seasons come as plain numbers and show as
        // Season N.
        SerieDetails details = details(0, 0);
        // Joining the five fields with '|' lets one comparison show which field differs.
        assertEquals("City Lights|Ploy S.|Mai T., Tom R.|2022|Friends chase their dreams in the city.", String.join("|",
                text(details.titleView), text(details.directorView), text(details.castView), text(details.yearView),
                text(details.descriptionView)));
        assertEquals(List.of("Season 1", "Season 2"), TestEnv.titles(details.seasonGrid, R.id.txt_title));
        // Season thumbnails are requested by series code and season; waiting on S2 shows the
        // second tile requested its image.
        TestEnv.waitFor(() -> backend.requests().contains("/images/series/thumbs/456/S2/thumb.jpg"));

        // Clicking the second season opens the episode list with the code, the season number as a
        // string and the background URL.
        TestEnv.click(details.seasonGrid, 1);
        Intent episodes = TestEnv.started(details);
        assertEquals(SerieEpisodes.class.getName(), episodes.getComponent().getClassName());
        assertEquals("456", episodes.getStringExtra("SERIE_CODE"));
        assertEquals("2", episodes.getStringExtra("SEASON"));
        assertEquals(BASE + "/images/backgrounds/s456.jpg", episodes.getStringExtra("BG_URL"));
        details.trailerButton.performClick();
        Intent trailer = TestEnv.started(details);
        assertEquals(TrailerActivity.class.getName(), trailer.getComponent().getClassName());
        // The trailer screen receives the series' trailer id under the movie_youtubeid extra.
        assertEquals("trl456", trailer.getStringExtra("movie_youtubeid"));

        // titled seasons ("number;title;poster" joined by '@'), no trailer
        SerieDetails titled = details(1, 1);
        // Titled seasons show their titles, yet a click still sends the season number, 2, not the
        // title.
        assertEquals(List.of("Coast to Coast", "Islands"), TestEnv.titles(titled.seasonGrid, R.id.txt_title));
        TestEnv.waitFor(() -> backend.requests().contains("/images/series/thumbs/457/S2/thumb.jpg"));
        // This series has no trailer, so its trailer button is hidden.
        assertEquals(View.GONE, titled.trailerButton.getVisibility());
        TestEnv.click(titled.seasonGrid, 1);
        assertEquals("2", TestEnv.started(titled).getStringExtra("SEASON"));

        // no trailer id at all: no trailer either
        Intent noId = started(start(SeriesActivity.class, null), 0, 0);
        noId.removeExtra("serie_youtubeid");
        assertEquals(View.GONE, open(noId).trailerButton.getVisibility());
    }

    @Test
    public void favouriteAndResumeAreToggledAndReadBackAtTheBackend() {
        Intent intent = started(start(SeriesActivity.class, null), 0, 0);
        // Clearing the log only after the catalogue has run makes assertNotLogged cover just what
        // the details screen logs.
        ShadowLog.clear();
        SerieDetails details = open(intent);
        // favorite is set once the favourite state has been read, so the button labels checked
        // next are settled.
        TestEnv.waitFor(() -> details.favorite != null);
        TestEnv.assertNotLogged(session);
        assertEquals(details.getString(R.string.addfav), text(details.favoriteButton));
        // With no reported position the button shows the plain play label.
        assertEquals(details.getString(R.string.play_button), text(details.playButton));
        details.playButton.performClick();
        // plays gives screen|TYPE|CODE|SEASON|EPISODE|EPISODE_ID|LASTPOS_ID, so this is VodPlayer2
        // starting episode 1, id 456101, at position 0.
        assertEquals("VodPlayer2|serie|456|1|1|456101|0", plays(TestEnv.started(details)));
        details.favoriteButton.performClick();
        // The label is waited for rather than asserted, because it flips only after the add
        // request has been handled.
        TestEnv.waitFor(() -> text(details.favoriteButton).equals(details.getString(R.string.remfav)));
        sent("user/fav/set/serie/?serie_code=456&mode=add&user_loggedsession=" + session);

        // next visit, through the favourites category: both read back, Resume starts the episode last watched
        report(2, 120000);
        // Category 2 is the favourites category, whose first item is the series just added.
        SerieDetails again = open(started(start(SeriesActivity.class, null), 2, 0));
        TestEnv.waitFor(() -> again.favorite != null);
        assertEquals(again.getString(R.string.remfav), text(again.favoriteButton));
        assertEquals(again.getString(R.string.play_resume_button), text(again.playButton));
        // The resume state is read from series/resume with the series code and the session.
        sent("series/resume/?serie_code=456&user_loggedsession=" + session);
        again.playButton.performClick();
        // Resume plays episode 2, id 456102, from the reported 120000 ms.
        assertEquals("VodPlayer2|serie|456|1|2|456102|120000", plays(TestEnv.started(again)));
        again.favoriteButton.performClick();
        TestEnv.waitFor(() -> text(again.favoriteButton).equals(again.getString(R.string.addfav)));
        // The second tap sends mode=rem, and the label returns to the add text.
        sent("user/fav/set/serie/?serie_code=456&mode=rem&user_loggedsession=" + session);
    }

    @Test
    public void episodesShowTitlesThumbnailsAndProgressAndPlayInVodPlayer2() {
        // 600000 ms, ten minutes, into episode 2, so that row should show progress.
        report(2, 600000);
        SerieDetails details = details(0, 0);
        TestEnv.click(details.seasonGrid, 0);
        Intent season = TestEnv.started(details);
        // Cleared just before the episode list starts, so the assertNotLogged below covers only
        // that screen.
        ShadowLog.clear();
        SerieEpisodes episodes = start(SerieEpisodes.class, season);
        assertEquals("City Lights", text(episodes.titleView));
        // The subtitle shows the season chosen on the details screen.
        assertEquals("Season 1", text(episodes.subtitleView));
        TestEnv.waitFor(() -> episodes.episodeGrid.getAdapter() != null);
        sent("series/get/episodes/?serie_code=456&season=1&user_loggedsession=" + session);
        assertEquals(List.of("Ep.1 Pilot", "Ep.2 Night Shift", "Ep.3 Rooftop"), TestEnv.titles(episodes.episodeGrid, R.id.txtEpTitle));
        SeekBar watched = TestEnv.row(episodes.episodeGrid, 1).findViewById(R.id.barProgress);
        assertEquals(View.VISIBLE, watched.getVisibility());
        // The bar's maximum is the 45-minute episode length in ms, 45 * 60000 = 2700000, and its
        // progress is the reported 600000.
        assertEquals(45 * 60000, watched.getMax());
        assertEquals(600000, watched.getProgress());
        // Row 0, episode 1, has no reported position, so its bar is hidden.
        assertEquals(View.GONE, TestEnv.row(episodes.episodeGrid, 0).findViewById(R.id.barProgress).getVisibility());
        TestEnv.waitFor(() -> backend.requests().contains("/images/series/thumbs/456/S1/E3.jpg"));
        TestEnv.assertNotLogged(session);

        TestEnv.click(episodes.episodeGrid, 1);
        // Clicking row 1 plays episode 2 from the reported 600000.
        assertEquals("VodPlayer2|serie|456|1|2|456102|600000", plays(TestEnv.started(episodes)));
        // The clicked row is stored so the list can scroll back to it.
        assertEquals(1, prefs().getInt("eps_scroll_pos", -1));
    }

    @Test
    public void withMxPlayerResumeAndEpisodesPlayThroughIt() {
        // A VOD package plus extplayer on, with the external player installed, sends playback to
        // that player instead of VodPlayer2.
        backend.givePackage("demo", "VOD");
        prefs().edit().putBoolean("extplayer", true).commit();
        TestEnv.installMxPlayer();
        SerieDetails details = details(0, 0);
        // Waiting for resumeEpisodeId makes the click use the resume answer.
        TestEnv.waitFor(() -> details.resumeEpisodeId != null);
        details.playButton.performClick();
        Intent mx = TestEnv.started(details);
        assertEquals(MX, mx.getPackage());
        // The stream URL carries a query after .m3u8, so only the prefix is compared; the data
        // string doubles as the failure message.
        assertTrue(mx.getDataString(), mx.getDataString().startsWith(BASE + "/streams/series/456101.m3u8?"));
        // Resume from the details titles the stream with series, season and episode number only;
        // the episode list below adds the episode title.
        assertEquals("City Lights Season 1 Ep. 1", mx.getStringExtra("title"));

        TestEnv.click(details.seasonGrid, 0);
        SerieEpisodes episodes = start(SerieEpisodes.class, TestEnv.started(details));
        TestEnv.waitFor(() -> episodes.episodeGrid.getAdapter() != null);
        TestEnv.click(episodes.episodeGrid, 2);
        mx = TestEnv.started(episodes);
        assertTrue(mx.getDataString().startsWith(BASE + "/streams/series/456103.m3u8?"));
        assertEquals("City Lights Season 1 Ep. 3: Rooftop", mx.getStringExtra("title"));
        // Playing through the external player is still reported to vod/play with the series type
        // and the episode id.
        sent("vod/play/?user_loggedsession=" + session + "&vod_type=series&vod_content_id=456103");
    }

    @Test
    public void episodePlaysNeedsAPackageAndNextPreviousAndTheEndAskTheBackend() {
        // The intent the details screen sends for episode 1 at position 0; it is reused below with
        // extras overwritten.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodPlayer2.class).putExtra("TYPE", "serie")
                .putExtra("CODE", "456").putExtra("SEASON", "1").putExtra("EPISODE", "1")
                .putExtra("EPISODE_ID", "456101").putExtra("LASTPOS_ID", "0");
        // Without a package the player toasts and finishes, and exoPlayer is never created.
        VodPlayer2 refused = start(VodPlayer2.class, intent);
        TestEnv.waitFor(refused::isFinishing);
        assertEquals("You do not have a package for this content", ShadowToast.getTextOfLatestToast());
        assertNull(refused.exoPlayer);

        backend.givePackage("demo", "VOD");
        VodPlayer2 player = start(VodPlayer2.class, intent);
        TestEnv.waitFor(() -> player.exoPlayer != null);
        // The play request asks for preferred sound and resolution and automatic subtitles, in
        // this exact order.
        sent("vod/play/?user_loggedsession=" + session
                + "&vod_type=series&vod_content_id=456101&vod_sound=pref&res=pref&subs=auto");
        assertTrue(TestEnv.streamOf(player.exoPlayer).startsWith(BASE + "/streams/series/456101.m3u8?"));
        assertEquals("City Lights S1 Ep. 1: Pilot", text(player.txtTitle));
        // Next shows because episode 1 is not the last one.
        assertEquals(View.VISIBLE, player.btnNext.getVisibility());

        // Next and Previous each ask episodes/check for the target episode before the stream and
        // title change.
        player.btnNext.performClick();
        playing(player, "456102", "Ep. 2: Night Shift");
        sent("series/get/episodes/check/?serie_code=456&season=1&episode=2");
        player.btnPrev.performClick();
        playing(player, "456101", "Ep. 1: Pilot");
        sent("series/get/episodes/check/?serie_code=456&season=1&episode=1");

        // the end of an episode plays the next one; after the last one the player closes
        ended(player);
        playing(player, "456102", "Ep. 2: Night Shift");
        ended(player);
        playing(player, "456103", "Ep. 3: Rooftop");
        // Idles 5000 ms into episode 3, so the closing report's last position starts with 5; the
        // startsWith match accepts 5000 or any longer value.
        TestEnv.idle(5000);
        // Loops until finishing, since how many presses it takes depends on whether the controls
        // are showing.
        while (!player.isFinishing()) {
            player.onBackPressed(); // the first one may only hide the controls
        }
        TestEnv.waitFor(() -> backend.requests().stream().anyMatch(r -> r.startsWith(API
                + "series/listener/?serie_code=456&serie_season=1&serie_episode=3&episode_lastposition=5")));

        // Episode 3 is the last; Next checks episode 4 and the player finishes instead of playing.
        VodPlayer2 last = start(VodPlayer2.class, intent.putExtra("EPISODE", "3")
                .putExtra("EPISODE_ID", "456103"));
        TestEnv.waitFor(() -> last.exoPlayer != null);
        last.btnNext.performClick();
        TestEnv.waitFor(last::isFinishing);
        sent("series/get/episodes/check/?serie_code=456&season=1&episode=4");

        // no answer to the check: the player stays on its episode
        backend.fail("series/get/episodes/check");
        VodPlayer2 stays = start(VodPlayer2.class, intent.putExtra("EPISODE", "2").putExtra("EPISODE_ID", "456102"));
        TestEnv.waitFor(() -> stays.exoPlayer != null);
        // checked waits until the failed check has been handled, so the asserts below see its
        // outcome.
        checked(stays.btnNext);
        assertFalse(stays.isFinishing());
        // episode keeps the value from the intent.
        assertEquals("2", stays.episode);
    }

    @Test
    public void deadSessionOnDetailsLogsOut() {
        // A HomeActivity created first lets the test see that the logout also finishes screens
        // behind the details.
        Activity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        SeriesActivity list = start(SeriesActivity.class, null);
        Intent intent = started(list, 0, 0);
        // The session ends after the intent is built, so only SerieDetails meets the dead session.
        backend.endSession("demo");
        SerieDetails details = start(SerieDetails.class, intent);
        TestEnv.waitFor(details::isFinishing);
        // The dead session sends the user back to MainActivity and finishes home and the catalogue
        // too.
        assertEquals(MainActivity.class.getName(), TestEnv.started(details).getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(list.isFinishing());
        // The logout request still carries the old session token.
        TestEnv.waitFor(() -> backend.requests().contains(API + "user/logout/?user_loggedsession=" + session));
    }

    @Test
    public void rerunLibraryShowsTheLatestAndACategoryAndOpensDetails() {
        RerunActivity reruns = start(RerunActivity.class, null);
        TestEnv.waitFor(() -> reruns.Listcat.getAdapter() != null);
        // Three rerun categories come from cats/get/reruns.
        assertEquals(3, reruns.Listcat.getAdapter().getCount());
        sent("cats/get/reruns/?lang=th");
        TestEnv.idle(1100);
        // Before any category is chosen, the list shows the latest reruns from series/get/latest.
        TestEnv.waitFor(() -> TestEnv.titles(reruns.RerunList, R.id.txt_title).equals(List.of("Weekend Variety", "Morning Talk")));
        sent("series/get/latest/?user_loggedsession=" + session);

        // Position 1 is category cat_rerun1; the request and the stored reruns_last_cat both use
        // that id.
        reruns.Listcat.setSelection(1);
        TestEnv.idle(1100);
        TestEnv.waitFor(() -> TestEnv.titles(reruns.RerunList, R.id.txt_title).equals(List.of("Morning Talk")));
        sent("series/get/cat/?lang=th&catid=cat_rerun1&user_loggedsession=" + session);
        assertEquals("cat_rerun1", prefs().getString("reruns_last_cat", ""));
        TestEnv.click(reruns.RerunList, 0);
        Intent details = TestEnv.started(reruns);
        assertEquals(SerieDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("501", details.getStringExtra("serie_code"));
        assertEquals("Hosts of Channel 3", details.getStringExtra("serie_actors"));
        // A rerun series opens the same details screen, whose first season shows as Season 1.
        assertEquals("Season 1", TestEnv.titles(open(details).seasonGrid, R.id.txt_title).get(0));
    }

    @Test
    public void catchUpPlayersPlayTheClearUrl() {
        backend.givePackage("demo", "TV");
        // Both catch-up players must send this exact request: rerun=1, the start time, duration
        // 10800, quality auto and the channel.
        String play = API + "tv/ch/play_v3/?rerun=1&start_time=1700000000&duration=10800&q=auto&c=hd-ch3&user_loggedsession=" + session;
        RerunPlayerActivity first = start(RerunPlayerActivity.class, catchUp(RerunPlayerActivity.class,
                "hd-ch3"));
        // The VideoView shadow records the URI it was given, which is the stream URL from the
        // play_v3 answer.
        ShadowVideoView video = shadowOf(first.videoView);
        TestEnv.waitFor(() -> video.getVideoURIString() != null);
        assertEquals(BASE + "/streams/catchup/hd-ch3.m3u8?start=1700000000", video.getVideoURIString());
        assertTrue(backend.requests().contains(play));
        // Robolectric's VideoView does not prepare by itself, so the test calls the prepared
        // listener, which hides the loader and starts playback.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, first.loader.getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        RerunPlayerActivity2 second = player2("tvr", null);
        assertEquals(BASE + "/streams/catchup/hd-ch3.m3u8?start=1700000000", shadowOf(second.videoView).getVideoURIString());
        assertEquals("Morning rerun", text(second.txtTitle));
        // A count of 2 shows the second player sent its own request rather than reusing the first
        // answer.
        assertEquals(2, backend.requests().stream().filter(play::equals).count());

        // a private channel while private is locked: the PIN screen, and this player closes
        RerunPlayerActivity locked = start(RerunPlayerActivity.class, catchUp(RerunPlayerActivity.class, "xxx-1"));
        // The player finishes as soon as it is set up, having started the PIN screen.
        assertTrue(locked.isFinishing());
        assertEquals(PinActivity.class.getName(), TestEnv.started(locked).getComponent().getClassName());

        // an answer without a stream
        backend.fail("tv/ch/play_v3");
        RerunPlayerActivity2 none = start(RerunPlayerActivity2.class, catchUp(RerunPlayerActivity2.class, "hd-ch3")
                .putExtra("TYPE", "tvr"));
        TestEnv.waitFor(none::isFinishing);
        // A failed play_v3 answer gives a toast and closes the player.
        assertEquals("Can't play this video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void catchUpPlayer2ControlsDoWhatTheirCodeSays() {
        backend.givePackage("demo", "TV");
        // TYPE serie on episode 2 enables the episode moves tested at the end.
        RerunPlayerActivity2 player = player2("serie", "2");
        ShadowVideoView video = shadowOf(player.videoView);
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The play button toggles: the first tap pauses, the second starts again.
        player.btnPlay.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        player.btnPlay.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Each step moves 30 s from 0: 0 + 30000 + 30000 - 30000 = 30000.
        player.btnFf.performClick();
        player.btnFf.performClick();
        player.btnFr.performClick();
        assertEquals(30000, player.videoView.getCurrentPosition());
        // a press of Right or Left on the seek bar (key down, then up) skips 30 s once
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT}) {
            player.seekBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            player.seekBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            // Right takes 30000 to 60000 and Left brings it back to 30000; a key down plus key up
            // counts as one press.
            assertEquals(key == KeyEvent.KEYCODE_DPAD_RIGHT ? 60000 : 30000, player.videoView.getCurrentPosition());
        }

        // aspect ratio: AUTO -> 16:9 -> 4:3 -> FIT -> AUTO, resizing the video
        Point screen = new Point();
        player.getWindowManager().getDefaultDisplay().getSize(screen);
        String[] modes = {"16:9", "4:3", "FIT", "AUTO"};
        // Width and height factors for each mode, multiplied by the screen size and cut to int;
        // 16:9 keeps the full width and 0.8 of the height.
        double[][] sizes = {{1, 0.8}, {0.8, 1}, {0.9, 0.9}, {1, 1}};
        for (int i = 0; i < modes.length; i++) {
            player.txtAspectRatio.performClick();
            assertEquals("Aspect Ratio: " + modes[i], text(player.txtAspectRatio));
            ViewGroup.LayoutParams size = player.videoView.getLayoutParams();
            assertEquals((int) (screen.x * sizes[i][0]), size.width);
            assertEquals((int) (screen.y * sizes[i][1]), size.height);
        }

        // audio, quality and subtitle lists: one open at a time, a second tap closes
        View[] buttons = {player.findViewById(R.id.textView10), player.txtQuality, player.txtSub};
        View[] lists = {player.listAudio, player.listQuality, player.listSubs};
        for (int i = 0; i < 3; i++) {
            buttons[i].performClick();
            for (int j = 0; j < 3; j++) {
                // After each tap only the matching list is visible, so opening one hides the other
                // two.
                assertEquals(i == j ? View.VISIBLE : View.GONE, lists[j].getVisibility());
            }
        }
        // A second tap on the subtitle button closes its list.
        buttons[2].performClick();
        assertEquals(View.GONE, player.listSubs.getVisibility());

        // subtitle size: the current size in px, plus or minus 2 px
        for (String button : new String[] {"A+", "A-", "A-"}) {
            // The expected size is read before each tap, so the taps check +2, -2 and -2 against
            // the size just before, in px as getTextSize reports.
            float expected = player.subs_box.getTextSize() + (button.equals("A+") ? 2 : -2);
            ArrayList<View> found = new ArrayList<>();
            // The A+ and A- buttons are found by their text inside the overlay.
            player.overlay.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            assertEquals(expected, player.subs_box.getTextSize(), 0.01);
        }

        // previous/next report the position and ask which episode to play; past the last one the player closes
        String[] episodes = {"1", "2", "3"};
        for (int i = 0; i < episodes.length; i++) {
            (i == 0 ? player.btnPrev : player.btnNext).performClick();
            String episode = episodes[i];
            // the stream is loaded again; it prepares before the next tap
            TestEnv.waitFor(() -> episode.equals(player.episodeNumber) && !player.isPrepared);
            // Preparing by hand sets isPrepared again before the next tap.
            video.getOnPreparedListener().onPrepared(null);
        }
        // Previous from episode 2 asked the check for episode 1.
        sent("series/get/episodes/check/?serie_code=501&season=1&episode=1");
        // the report reads the episode number on its own thread, after or before the previous episode replaces it
        TestEnv.waitFor(() -> backend.requests().stream().anyMatch(r -> r.startsWith(API
                + "series/listener/?serie_code=501&serie_season=1&serie_episode=")
                && r.endsWith("&episode_lastposition=30000&user_loggedsession=" + session)));
        // Four play_v3 requests: the first load plus one for each of the three moves.
        assertEquals(4, backend.requests().stream().filter(r -> r.startsWith(API + "tv/ch/play_v3/?rerun=1&")).count());
        // From episode 3, Next checks episode 4 and the player finishes.
        player.btnNext.performClick();
        TestEnv.waitFor(player::isFinishing);
        sent("series/get/episodes/check/?serie_code=501&season=1&episode=4");

        // no answer to the check: the player stays on its episode
        backend.fail("series/get/episodes/check");
        RerunPlayerActivity2 stays = player2("serie", "2");
        checked(stays.btnNext);
        assertFalse(stays.isFinishing());
        // A failed check leaves episodeNumber at 2 in both directions.
        assertEquals("2", stays.episodeNumber);
        checked(stays.btnPrev);
        assertFalse(stays.isFinishing());
        assertEquals("2", stays.episodeNumber);
    }

    // ---- helpers

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() creates, starts, resumes and makes the activity visible, so the screen is
        // running before the test touches it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void sent(String request) {
        // The path is also the failure message, so a failed check names the missing request.
        assertTrue(request, backend.requests().contains(API + request));
    }

    /** Taps the player's button, then waits for its episode check and for the answer to be handled. */
    private void checked(View button) {
        // Counting before the tap makes the wait need a new check, not one from an earlier step.
        long before = checks();
        button.performClick();
        TestEnv.waitFor(() -> checks() > before);
        // The settle call after the wait lets the answer be handled before the caller asserts.
        TestEnv.settle();
    }

    private long checks() {
        // Counts check requests for any series and episode.
        return backend.requests().stream().filter(r -> r.contains("series/get/episodes/check/")).count();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, and the file name is the same preferences file the screens
        // write.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ihdfiveUserInfo", 0);
    }

    /** Selects the category (-1: the one the screen selects itself) and waits for its series. */
    private static List<String> grid(SeriesActivity list, int category) {
        TestEnv.waitFor(() -> list.categoryGallery.getAdapter() != null);
        // A negative category skips setSelection, so the screen's own choice loads.
        if (category >= 0) {
            list.categoryGallery.setSelection(category);
        }
        // Idles 1100 ms of the looper before waiting, as the failing-category test also does.
        TestEnv.idle(1100);
        // Waits for both a hidden loader and at least one title, so grid does not fit a category
        // that loads nothing.
        TestEnv.waitFor(() -> list.loader.getVisibility() == View.GONE && !TestEnv.titles(list.seriesGrid, R.id.txt_title).isEmpty());
        return TestEnv.titles(list.seriesGrid, R.id.txt_title);
    }

    /** The details intent the catalogue builds for a series of a category. */
    private static Intent started(SeriesActivity list, int category, int item) {
        // Loads the category first so the clicked row belongs to it.
        grid(list, category);
        TestEnv.click(list.seriesGrid, item);
        return TestEnv.started(list);
    }

    private static SerieDetails details(int category, int item) {
        // Catalogue, category, row click, then details, in one call.
        return open(started(start(SeriesActivity.class, null), category, item));
    }

    private static SerieDetails open(Intent intent) {
        SerieDetails details = start(SerieDetails.class, intent);
        // A visible play button marks the details as loaded; the tests read the screen's fields
        // only after it.
        TestEnv.waitFor(() -> details.playButton.getVisibility() == View.VISIBLE);
        return details;
    }

    /** Reports a position in an episode of season 1 of City Lights, as the player does. */
    private void report(int episode, long position) {
        // Sends the same listener request the player sends, through ApiClient and the app's
        // api_url, so a position is recorded before a screen opens.
        new ApiClient().fetch(RuntimeEnvironment.getApplication().getString(R.string.api_url) + "series/listener/?serie_code=456"
                + "&serie_season=1&serie_episode=" + episode + "&episode_lastposition=" + position + "&user_loggedsession=" + session);
    }

    /** The player and the episode an intent starts: "screen|TYPE|CODE|SEASON|EPISODE|EPISODE_ID|LASTPOS_ID". */
    private static String plays(Intent play) {
        // Removing the app package leaves the simple class name, such as VodPlayer2.
        StringBuilder out = new StringBuilder(play.getComponent().getClassName().replace("com.melvizo.tvapp.", ""));
        for (String extra : new String[] {"TYPE", "CODE", "SEASON", "EPISODE", "EPISODE_ID", "LASTPOS_ID"}) {
            // A missing extra comes back from getStringExtra as null and is appended as the text
            // null.
            out.append('|').append(play.getStringExtra(extra));
        }
        return out.toString();
    }

    private static void playing(VodPlayer2 player, String episodeId, String title) {
        // Matches the episode by its /id.m3u8 path and the title by its end, since the title
        // starts with the series and season.
        TestEnv.waitFor(() -> player.exoPlayer != null && TestEnv.streamOf(player.exoPlayer).contains("/" + episodeId + ".m3u8")
                && text(player.txtTitle).endsWith(title));
    }

    /** Tells the player's listeners that the stream ended, as ExoPlayer does at the end of an episode. */
    @SuppressWarnings("unchecked")
    private static void ended(VodPlayer2 player) {
        // Reads the player's private listeners list and reports playWhenReady true with
        // STATE_ENDED, as at the end of an episode.
        for (Player.EventListener listener : (List<Player.EventListener>) field(player.exoPlayer, "listeners")) {
            listener.onPlayerStateChanged(true, Player.STATE_ENDED);
        }
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields of that exact class, so for any SimpleExoPlayer
            // the lookup uses SimpleExoPlayer itself.
            Class<?> type = owner instanceof SimpleExoPlayer ? SimpleExoPlayer.class : owner.getClass();
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError so the test fails without a throws
            // clause.
            throw new AssertionError(e);
        }
    }

    private static Intent catchUp(Class<?> player, String channel) {
        // Channel, start time and title; the title extra is what the second player shows in
        // txtTitle.
        return new Intent(RuntimeEnvironment.getApplication(), player).putExtra("LASTCHANNEL", channel)
                .putExtra("start_time", "1700000000").putExtra("title_name_tha", "Morning rerun");
    }

    private static RerunPlayerActivity2 player2(String type, String episode) {
        // EPISODE may be null, as for the tvr type; is_xxx false keeps the private-channel PIN
        // check out of the way.
        Intent intent = catchUp(RerunPlayerActivity2.class, "hd-ch3").putExtra("TYPE", type).putExtra("CODE", "501")
                .putExtra("SEASON", "1").putExtra("EPISODE", episode).putExtra("is_xxx", false);
        RerunPlayerActivity2 player = start(RerunPlayerActivity2.class, intent);
        // Returns once the player has set a video URI, meaning the play_v3 answer has been
        // handled.
        TestEnv.waitFor(() -> shadowOf(player.videoView).getVideoURIString() != null);
        return player;
    }
}
