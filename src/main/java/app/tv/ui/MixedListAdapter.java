/*
 * Backs a list or grid with a list of string maps and draws each row in one of three layouts fixed
 * by viewType. Type 0 shows a category name and type 1 shows a channel title with its icon. Any
 * other value shows a content poster with its English title, a watch-progress bar and an optional
 * language badge. Each getView call reads the row's map from items by position and rewrites each
 * shown field, since recycled views still carry the previous row's values. Images load through
 * Glide with a placeholder, a cross-fade and full disk caching.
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

public class MixedListAdapter extends BaseAdapter {

    public Context context;
    public ArrayList items;
    public final int viewType;
    public MixedListAdapter(Context context, ArrayList items, int viewType) {
        this.context = context;
        this.items = items;
        this.viewType = viewType;
    }

    @Override
    public int getCount() {
        // All three branches return the full list size; viewType changes only how rows are drawn.
        switch (viewType){
            case 0:
                return items.size();

            case 1:
                return items.size();

            default:
                return items.size();
        }

    }

    @Override
    public Object getItem(int position) {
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
                    convertView = inflater.inflate(R.layout.cats_row_cats_tv, null);
                }
                TextView txtTitle = (TextView) convertView.findViewById(R.id.txtCatName);
                // Each entry is expected to be a map of strings; any other type fails the cast
                // with a ClassCastException.
                HashMap<String, String> tmp = (HashMap<String, String>) items.get(position);
                txtTitle.setText(tmp.get("category_name"));
                return convertView;

            case 1:
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.channels_list_player, null);
                }
                ImageView icon_image = (ImageView) convertView.findViewById(R.id.icon_image);
                TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);

                String icon_url = ((HashMap<String,String>) items.get(position)).get("channel_icon");
                txt_title.setText(((HashMap<String,String>) items.get(position)).get("channel_name"));

                // This request is tied to the adapter's own context, while posters below use the
                // application context. Glide can therefore bind these loads to an activity's
                // lifecycle when the context is one.
                RequestBuilder channelRequest = Glide.with(context).load(icon_url);
                channelRequest.transition(DrawableTransitionOptions.withCrossFade());
                ((RequestBuilder) ((RequestBuilder) channelRequest.placeholder(R.drawable.loadingchannel)).diskCacheStrategy(DiskCacheStrategy.ALL)).into(icon_image);
                return convertView;
            default:
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.gen_list_big, null);

                }

                ImageView icon_image0 = (ImageView) convertView.findViewById(R.id.icon_image);
                TextView txt_title0 = (TextView) convertView.findViewById(R.id.txt_title);

                TextView txt_title1 = convertView.findViewById(R.id.txtWatchedString);
                SeekBar progressBar = (SeekBar) convertView.findViewById(R.id.barProgress);

                TextView langTag = convertView.findViewById(R.id.langTag);

                String icon_background = ((HashMap<String,String>) items.get(position)).get("content_background");
                String icon_url0 = ((HashMap<String,String>) items.get(position)).get("content_poster");
                // A last position of NA or na means nothing has been watched, so the bar is
                // removed from the layout. Any other value must parse as an integer, or parseInt
                // throws.
                if (((HashMap<String,String>) items.get(position)).get("content_lastpos").equals("NA") || ((HashMap<String,String>) items.get(position)).get("content_lastpos").equals("na")) {
                    progressBar.setVisibility(View.GONE);


                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    // The runtime is treated as minutes and becomes milliseconds for the bar's
                    // maximum. For example, a runtime of 90 gives 90 x 60 x 1000 = 5,400,000, and
                    // a last position of 2,700,000 then fills the bar halfway.
                    long runTime = Integer.parseInt(((HashMap<String, String>) items.get(position)).get("content_runtime")) * 60 *1000;
                    int progress = Integer.parseInt(((HashMap<String, String>) items.get(position)).get("content_lastpos"));
                    progressBar.setMax((int)runTime);
                    progressBar.setProgress(progress);


                }
                // The badge is hidden first so a recycled row never keeps a badge from its
                // previous item; the checks below show it again only on a match.
                langTag.setVisibility(View.INVISIBLE);
                // The first marker text found in the English title wins, giving the success-style
                // Thai Dub badge even if the second marker also appears.
                if (((HashMap<String,String>) items.get(position)).get("content_name_en").contains("พากย์ไทย")) {
                    langTag.setVisibility(View.VISIBLE);
                    langTag.setText("Thai Dub");
                    langTag.setBackground(context.getResources().getDrawable(R.drawable.badge_success));
                }else if (((HashMap<String,String>) items.get(position)).get("content_name_en").contains(("ซับไทย"))){
                    langTag.setVisibility(View.VISIBLE);
                    langTag.setText("Thai Sub");
                    langTag.setBackground(context.getResources().getDrawable(R.drawable.badge_primary));



                }else{
                    langTag.setVisibility(View.INVISIBLE);
                }



                // Posters use the application context, so these loads are not bound to an
                // activity's lifecycle.
                RequestBuilder posterRequest = (RequestBuilder) Glide.with(context.getApplicationContext())
                        .load(icon_url0)
                        .placeholder(R.drawable.placeholder);
                posterRequest.transition(DrawableTransitionOptions.withCrossFade());
                ((RequestBuilder) posterRequest.diskCacheStrategy(DiskCacheStrategy.ALL)).into(icon_image0);
                txt_title0.setText(((HashMap<String,String>) items.get(position)).get("content_name_en"));




                return convertView;
        }







    }
}
