/*
 * Loads the list of purchasable packages from a given URL and shows them in the activity's grid.
 * In the background, every package element of the XML reply becomes a map appended to the caller's
 * list. onPostExecute then binds that same list to a PackageImageAdapter and to a click listener,
 * so both see identical entries.
 */
package app.tv.ui;

import android.os.AsyncTask;

import com.melvizo.tvapp.ActivityPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PackageListLoadTask extends AsyncTask {

    public final ActivityPackage activity;
    public final String url;
    /**
     * The caller owns this list, and it is filled in place. Nothing is cleared first, so entries
     * already in it stay ahead of the new ones.
     */
    public final ArrayList packages;

    public PackageListLoadTask(ActivityPackage packagesActivity, String url, ArrayList packages) {
        this.activity = packagesActivity;
        this.url = url;
        this.packages = packages;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient apiClient = new ApiClient();
        String data = apiClient.fetch(url);
        Document document = null;
        try {
            document = apiClient.parseXml(data);
        } catch (DOMException e) {

        }
        if (document != null) {
            NodeList nl = document.getElementsByTagName("package");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                Map<String, String> map = new HashMap();
                map.put("package_price", apiClient.getElementText(e, "package_price"));
                map.put("package_code", apiClient.getElementText(e, "package_code"));
                // The package_image key is filled from the package_image_mobile element, not from
                // an element named package_image.
                map.put("package_image", apiClient.getElementText(e, "package_image_mobile"));

                packages.add(map);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object o) {

        super.onPostExecute(o);
        PackageImageAdapter adapter = new PackageImageAdapter(this.activity.getApplicationContext(), packages);
        this.activity.gridView.setAdapter(adapter);
        // The listener is handed this task and the same list that the adapter shows.
        this.activity.gridView.setOnItemClickListener(new ListItemClickListener(this, packages, 0));

    }
}
