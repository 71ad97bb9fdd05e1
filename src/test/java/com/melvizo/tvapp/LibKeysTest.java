/*
 * Checks that every playing screen reports the same native key as HomeActivity. It also checks
 * that the sport channel play path turns the backend's stream value into a playable URL. setUp
 * logs in, turns on the external player, installs it and grants a TV package. As a result, a play
 * ends in an intent to that player whose data string is the URL under test.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uflix.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LibKeysTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = TestEnv.backend();
        TestEnv.login("demo", "demo123", "phone");
        RuntimeEnvironment.getApplication().getSharedPreferences("ihdfiveUserInfo", 0).edit()
                .putBoolean("extplayer", true).commit();
        TestEnv.installMxPlayer();
        backend.givePackage("demo", "TV");
    }

    @Test
    public void everyPlayingScreenLoadsTheOneKey() {
        // Home's key must be non-empty first, so the loop below cannot pass on keys that are all
        // empty.
        assertFalse(HomeActivity.getNativeKey().isEmpty());
        for (String key : new String[] {Tv_Home.getNativeKey(), TvActivity.getNativeKey(),
                TvExoPlayerActivityNative.getNativeKey(), MovieDetails.getNativeKey(), SerieDetails.getNativeKey(),
                SerieEpisodes.getNativeKey(), SportActivity.getNativeKey(), SportChannelsActivity.getNativeKey(),
                PrivateActivity.getNativeKey(), VodPlayer2.getNativeKey()}) {
            // Each of the ten screens must return exactly Home's key.
            assertEquals(HomeActivity.getNativeKey(), key);
        }
    }

    @Test
    public void playTaskDecryptsTheBackendsStreamUrl() {
        assertEquals("http://127.0.0.1:18765/streams/live/sport-1.m3u8?q=auto", playSportChannel().getDataString());
    }

    @Test
    public void corruptStreamUrlGivesAnEmptyUrl() {
        // Corrupted stream values end as an empty data string, not an error.
        backend.corruptStreams();
        assertEquals("", playSportChannel().getDataString());
    }

    private Intent playSportChannel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SportChannelsActivity.class)
                .putExtra("match_channel1", "sport-1").putExtra("match_title", "Derby");
        Activity activity = Robolectric.buildActivity(SportChannelsActivity.class, intent).setup().get();
        ((SportChannelsActivity) activity).click1(null);
        Intent started = TestEnv.started(activity);
        // The play must go to the external player's package, not to an in-app screen.
        assertEquals("com.mxtech.videoplayer.ad", started.getPackage());
        return started;
    }
}
