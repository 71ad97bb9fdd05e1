package app.tv.ui;

import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.Tv_Home;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChannelItemListener implements it.sephiroth.android.library.widget.AdapterView.OnItemLongClickListener, it.sephiroth.android.library.widget.AdapterView.OnItemClickListener
{
    public final int kind;
    public final Tv_Home.ChannelAdapter owner;
    public final ArrayList channels;

    public ChannelItemListener(Tv_Home.ChannelAdapter owner, ArrayList channels, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.channels = channels;
    }


    @Override
    public boolean onItemLongClick(it.sephiroth.android.library.widget.AdapterView<?> cVar, View view, int i, long j) {
        switch (kind) {
            case 0: {
                Tv_Home.ChannelAdapter task = owner;
                ArrayList arrayList = channels;
                Tv_Home.runFavoriteTask(task.home, (String) ((HashMap) arrayList.get(i)).get("channel_code"));
                return true;
            }
            case 2: {
                Tv_Home.ChannelAdapter task2 = owner;
                ArrayList arrayList2 = channels;
                Tv_Home.runFavoriteTask(task2.home, (String) ((HashMap) arrayList2.get(i)).get("channel_code"));
                return true;
            }
            case 3: {
                Tv_Home.ChannelAdapter task3 = owner;
                ArrayList arrayList3 = channels;
                Tv_Home.runFavoriteTask(task3.home, (String) ((HashMap) arrayList3.get(i)).get("channel_code"));
                return true;
            }
            case 4: {
                Tv_Home.ChannelAdapter task4 = owner;
                ArrayList arrayList4 = channels;
                Tv_Home.runFavoriteTask(task4.home, (String) ((HashMap) arrayList4.get(i)).get("channel_code"));
                return true;
            }
            default: {
                Tv_Home.ChannelAdapter task5 = owner;
                ArrayList arrayList5 = channels;
                Tv_Home.runFavoriteTask(task5.home, (String) ((HashMap) arrayList5.get(i)).get("channel_code"));
                return true;
            }
        }
    }

    @Override
    public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> cVar, View view, int i, long j) {
        switch (this.kind) {
            case 1:
            {
                Tv_Home.ChannelAdapter task = this.owner;
                ArrayList arrayList = this.channels;
                Tv_Home.lastChannelCode = (String) ((HashMap) arrayList.get(i)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) arrayList.get(i)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) arrayList.get(i)).get("channel_icon");
                Tv_Home tvHome = task.home;
                tvHome.subCatPosition = i;
                tvHome.catPosition = 8;
                tvHome.playChannel();
                return;
            }
            default:
            {
                Tv_Home.ChannelAdapter task2 = this.owner;
                ArrayList arrayList2 = this.channels;
                Tv_Home.lastChannelCode = (String) ((HashMap) arrayList2.get(i)).get("channel_code");
                Tv_Home.lastChannelName = (String) ((HashMap) arrayList2.get(i)).get("channel_name");
                Tv_Home.lastChannelIcon = (String) ((HashMap) arrayList2.get(i)).get("channel_icon");
                Tv_Home tvHome2 = task2.home;
                tvHome2.subCatPosition = i;
                tvHome2.catPosition = 5;
                tvHome2.playChannel();
            }
        }
    }
}
