/*
 * Feeds a list view from a list of string maps and draws each row in one of two layouts, chosen
 * once by viewType. Type 0 shows a channel title and its icon, loaded through Glide. Any other
 * value shows only the public_name entry. Rows are read straight from items by position inside
 * getView, and recycled views are filled again on every call.
 */
package app.tv.ui;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uflix.appv2.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

public class ChannelListAdapter extends BaseAdapter {

    public Context context;
    public ArrayList items;
    public final int viewType;
    public ChannelListAdapter(Context context, ArrayList items, int viewType) {
        this.context = context;
        this.items = items;
        this.viewType = viewType;
        new BitmapCache();
        Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
        new Handler();
        File cacheDir;

        // Uses a LazyList folder on external storage when that storage is mounted, and the app's
        // own cache directory otherwise. The folder is created if it does not exist yet.
        if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir=new File(android.os.Environment.getExternalStorageDirectory(),"LazyList");
        else
            cacheDir= context.getCacheDir();
        if(!cacheDir.exists())
            cacheDir.mkdirs();
        Executors.newFixedThreadPool(5);
    }

    @Override
    public int getCount() {
        // Both branches give the full list size, so the row count does not depend on viewType.
        switch (viewType){
            case 0:
                return items.size();

            default:
                return items.size();
        }

    }

    @Override
    public Object getItem(int position) {
        // No row object or id is exposed; getView reads items directly instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        switch (viewType){
            case 0:
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.channels_list, null);
                }
                ImageView icon_image = (ImageView) convertView.findViewById(R.id.icon_image);
                TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);


                // Every field of a recycled row is rewritten here. If a lookup or cast throws
                // before setText, the catch swallows it and the row keeps the title and icon it
                // showed before.
                try {
                    String icon_url = ((HashMap<String,String>) items.get(position)).get("channel_icon");
                    txt_title.setText(((HashMap<String,String>) items.get(position)).get("channel_name"));
                    // The request is tied to the application context and shows the loading
                    // placeholder until the icon arrives. It then cross-fades the icon in and
                    // caches both the original and the transformed image on disk.
                    RequestBuilder channelRequest = (RequestBuilder) Glide.with(context.getApplicationContext())
                            .load(icon_url)
                            .placeholder(R.drawable.loadingchannel);
                    channelRequest.transition(DrawableTransitionOptions.withCrossFade());
                    ((RequestBuilder) channelRequest.diskCacheStrategy(DiskCacheStrategy.ALL)).into(icon_image);
                }
                catch (Exception ignored){

                }
                return convertView;

            default:
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.fuadapter, null);

                }
                TextView textView33 = (TextView) convertView.findViewById(R.id.textView33);



                textView33.setText(((HashMap<String,String>) items.get(position)).get("public_name"));




                return convertView;
        }




    }
}
