/* Stand-in for ExoPlayer 2.9's BasePlayer: the base type only. */
package com.google.android.exoplayer2;

public abstract class BasePlayer implements Player {
}
