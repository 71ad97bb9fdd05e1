/*
 * Shows one row per season map, each with a Glide-loaded thumbnail and the season_title text. The
 * thumbnail URL is the image_url resource plus series/thumbs/, the serie_code, S with the
 * season_number, and thumb.jpg. getItem and getItemId return fixed null and 0, so only the
 * position identifies a row.
 */
package app.tv.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.ViewPropertyAnimationFactory;

public class SeasonListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<HashMap<String, String>> seasonList;
    public SeasonListAdapter(Context c, ArrayList<HashMap<String, String>> menulist) {
        this.context = c;
        seasonList = menulist;
    }
    @Override
    public int getCount() { return seasonList.size(); }

    @Override
    public Object getItem(int arg0) { return null; }

    @Override
    public long getItemId(int arg0) { return 0; }

    @Override
    public View getView(int pos, View v, ViewGroup p) {
        View view = v;
        // A recycled row view is reused, and a new one is inflated with no parent only when none
        // is offered.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.season_list, null);
        }

        ImageView thumb_image = view.findViewById(R.id.icon_image);
        TextView titleEn = view.findViewById(R.id.txt_title);

        // Example: serie_code X12 and season_number 2 give image_url followed by
        // series/thumbs/X12/S2/thumb.jpg.
        String imgUrl = context.getResources().getString(R.string.image_url)+"series/thumbs/"+seasonList.get(pos).get("serie_code")+"/S"+seasonList.get(pos).get("season_number")+"/thumb.jpg";

        ViewWrapper listener;
        listener = new ViewWrapper(view);
        RequestBuilder<Drawable> builder = Glide.with(context).load(imgUrl);
        GenericTransitionOptions<Drawable> transitionOptions = new GenericTransitionOptions<>();
        // The ViewWrapper around the row is the animator given to ViewPropertyAnimationFactory, so
        // it defines the transition played when the image arrives.
        transitionOptions.transition(new ViewPropertyAnimationFactory<Drawable>(listener));
        builder.transition(transitionOptions);
        // The loading drawable shows until the image arrives, and DiskCacheStrategy.ALL keeps both
        // source and transformed images on disk; into on a recycled ImageView replaces any earlier
        // request for that view.
        builder.placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(thumb_image);
        titleEn.setText(seasonList.get(pos).get("season_title"));
        return view;
    }
}
