/*
 * Toggles a channel's favourite state on the server and refreshes the favourites view. The
 * background step calls the fav endpoint with the channel code and shared session id, and stores
 * the reply's favresult text in result[0]. onPostExecute shows a toast based on that value, resets
 * a cached favourites counter in shared preferences, and reloads the fav category.
 */
package app.tv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.Tv_Home;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FavoriteTask2 extends AsyncTask {

    public final Tv_Home home;
    public final String channelCode;
	public final String[] result;

	public FavoriteTask2(Tv_Home home, String channelCode, String[] result){
        this.home = home;
        this.channelCode = channelCode;
		this.result = result;
	}

	@Override
	public Object doInBackground(Object[] params) {
		ApiClient client = new ApiClient();
		String favoriteUrl = home.getResources().getString(R.string.api_url) + "tv/fav/?channel_code=" + channelCode + "&user_loggedsession=" + Tv_Home.sessionId;
		String favoriteXML = client.fetch(favoriteUrl);

		Log.e("XMLURL",favoriteUrl);
		Log.e("XML",favoriteXML);

		Document favoriteDoc = null;
		try {
			favoriteDoc = client.parseXml(favoriteXML);
		} catch (DOMException e) {}

		if(favoriteDoc != null) {
			NodeList items = favoriteDoc.getElementsByTagName("favaction");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) NodeListUtil.itemAt(items, i);
				// Each favaction element overwrites result[0], so the last one wins; if none is
				// found, the slot keeps the caller's value.
				result[0] = client.getElementText(item, "favresult");
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Object o) {
		super.onPostExecute(o);
		Toast toast;
		// result[0] must be non-null here because equals is called on it; any value other than
		// "add" is reported as a removal.
		if(result[0].equals("add")){
			toast = Toast.makeText(home.getApplicationContext(), "Channel Added to Favorites", Toast.LENGTH_LONG);
		}else{
			toast = Toast.makeText(home.getApplicationContext(), "Channel Removed to Favorites", Toast.LENGTH_LONG);
		}
		toast.show();

		SharedPreferences.Editor editor = home.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
		// The counter is reset and committed before loadCategory runs, so that call already sees
		// the new value.
		editor.putInt("tv_last_cache_fav", 0);
		editor.commit();
		
		home.loadCategory("fav");
	}
}
