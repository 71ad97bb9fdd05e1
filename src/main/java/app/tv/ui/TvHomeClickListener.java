package app.tv.ui;

import android.view.View;

import com.melvizo.tvapp.Tv_Home;

public final class TvHomeClickListener implements View.OnClickListener {
    public final Tv_Home host; public final String firstValue; public final String secondValue; public final String thirdValue;
    public TvHomeClickListener(Tv_Home h, String f, String s, String t) { host = h; firstValue = f; secondValue = s; thirdValue = t; }
    @Override public final void onClick(View v) { Tv_Home h = host; String f = firstValue; String s = secondValue; String t = thirdValue; String e = Tv_Home.sessionId; Tv_Home.lastChannelCode = f; Tv_Home.lastChannelName = s; Tv_Home.lastChannelIcon = t; h.playChannel(); }
}
