/*
 * Shows four payment-method images in a grid built for remote-control navigation, with clicks
 * handled by MenuItemClickListener. The grid starts unfocusable, with its selector turned off.
 * onKeyDown turns focus and the highlight on at DPAD down, and off at DPAD up while the grid holds
 * focus. PayImageAdapter draws one ImageView for each entry of payIcons.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.uflix.appv2.R;

import app.tv.ui.MenuItemClickListener;

import java.util.Locale;

public class ActivityPay extends Activity {
    public static final int INITIAL_INDEX = 0;
    public GridView payGrid;
    /**
     * The array order sets grid positions 0 to 3, and the adapter's item count follows the array
     * length.
     */
    public Integer[] payIcons = {R.drawable.pay_c, R.drawable.bank, R.drawable.pay_tm, R.drawable.pay_pp};

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences prefs = this.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        Locale myLocale = new Locale(prefs.getString("languagesaved", "th"));
        override.densityDpi = prefs.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        override.screenWidthDp = prefs.getInt("screen_width", 1280);
        override.locale = myLocale;
        applyOverrideConfiguration(override);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        ImageView no1_a = (ImageView) findViewById(R.id.img1);
        ImageView no2_a = (ImageView) findViewById(R.id.img2);
        ImageView no3_a = (ImageView) findViewById(R.id.img3);
        ImageView no4_a = (ImageView) findViewById(R.id.img4);

        // add grid

        payGrid = (GridView) findViewById(R.id.gridView);
        payGrid.setAdapter(new PayImageAdapter(this));
        // Keeps DPAD focus out of the grid until the first DPAD down press in onKeyDown.
        payGrid.setFocusable(false);

        payGrid.setOnItemClickListener(new MenuItemClickListener(this, INITIAL_INDEX));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Restores the visible selector and makes the grid focusable, so the default
                // handling called below can move focus into it.
                payGrid.setSelector(R.drawable.selector);
                payGrid.setFocusable(true);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Acts only while the grid holds focus; an up press elsewhere changes nothing.
                if (payGrid.hasFocus()) {
                    payGrid.setSelector(new ColorDrawable(
                            Color.TRANSPARENT));
                    payGrid.setFocusable(false);

                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Both handled keys still go on to super.onKeyDown instead of being consumed, so the
        // normal focus movement still happens.
        return super.onKeyDown(keyCode, event);
    }

    public class PayImageAdapter extends BaseAdapter {
        public Context context;

        public PayImageAdapter(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            return payIcons.length;
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position itself, and getItemId returns 0 for every item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled convertView keeps its fixed 400x180 px size and padding. Only new views
            // get them set. The image is set in both cases so that a reused view shows the icon
            // for its new position.
            if (convertView == null) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new GridView.LayoutParams(400, 180));
                imageView.setPadding(5, 20, 5, 20);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setImageResource(payIcons[position]);
            return imageView;
        }
    }
}
