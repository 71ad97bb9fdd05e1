/*
 * Feeds a list of sports matches to a list view, one row per HashMap of string fields. Each row
 * shows team names and logos, league and country, either a live label or the split date and time,
 * and one or two channel icons, with the images loaded through Glide. Construction also makes sure
 * a LazyList cache folder exists on external storage, or uses the app cache folder when external
 * storage is not mounted.
 */
package app.tv.ui;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.CardView;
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

public class MatchListAdapter extends BaseAdapter {
    public Context context;
	/**
	 * The caller's list itself is kept, not a copy, so the row count follows whatever that list
	 * holds.
	 */
	public ArrayList<HashMap<String, String>> matches;
     public MatchListAdapter(Context context, ArrayList<HashMap<String, String>> matches) {
        this.context = context;
        this.matches = matches;
        // Each call repeats the same setup; once the folder exists, later calls skip mkdirs.
        prepareImageCache(context);
        prepareImageCache(this.context);
        prepareImageCache(this.context);
        prepareImageCache(this.context);
    }

    // Sets up the lazy image cache state; the created objects are not kept, only the cache folder remains
    private static void prepareImageCache(Context context) {
        new BitmapCache();
        Collections.synchronizedMap(new WeakHashMap<>());
        new Handler();
        File cacheDir;
        // The external storage root is used only when its state is MEDIA_MOUNTED (mounted
        // read-write); any other state falls back to the app's private cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "LazyList");
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            // mkdirs also creates any missing parent folders.
            cacheDir.mkdirs();
        }
        Executors.newFixedThreadPool(5);
    }
  
    /**
     * The row count is the list size; getItem and getItemId return fixed values, so rows are read
     * only through matches inside getView.
     */
    public int getCount() {
        return matches.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
    
     public View getView(int position, View convertView, ViewGroup parent) {
         
        
      	 // The recycled row is reused when given and sport_list_sq is inflated only when
      	 // convertView is null, so every view below is set on each call or a recycled row would
      	 // keep stale values.
      	 View vi=convertView;
         if(convertView==null)
             vi = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sport_list_sq, null);
         
         ImageView imgHome = (ImageView)vi.findViewById(R.id.icon_home);  
         ImageView imgAway = (ImageView)vi.findViewById(R.id.icon_away); 
        
         TextView txtHome = (TextView)vi.findViewById(R.id.txt_home);
         TextView txtAway = (TextView)vi.findViewById(R.id.txt_away);  
         ImageView chlive1 = (ImageView)vi.findViewById(R.id.ch_live1); 
         ImageView chlive2 = (ImageView)vi.findViewById(R.id.ch_live2); 
         CardView ch1_card = (CardView)vi.findViewById(R.id.ch1_card);
         CardView ch2_card = (CardView)vi.findViewById(R.id.ch2_card);
         
         TextView league = (TextView)vi.findViewById(R.id.name_league);  
         TextView country = (TextView)vi.findViewById(R.id.name_country);  
         TextView dtxt = (TextView)vi.findViewById(R.id.date);  
         TextView ttxt = (TextView)vi.findViewById(R.id.time);
         TextView textLiveNow = (TextView)vi.findViewById(R.id.textLiveNow);
         String icon_home = matches.get(position).get("match_home_logo"); 
         String icon_away = matches.get(position).get("match_away_logo"); 
         String match_league = matches.get(position).get("match_league"); 
         String match_country = matches.get(position).get("match_country");
         
        league.setText(match_league);
        country.setText(match_country);
        
        txtHome.setText(matches.get(position).get("match_home"));
        txtAway.setText(matches.get(position).get("match_away"));
    	 String match_date = matches.get(position).get("match_date");
    	 // match_date must contain a space: a value "X Y" gives mdate X and mtime Y, while a value
    	 // with no space makes darray[1] throw ArrayIndexOutOfBoundsException.
    	 String[] darray = match_date.split(" ");
    	 String mdate = darray[0];
    	 String mtime = darray[1];
    	 
    	 dtxt.setText(mdate);
    	 ttxt.setText(mtime);
    	 
         String match_channel1 = matches.get(position).get("match_channel1");
         String match_channel1_icon = matches.get(position).get("match_channel1_icon");
         String match_channel2 = matches.get(position).get("match_channel2");
         String match_channel2_icon = matches.get(position).get("match_channel2_icon");
    	 String match_active = matches.get(position).get("match_active");
         
         // match_active must not be null; both branches set all three visibilities because a
         // recycled row may come from the opposite state.
         if(match_active.equals("active")){
        	 textLiveNow.setVisibility(View.VISIBLE);
        	 dtxt.setVisibility(View.GONE);
        	 ttxt.setVisibility(View.GONE);
        	 
         }else{
        	 textLiveNow.setVisibility(View.GONE);
        	 dtxt.setVisibility(View.VISIBLE);
        	 ttxt.setVisibility(View.VISIBLE);
         }
         
         // Each Glide load shows a placeholder while loading, cross-fades when done, and uses
         // DiskCacheStrategy.ALL so both the source and the decoded image are cached on disk;
         // into() replaces any earlier load on the same ImageView, which keeps recycled rows from
         // showing the wrong logo.
         RequestBuilder homeRequest = (RequestBuilder) Glide.with(context).load(icon_home).placeholder(R.drawable.play);
         homeRequest.transition(DrawableTransitionOptions.withCrossFade());
         ((RequestBuilder) homeRequest.diskCacheStrategy(DiskCacheStrategy.ALL)).into(imgHome);
         
         RequestBuilder awayRequest = (RequestBuilder) Glide.with(context).load(icon_away).placeholder(R.drawable.play);
         awayRequest.transition(DrawableTransitionOptions.withCrossFade());
         ((RequestBuilder) awayRequest.diskCacheStrategy(DiskCacheStrategy.ALL)).into(imgAway);
         
         // Channel 1's icon is loaded for every row, with no check on match_channel1.
         RequestBuilder channel1Request = (RequestBuilder) Glide.with(context).load(match_channel1_icon).diskCacheStrategy(DiskCacheStrategy.ALL);
         channel1Request.transition(DrawableTransitionOptions.withCrossFade());
         ((RequestBuilder) channel1Request.placeholder(R.drawable.loadingchannel)).into(chlive1);
         
         // A second channel counts only when match_channel2 is non-null and not the literal na.
         if(match_channel2 != null && !match_channel2.equals("na")){
        	 ch1_card.setVisibility(View.VISIBLE);
        	 ch2_card.setVisibility(View.VISIBLE);
        	 RequestBuilder channel2Request = (RequestBuilder) Glide.with(context).load(match_channel2_icon).placeholder(R.drawable.loadingchannel);
        	 channel2Request.transition(DrawableTransitionOptions.withCrossFade());
        	 ((RequestBuilder) channel2Request.diskCacheStrategy(DiskCacheStrategy.ALL)).into(chlive2);
         }else{
        	 ch1_card.setVisibility(View.VISIBLE);
        	 // INVISIBLE rather than GONE keeps the second card's space in the layout.
        	 ch2_card.setVisibility(View.INVISIBLE);
         }
         
         return vi;
    }
}
