/*
 * Builds list rows from a list of HashMap items in one of two layouts, fixed by viewType. Type 0
 * draws episode rows with a numbered title, a watch-progress bar and a thumbnail. Any other type
 * draws wide content cards with a background image, a poster, a title, an optional subtitle line,
 * a resume bar and a language badge. Rows passed back as convertView are reused, so each optional
 * view is switched on or off for every item. Images load through Glide with a crossfade, a
 * placeholder and full disk caching. getItem and getItemId return fixed values, so row data is
 * reachable only through the public items list.
 */
package app.tv.ui;

import android.content.Context;
import android.content.res.Resources;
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
import com.bumptech.glide.request.BaseRequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentListAdapter2 extends BaseAdapter {


    public ArrayList items;
    public Context context;
    /**
     * Final, so one adapter always uses one layout, and recycled rows are always of that same
     * layout.
     */
    public final int viewType;

    public ContentListAdapter2(Context ctx, ArrayList items, int viewType) {
        this.viewType = viewType;
        this.context = ctx;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Both branches return items.size(), so the count does not depend on viewType.
        switch (viewType) {
            case 0:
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
        switch (viewType) {
            case 0: {
                View row;
                // Inflating with a null parent means the layout_ attributes on the layout's root
                // are not applied.
                if (convertView == null) {
                    row = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.ep_list, null);
                } else {
                    row = convertView;
                }

                TextView title = (TextView) row.findViewById(R.id.txtEpTitle);
                ImageView icon = (ImageView) row.findViewById(R.id.icon_image);
                SeekBar progress = (SeekBar) row.findViewById(R.id.barProgress);

                HashMap item = (HashMap) items.get(position);
                String thumbnail = (String) item.get("ep_thumbnail");
                // For example, ep_number "3" and ep_title "Pilot" give "Ep.3 Pilot".
                title.setText("Ep." + (String) item.get("ep_number") + " " + (String) item.get("ep_title"));

                // The bar appears only when the duration is not "NA" and the last position is not
                // "0"; both values must then parse as integers. For example, duration "45" and
                // position "1350000" give a max of 2700000, so the bar is half full.
                if (!((String) item.get("ep_duration")).equals("NA")
                        && !((String) item.get("episode_lastposition")).equals("0")) {
                    progress.setVisibility(View.VISIBLE);
                    // the duration is in minutes, the last position in milliseconds
                    int max = Integer.parseInt((String) item.get("ep_duration")) * 60 * 1000;
                    int lastPosition = Integer.parseInt((String) item.get("episode_lastposition"));
                    progress.setMax(max);
                    progress.setProgress(lastPosition);
                } else {
                    // Hidden explicitly, because a recycled row may still show the bar from its
                    // previous item.
                    progress.setVisibility(View.GONE);
                }

                // Loads the thumbnail with the adapter's own context, while the wide layout uses
                // the application context.
                RequestBuilder request = Glide.with(this.context).load(thumbnail);
                request.transition(DrawableTransitionOptions.withCrossFade());
                ((RequestBuilder) ((RequestBuilder) request.placeholder(R.drawable.epplaceholder)).diskCacheStrategy(DiskCacheStrategy.ALL)).into(icon);
                return row;
            }
            default: {
                View row;
                if (convertView == null) {
                    row = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.gen_list_wide, null);
                } else {
                    row = convertView;
                }

                ImageView background = (ImageView) row.findViewById(R.id.icon_image);
                ImageView poster = (ImageView) row.findViewById(R.id.icon_poster);
                ImageView gradient = (ImageView) row.findViewById(R.id.imgGradient);
                TextView title = (TextView) row.findViewById(R.id.txt_title);
                TextView watched = (TextView) row.findViewById(R.id.txtWatchedString);
                SeekBar progress = (SeekBar) row.findViewById(R.id.barProgress);
                TextView langTag = (TextView) row.findViewById(R.id.langTag);

                HashMap item = (HashMap) items.get(position);
                String backgroundUrl = (String) item.get("content_background");
                String posterUrl = (String) item.get("content_poster");

                // Only "NA" and "na" hide the bar, so "0" still shows it, empty. When shown,
                // content_runtime and content_lastpos must both parse as integers. For example,
                // runtime "120" and position "3600000" give a max of 7200000 and a half-full bar.
                if (!((String) item.get("content_lastpos")).equals("NA")
                        && !((String) item.get("content_lastpos")).equals("na")) {
                    progress.setVisibility(View.VISIBLE);
                    // the runtime is in minutes, the last position in milliseconds
                    int max = Integer.parseInt((String) item.get("content_runtime")) * 60 * 1000;
                    int lastPosition = Integer.parseInt((String) item.get("content_lastpos"));
                    progress.setMax(max);
                    progress.setProgress(lastPosition);
                } else {
                    progress.setVisibility(View.GONE);
                }

                // The subtitle line is shown for any value other than "NA" and the empty string,
                // and is hidden otherwise so a recycled row loses it.
                if (!((String) item.get("content_sub_title")).equals("NA")
                        && !((String) item.get("content_sub_title")).equals("")) {
                    watched.setVisibility(View.VISIBLE);
                    watched.setText((String) item.get("content_sub_title"));
                } else {
                    watched.setVisibility(View.GONE);
                }

                // Reset first so a recycled row never keeps the previous item's badge. INVISIBLE
                // still reserves the badge's space, unlike GONE.
                langTag.setVisibility(View.INVISIBLE);
                Resources resources;
                int badge;
                // The first marker is tested first, so a name containing both markers gets the
                // "Thai Dub" badge with the success background.
                if (((String) item.get("content_name_en"))
                        .contains("\u0e1e\u0e32\u0e01\u0e22\u0e4c\u0e44\u0e17\u0e22")) {
                    langTag.setVisibility(View.VISIBLE);
                    langTag.setText("Thai Dub");
                    resources = this.context.getResources();
                    badge = R.drawable.badge_success;
                    langTag.setBackground(resources.getDrawable(badge));
                } else if (!((String) item.get("content_name_en"))
                        .contains("\u0e0b\u0e31\u0e1a\u0e44\u0e17\u0e22")) {
                    // Neither marker was found, so no badge is shown.
                    langTag.setVisibility(View.INVISIBLE);
                } else {
                    langTag.setVisibility(View.VISIBLE);
                    langTag.setText("Thai Sub");
                    resources = this.context.getResources();
                    badge = R.drawable.badge_primary;
                    langTag.setBackground(resources.getDrawable(badge));
                }

                // The background and the poster both load through the application context, so
                // these requests are not tied to the lifecycle of the adapter's context.
                RequestBuilder backgroundRequest = (RequestBuilder) Glide.with(this.context.getApplicationContext()).load(backgroundUrl)
                        .placeholder(R.drawable.epplaceholder);
                backgroundRequest.transition(DrawableTransitionOptions.withCrossFade());
                // The same cache mode is used again for the poster request below.
                DiskCacheStrategy cacheMode = DiskCacheStrategy.ALL;
                ((RequestBuilder) backgroundRequest.diskCacheStrategy(cacheMode)).into(background);

                BaseRequestOptions posterRequest;
                int placeholder;
                // Both branches build the same load; only the placeholder differs. It is the
                // channel placeholder when content_type is "tv" and the generic one otherwise.
                if (((String) item.get("content_type")).equals("tv")) {
                    posterRequest = Glide.with(this.context.getApplicationContext()).load(posterUrl);
                    placeholder = R.drawable.loadingchannel;
                } else {
                    posterRequest = Glide.with(this.context.getApplicationContext()).load(posterUrl);
                    placeholder = R.drawable.placeholder;
                }
                RequestBuilder posterWithPlaceholder = (RequestBuilder) posterRequest.placeholder(placeholder);
                posterWithPlaceholder.transition(DrawableTransitionOptions.withCrossFade());
                ((RequestBuilder) posterWithPlaceholder.diskCacheStrategy(cacheMode)).into(poster);

                // The title is the full English name, including any marker text that chose the
                // badge.
                title.setText((String) item.get("content_name_en"));
                return row;
            }
        }
    }

}
