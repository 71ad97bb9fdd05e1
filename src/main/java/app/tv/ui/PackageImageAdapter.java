/*
 * Supplies one image view for each package map in a list, inflating the ad_payment layout when no
 * recycled view is available. It builds the image URL from package_image, adding a random query
 * value, and hands it to ImageLoader. getItem and getItemId return fixed values, so only
 * position-based display is supported.
 */
package app.tv.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Adapter for displaying the package image
 */
public class PackageImageAdapter extends BaseAdapter{
    public ArrayList<HashMap<String, String>> packages;
    public Context context;
    /**
     * One loader is created per adapter and reused for every row.
     */
    public ImageLoader imageLoader;

    public PackageImageAdapter(Context context1, ArrayList<HashMap<String, String>> packages) {
        context = context1;
        this.packages = packages;
        imageLoader = new ImageLoader(context1);
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers have to read the packages list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View thumbView = convertView;
        // A recycled view is reused as is; only a null convertView triggers inflation.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            thumbView = inflater.inflate(R.layout.ad_payment, null);
        }

        // Random query parameter so the image is not served from a cache
        int rand_int1 = new Random().nextInt(9934) + 65;

        ImageView pack_image = thumbView.findViewById(R.id.imgThumb);

        // rand_int1 lies between 65 and 9998, because nextInt(9934) gives 0 to 9933.
        String package_url;

        // The non-short-circuit | evaluates all three checks, and each one matches the extension
        // anywhere in the string. Every map needs a non-null package_image value. For example,
        // "img/pack1" becomes "img/pack1.png?r=812".
        if (packages.get(position)
                .get("package_image").contains(".png")
                |
                packages.get(position)
                        .get("package_image").contains(".gif")
                |
                packages.get(position)
                        .get("package_image").contains(".jpg")) {
            package_url = packages.get(position).get("package_image")+"?r=" + rand_int1;
        } else {
            package_url = packages.get(position).get("package_image")+".png?r=" + rand_int1;
        }

        Log.e("package_img_url", package_url);
        imageLoader.displayImage(package_url, pack_image);

        return thumbView;
    }
}
