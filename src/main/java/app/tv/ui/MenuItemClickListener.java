/*
 * Handles item clicks for two lists, chosen by mode. Mode 0 treats owner as the payment activity
 * and opens a payment screen for the clicked row. Any other mode treats owner as a
 * CategoryChannelLoader and plays the clicked channel from its activity's channelList.
 */
package app.tv.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.AccountPayBank;
import com.melvizo.tvapp.AccountPayCoupons;
import com.melvizo.tvapp.AccountPayTm;
import com.melvizo.tvapp.ActivityPay;
import com.melvizo.tvapp.CategoryChannelLoader;
import com.melvizo.tvapp.TvExoPlayerActivityNative;

import java.util.HashMap;
import java.util.Objects;

public final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object owner;

    public MenuItemClickListener(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (mode) {
            case 0:
                ActivityPay activityPay = (ActivityPay) owner;
                // i is zero-based, so i + 1 is the row number. Row 1 opens coupons with mode "c",
                // row 2 opens bank with "b", and row 3 reaches the last else for "tm". Row 4 or
                // later opens a web page in an external viewer; e.g. i = 3 gives 4, which is not
                // 1, 2 or 3.
                if (i + 1 == 1) {
                    activityPay.startActivity(new Intent(activityPay, AccountPayCoupons.class).putExtra("mode", "c"));
                    return;
                } else if (i + 1 == 2) {
                    activityPay.startActivity(new Intent(activityPay, AccountPayBank.class).putExtra("mode", "b"));
                    return;
                } else if (i + 1 != 3) {
                    activityPay.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tv-service.example")));
                    return;
                } else {
                    activityPay.startActivity(new Intent(activityPay, AccountPayTm.class).putExtra("mode", "tm"));
                    return;
                }
            default:
                CategoryChannelLoader categoryChannelLoader = (CategoryChannelLoader) owner;
                TvExoPlayerActivityNative tvExoPlayerActivityNative = categoryChannelLoader.activity;
                // Row i of channelList must be a HashMap with channel_code, channel_name and
                // channel_icon. requireNonNull throws NullPointerException on any missing value
                // before playChannel is reached.
                String channelCode = (String) ((HashMap) tvExoPlayerActivityNative.channelList.get(i)).get("channel_code");
                Objects.requireNonNull(channelCode);
                String name = (String) ((HashMap) categoryChannelLoader.activity.channelList.get(i)).get("channel_name");
                Objects.requireNonNull(name);
                String icon = (String) ((HashMap) categoryChannelLoader.activity.channelList.get(i)).get("channel_icon");
                Objects.requireNonNull(icon);
                tvExoPlayerActivityNative.playChannel(channelCode, name, icon);
                return;
        }
    }
}
