/*
 * On click, stores the channel's code, name and icon in Tv_Home's static last-channel fields and
 * then calls the host's playChannel. The fields are set first, so they already hold this channel
 * when playChannel runs.
 */
package app.tv.ui;

import android.view.View;

import com.melvizo.tvapp.Tv_Home;

public final class TvHomeClickListener implements View.OnClickListener {
    public final Tv_Home host; public final String channelCode; public final String channelName; public final String channelIcon;
    public TvHomeClickListener(Tv_Home host, String channelCode, String channelName, String channelIcon) { this.host = host; this.channelCode = channelCode; this.channelName = channelName; this.channelIcon = channelIcon; }
    @Override public final void onClick(View v) { Tv_Home.lastChannelCode = channelCode; Tv_Home.lastChannelName = channelName; Tv_Home.lastChannelIcon = channelIcon; host.playChannel(); }
}
