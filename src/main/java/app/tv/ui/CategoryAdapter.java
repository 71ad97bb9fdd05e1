/*
 * Binds a list of string-keyed HashMap rows to list items, and the viewType fixed at construction
 * picks one of four layouts: 0 shows category names, 1 a channel icon and name, 2 a content poster
 * with a title and a language badge, and any other value a sports match card. Each call to getView
 * looks up the row by position and reads fixed keys from it. Glide loads the images asynchronously
 * with a cross-fade, a placeholder and full disk caching. A recycled convertView is reused as it
 * is, so each branch that changes visibility sets it again on every bind.
 */
package app.tv.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.uflix.appv2.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAdapter extends BaseAdapter {
	
	/**
	 * Chooses the layout and the set of keys used for every row. It is final, so a recycled view
	 * always comes from the same layout that this branch expects.
	 */
	public final int viewType;
	public Context context;
	/**
	 * Raw list whose elements must each be a HashMap holding the keys that the chosen layout
	 * reads; any other element fails its cast in getView. The constructor keeps the caller's
	 * reference, so later changes to that list appear once the caller asks the list view to
	 * refresh.
	 */
	public ArrayList items;
	
	public CategoryAdapter(Context context, ArrayList list, int viewType) {
        this.viewType = viewType;
		this.context = context;
        this.items = list;
    }
	
	@Override
    public int getCount() {
        // Every branch returns the same size, so the row count does not depend on viewType. An
        // empty list gives zero rows, and getView is then never called.
        switch (viewType) {
            case 0: return items.size();
            case 1: return items.size();
            case 2: return items.size();
            default: return items.size();
        }
    }
	
	@Override
    public Object getItem(int position) {
        // Always null, and getItemId is always 0. Click handlers therefore cannot get the row from
        // the adapter and have to index their own copy of the list by position.
        return null;
    }
	
	@Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        switch (viewType) {
            case 0:
                {
                    View view;
                    // Inflates only when there is no view to recycle. Inflating with a null parent
                    // means the root layout params in the XML are not applied.
                    if(convertView==null){
                        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.cats_row_cats, null);
                    } else {
                        view = convertView;
                    }
                    TextView catName = (TextView) view.findViewById(R.id.txtCatName_list);
                    // Category rows need only the category_name key.
                    catName.setText((CharSequence) ((HashMap) items.get(position)).get("category_name"));
                    return view;
                }
                
            case 1:
                {
                    View view;
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.channels_list_home, null);
                    } else {
                        view = convertView;
                    }
                    ImageView icon = (ImageView) view.findViewById(R.id.icon_image);
                    TextView title = (TextView) view.findViewById(R.id.txt_title);
                    // The icon URL and the name are read from the same row. The URL goes to Glide,
                    // and the name goes straight into the title.
                    String imagePath = (String) ((HashMap) items.get(position)).get("channel_icon");
                    title.setText((CharSequence) ((HashMap) items.get(position)).get("channel_name"));
                    // Glide.with(context) ties the request to the lifecycle of the adapter's
                    // context, and into(icon) replaces any earlier request on the same recycled
                    // ImageView.
                    RequestBuilder request = Glide.with(this.context).load(imagePath);
                    request.transition(DrawableTransitionOptions.withCrossFade());
                    ((RequestBuilder) ((RequestBuilder) request.placeholder(R.drawable.loadingchannel)).diskCacheStrategy(DiskCacheStrategy.ALL)).into(icon);
                    return view;
                }
                
            case 2:
                {
                    View view;
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.gen_list_tvmode, null);
                    } else {
                        view = convertView;
                    }
                    ImageView icon = (ImageView) view.findViewById(R.id.icon_image);
                    TextView title = (TextView) view.findViewById(R.id.txt_title);
                    TextView viewCount = (TextView) view.findViewById(R.id.txtWatchedString);
                    SeekBar barProgress = (SeekBar) view.findViewById(R.id.barProgress);
                    TextView langTag = (TextView) view.findViewById(R.id.langTag);
                    // content_background is read but not used below. Only content_poster is loaded
                    // into the icon.
                    String backdropPath = (String) ((HashMap) items.get(position)).get("content_background");
                    String imagePath = (String) ((HashMap) items.get(position)).get("content_poster");
                    // Resets the progress bar and the badge on every bind, because a recycled view
                    // may still show a badge from its previous row.
                    barProgress.setVisibility(View.GONE);
                    langTag.setVisibility(View.INVISIBLE);
                    
                    // Badge for Thai dubbed or Thai subtitled titles
                    if (((String) ((HashMap) items.get(position)).get("content_name_en")).contains("พากย์ไทย")) {
                        langTag.setVisibility(View.VISIBLE);
                        langTag.setText("Thai Dub");
                        langTag.setBackground(this.context.getResources().getDrawable(R.drawable.badge_success));
                    } else {
                        if (((String) ((HashMap) items.get(position)).get("content_name_en")).contains("ซับไทย")) {
                            langTag.setVisibility(View.VISIBLE);
                            langTag.setText("Thai Sub");
                            langTag.setBackground(this.context.getResources().getDrawable(R.drawable.badge_primary));
                        } else {
                            langTag.setVisibility(View.INVISIBLE);
                        }
                    }
                    
                    // Uses the application context, so unlike the other branches this load is not
                    // tied to the hosting activity's lifecycle.
                    RequestBuilder request = (RequestBuilder) Glide.with(this.context.getApplicationContext()).load(imagePath).placeholder(R.drawable.placeholder);
                    request.transition(DrawableTransitionOptions.withCrossFade());
                    ((RequestBuilder) request.diskCacheStrategy(DiskCacheStrategy.ALL)).into(icon);
                    // The title shows content_name_en in full, including any language marker text
                    // that decided the badge above.
                    title.setText((String) ((HashMap) items.get(position)).get("content_name_en"));
                    return view;
                }
                
            default:
                {
                    View view;
                    if(convertView == null){
                        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.sportshcedule_list_, null);
                    } else {
                        view = convertView;
                    }
                    TextView nameCountry = (TextView) view.findViewById(R.id.name_country);
                    TextView nameLeague = (TextView) view.findViewById(R.id.name_league);
                    ImageView iconHome = (ImageView) view.findViewById(R.id.icon_home);
                    ImageView iconAway = (ImageView) view.findViewById(R.id.icon_away);
                    TextView txtHome = (TextView) view.findViewById(R.id.txt_home);
                    TextView txtAway = (TextView) view.findViewById(R.id.txt_away);
                    ImageView ch_live1 = (ImageView) view.findViewById(R.id.ch_live1);
                    ImageView ch_live2 = (ImageView) view.findViewById(R.id.ch_live2);
                    TextView date = (TextView) view.findViewById(R.id.date);
                    TextView time = (TextView) view.findViewById(R.id.time);
                    TextView textLiveNow = (TextView) view.findViewById(R.id.textLiveNow);
                    // Match rows read league, country, team names, logos, date, up to two channels
                    // and an active flag. A missing match_active or match_date makes the string
                    // calls below throw.
                    nameLeague.setText((CharSequence) ((HashMap) items.get(position)).get("match_league"));
                    nameCountry.setText((CharSequence) ((HashMap) items.get(position)).get("match_country"));
                    txtHome.setText((CharSequence) ((HashMap) items.get(position)).get("match_home"));
                    txtAway.setText((CharSequence) ((HashMap) items.get(position)).get("match_away"));
                    String homeLogo = (String) ((HashMap) items.get(position)).get("match_home_logo");
                    String awayLogo = (String) ((HashMap) items.get(position)).get("match_away_logo");
                    String fullDate = (String) ((HashMap) items.get(position)).get("match_date");
                    String channel1 = (String) ((HashMap) items.get(position)).get("match_channel1");
                    String channelIcon1 = (String) ((HashMap) items.get(position)).get("match_channel1_icon");
                    String channel2 = (String) ((HashMap) items.get(position)).get("match_channel2");
                    String channelIcon2 = (String) ((HashMap) items.get(position)).get("match_channel2_icon");
                    String matchActive = (String) ((HashMap) items.get(position)).get("match_active");
                    // Only the exact value "active" counts as live. It shows the live label and
                    // removes date and time from the layout.
                    if (matchActive.equals("active")) {
                        textLiveNow.setVisibility(View.VISIBLE);
                        date.setVisibility(View.GONE);
                        time.setVisibility(View.GONE);
                    } else {
                        textLiveNow.setVisibility(View.INVISIBLE);
                        date.setVisibility(View.VISIBLE);
                        time.setVisibility(View.VISIBLE);
                        // match_date must hold a date part and a time part separated by a space.
                        // For a value "A B", date shows "A" and time shows "B". A value without a
                        // space has no second element, and indexing it throws.
                        String[] dateParts = fullDate.split(" ");
                        date.setText(dateParts[0]);
                        time.setText(dateParts[1]);
                    }
                    // Both team logos use the play drawable as their placeholder and share the ALL
                    // disk cache strategy declared below.
                    RequestBuilder homeRequest = (RequestBuilder) Glide.with(this.context).load(homeLogo).placeholder(R.drawable.play);
                    homeRequest.transition(DrawableTransitionOptions.withCrossFade());
                    DiskCacheStrategy cacheStrategy = DiskCacheStrategy.ALL;
                    ((RequestBuilder) homeRequest.diskCacheStrategy(cacheStrategy)).into(iconHome);
                    RequestBuilder awayRequest = (RequestBuilder) Glide.with(this.context).load(awayLogo).placeholder(R.drawable.play);
                    awayRequest.transition(DrawableTransitionOptions.withCrossFade());
                    ((RequestBuilder) awayRequest.diskCacheStrategy(cacheStrategy)).into(iconAway);
                    // Sets the same options as the other loads but in a different order. The first
                    // channel icon is always requested, whether or not a second channel exists.
                    RequestBuilder channel1Request = (RequestBuilder) Glide.with(this.context).load(channelIcon1).diskCacheStrategy(cacheStrategy);
                    channel1Request.transition(DrawableTransitionOptions.withCrossFade());
                    ((RequestBuilder) channel1Request.placeholder(R.drawable.loadingchannel)).into(ch_live1);
                    // A second channel is shown only when match_channel2 is present and not "na".
                    // The first channel icon stays visible in both cases, and GONE removes the
                    // second slot from the layout.
                    if (channel2 != null && !channel2.equals("na")) {
                        ch_live1.setVisibility(View.VISIBLE);
                        ch_live2.setVisibility(View.VISIBLE);
                        RequestBuilder channel2Request = (RequestBuilder) Glide.with(this.context).load(channelIcon2).placeholder(R.drawable.loadingchannel);
                        channel2Request.transition(DrawableTransitionOptions.withCrossFade());
                        ((RequestBuilder) channel2Request.diskCacheStrategy(cacheStrategy)).into(ch_live2);
                    } else {
                        ch_live1.setVisibility(View.VISIBLE);
                        ch_live2.setVisibility(View.GONE);
                    }
                    return view;
                }
        }
    }
}
