/* Stand-in for ExoPlayer 2.9's SimpleExoPlayer: only the members this app calls.
 * It renders nothing: it keeps the media source and the play state. prepare() goes BUFFERING, then (posted on
 * the main looper) READY; the position advances with the clock while ready and playing; release() ends it.
 * Listeners hear onPlayerStateChanged on the main thread. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays no media, so the position keeps growing with the clock while ready and playing and the
 * state never reaches STATE_ENDED, unlike ExoPlayer, which ends playback at the end of the media.
 */
public class SimpleExoPlayer extends BasePlayer implements ExoPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private long positionMs;
    private long positionSince; // clock time positionMs was taken at, while playing

    /**
     * Every argument is ignored here, unlike ExoPlayer, which plays through the given track
     * selector and load control.
     */
    protected SimpleExoPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl) {
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(final MediaSource mediaSource) {
        if (released) {
            return;
        }
        this.mediaSource = mediaSource;
        handler.removeCallbacksAndMessages(null);
        positionMs = 0;
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && SimpleExoPlayer.this.mediaSource == mediaSource && playbackState == STATE_BUFFERING) {
                    setState(STATE_READY);
                }
            }
        });
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        positionSince = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        notifyState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        this.positionMs = Math.max(0, positionMs);
        this.positionSince = SystemClock.elapsedRealtime();
    }

    @Override
    public long getCurrentPosition() {
        if (playWhenReady && playbackState == STATE_READY) {
            return positionMs + SystemClock.elapsedRealtime() - positionSince;
        }
        return positionMs;
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        positionMs = getCurrentPosition();
        released = true;
        mediaSource = null;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        positionMs = getCurrentPosition();
        positionSince = SystemClock.elapsedRealtime();
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
