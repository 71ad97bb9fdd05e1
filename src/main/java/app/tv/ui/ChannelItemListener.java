package app.tv.ui;

import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.Tv_Home;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class ChannelItemListener implements it.sephiroth.android.library.widget.c.e, it.sephiroth.android.library.widget.c.d_2
{
    public final int kind;
    public final Tv_Home.ChannelListTask owner;
    public final ArrayList channels;

    public ChannelItemListener(Tv_Home.ChannelListTask owner, ArrayList channels, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.channels = channels;
    }


    @Override
    public boolean a(it.sephiroth.android.library.widget.c cVar, View view, int i, long j) {
        switch (kind) {
            case 0: {
                Tv_Home.ChannelListTask task = owner;
                ArrayList arrayList = channels;
                Tv_Home.fetchChannels(task.outer, (String) ((HashMap) arrayList.get(i)).get("channel_code"));
                return true;
            }
            case 2: {
                Tv_Home.ChannelListTask task2 = owner;
                ArrayList arrayList2 = channels;
                Tv_Home.fetchChannels(task2.outer, (String) ((HashMap) arrayList2.get(i)).get("channel_code"));
                return true;
            }
            case 3: {
                Tv_Home.ChannelListTask task3 = owner;
                ArrayList arrayList3 = channels;
                Tv_Home.fetchChannels(task3.outer, (String) ((HashMap) arrayList3.get(i)).get("channel_code"));
                return true;
            }
            case 4: {
                Tv_Home.ChannelListTask task4 = owner;
                ArrayList arrayList4 = channels;
                Tv_Home.fetchChannels(task4.outer, (String) ((HashMap) arrayList4.get(i)).get("channel_code"));
                return true;
            }
            default: {
                Tv_Home.ChannelListTask task5 = owner;
                ArrayList arrayList5 = channels;
                Tv_Home.fetchChannels(task5.outer, (String) ((HashMap) arrayList5.get(i)).get("channel_code"));
                return true;
            }
        }
    }

    @Override
    public void b(it.sephiroth.android.library.widget.c cVar, View view, int i, long j) {
        switch (this.kind) {
            case 1:
            {
                Tv_Home.ChannelListTask task = this.owner;
                ArrayList arrayList = this.channels;
                Objects.requireNonNull(task);
                Tv_Home.lastChannelCode = (String) ((HashMap) arrayList.get(i)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) arrayList.get(i)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) arrayList.get(i)).get("channel_icon");
                Tv_Home tvHome = task.outer;
                tvHome.subCatPosition = i;
                tvHome.catPosition = 8;
                tvHome.playChannel();
                return;
            }
            default:
            {
                Tv_Home.ChannelListTask task2 = this.owner;
                ArrayList arrayList2 = this.channels;
                Objects.requireNonNull(task2);
                Tv_Home.lastChannelCode = (String) ((HashMap) arrayList2.get(i)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) arrayList2.get(i)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) arrayList2.get(i)).get("channel_icon");
                Tv_Home tvHome2 = task2.outer;
                tvHome2.subCatPosition = i;
                tvHome2.catPosition = 5;
                tvHome2.playChannel();
            }
        }
    }
}
