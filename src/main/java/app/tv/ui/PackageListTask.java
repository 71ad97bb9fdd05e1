/*
 * Loads a package list from the given url in the background and shows it in the activity's grid.
 * Each package element of the XML reply becomes a map with price, code and image keys, appended to
 * the caller's list. onPostExecute then binds that same list to a PackageImageAdapter and to a
 * click listener created with mode 2.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.widget.GridView;

import com.melvizo.tvapp.PackagesActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PackageListTask extends AsyncTask {

	public final String url;
	/**
	 * Filled on the background thread and read on the UI thread only after doInBackground returns.
	 * Entries are appended, so a list passed in non-empty keeps its old entries ahead of the new
	 * ones.
	 */
	public final ArrayList packageList;
	public final PackagesActivity activity;


	public PackageListTask(PackagesActivity activity, String url, ArrayList list){
		this.activity = activity;
		this.url = url;
		this.packageList = list;
	}

	@Override
	public Object doInBackground(Object[] params) {
		ApiClient client = new ApiClient();

		String packageListXML = client.fetch(url);

		Document packageListDoc = null;
		try {
			packageListDoc = client.parseXml(packageListXML);
		} catch (DOMException e) {}

		if(packageListDoc != null) {
			NodeList items = packageListDoc.getElementsByTagName("package");
			for (int i = 0; i < items.getLength(); i++) {
				Element element = (Element) items.item(i);
				HashMap<String, String> map = new HashMap<>();

				map.put("package_price",client.getElementText(element,"package_price"));
				map.put("package_code", client.getElementText(element,"package_code"));
				// The value stored under package_image comes from the package_image_mobile tag.
				map.put("package_image",client.getElementText(element,"package_image_mobile"));
				packageList.add(map);
			}
		}

		return null;
	}

	@Override
	public void onPostExecute(Object o) {
		super.onPostExecute(o);
		GridView packageListView = activity.packageListView;
		packageListView.setAdapter(new PackageImageAdapter(activity.getApplicationContext(), packageList));
		packageListView.setOnItemClickListener(new ListItemClickListener(this, packageList, 2));
	}
}
