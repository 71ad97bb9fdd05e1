/*
 * Reacts to ExoPlayer state changes for VodPlayer2 by showing or hiding its buffer bar, and also
 * its controls when idle. When playback ends it stops the timer, releases the player and then
 * either plays the next episode for series or closes the activity. The other callbacks are empty.
 */
package app.tv.ui;

import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.melvizo.tvapp.VodPlayer2;

public class PlayerStateListener implements Player.EventListener {

    public final VodPlayer2 player;

    public PlayerStateListener(VodPlayer2 player) {
        this.player = player;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean loading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Idle shows the controls and hides the bar, buffering shows the bar, and ready and ended
        // both hide it.
        switch (playbackState) {

            case Player.STATE_IDLE:
                // Idle state
                player.showControls();
                player.BufferBar.setVisibility(View.GONE);
                break;

            case Player.STATE_BUFFERING:
                // Show buffering spinner
                player.BufferBar.setVisibility(View.VISIBLE);
                break;

            case Player.STATE_READY:
                // Video is ready to play
            // fallthrough

            case Player.STATE_ENDED:
                // Hide loader
                player.BufferBar.setVisibility(View.GONE);
                break;
        }

        // Playback ended
        if (playbackState == Player.STATE_ENDED) {
            // timer can be null, so it is only cancelled when set.
            if (player.timer != null) {
                player.timer.cancel();
            }

            // Released before the TYPE check, so both playNextEpisode and finish start from a
            // released player.
            player.releasePlayer();

            // The TYPE extra must be present: getStringExtra returns null for a missing extra and
            // equals then throws NullPointerException. Both "serie" and "series" count as a
            // series.
            if (player.getIntent().getStringExtra("TYPE").equals("serie") ||
                    player.getIntent().getStringExtra("TYPE").equals("series")) {
                player.playNextEpisode();
            } else {
                player.finish();
            }
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onRepeatModeChanged(int i) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {
    }

    @Override
    public void onPositionDiscontinuity(int i) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }
}
