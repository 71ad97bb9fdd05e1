/*
 * Fetches and decrypts the play address for a movie in the background, then launches it in MX
 * Player from the stored position. doInBackground calls the vod play endpoint, reads has_package
 * from user elements and crypt_url and lastpos from movie elements, and writes them into three
 * caller-supplied one-element arrays. onPostExecute reads those arrays on the UI thread. Without a
 * package it shows a toast and closes MovieDetails; otherwise it launches the Pro player if
 * installed, the free edition if not, or sends the user to the store page.
 */
package app.tv.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.MovieDetails;
import com.uflix.appv2.R;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MoviePlayTask extends AsyncTask {


	/**
	 * One-element output slots shared between the background step and onPostExecute, holding
	 * has_package, the play url and the last position, all as text.
	 */
	public final String[] hasPackage;
	public final String[] url;
	public final String[] lastPos;
	public final MovieDetails details;
    public final String title;

	public MoviePlayTask(MovieDetails details, String[] hasPackage, String[] url, String[] lastPos, String title){
        this.details = details;
		this.hasPackage = hasPackage;
		this.url = url;
		this.lastPos = lastPos;
        this.title = title;
	}

	@Override
	public Object doInBackground(Object[] params) {
		ApiClient client = new ApiClient();

		String moviePlayUrl = details.getResources().getString(R.string.api_url) + "vod/play/?user_loggedsession=" + MovieDetails.session + "&vod_type=movie" + "&vod_content_id=" + details.movieCode;
		String moviePlayXML;

		// The movie_youtubeid extra value "xxx" switches vod_type from movie to xxx; the extras
		// and this key must be present, or the equals call throws.
		if(details.getIntent().getExtras().getString("movie_youtubeid").equals("xxx")){
			moviePlayUrl = details.getResources().getString(R.string.api_url) + "vod/play/?user_loggedsession=" + MovieDetails.session + "&vod_type=xxx" + "&vod_content_id=" + details.movieCode;
		}

		moviePlayXML = client.fetch(moviePlayUrl);

		// The session value is masked before the url is logged.
		Log.e("xmlurl",moviePlayUrl.replace("user_loggedsession=" + MovieDetails.session, "user_loggedsession=***"));
		Log.e("XML",moviePlayXML);

		Document moviePlayDoc = null;
		try {
			moviePlayDoc = client.parseXml(moviePlayXML);
		} catch (DOMException e) {}

		if(moviePlayDoc != null) {
			NodeList items = moviePlayDoc.getElementsByTagName("user");
			for (int i = 0; i < items.getLength(); i++) {
			    // Each user element overwrites hasPackage[0], so only the last one counts.
			    Element element = (Element) items.item(i);
				hasPackage[0] = client.getElementText(element,"has_package");
			}
		}

		if(moviePlayDoc != null) {
			NodeList items = moviePlayDoc.getElementsByTagName("movie");
			for (int i = 0; i < items.getLength(); i++) {
			    Element element = (Element) items.item(i);
				url[0] = client.getElementText(element,"crypt_url");
				// lastpos is kept as text here and parsed only in onPostExecute.
				lastPos[0] = client.getElementText(element,"lastpos");

				byte[] cryptUrlBytes = Base64.decode(url[0], Base64.DEFAULT);
				// Key material is the UTF-8 bytes of the string returned by
				// MovieDetails.getNativeKey().
				String finalKey = MovieDetails.getNativeKey();
				SecretKeySpec key = new SecretKeySpec(finalKey.getBytes(StandardCharsets.UTF_8), "AES");

                // the first 8 bytes carry the IV, the rest is the cipher text
                byte[] ivBytes = Arrays.copyOfRange(cryptUrlBytes,0,8);
                // For a 40-byte decoded value, bytes 0-7 form the IV and bytes 8-39 the 32 cipher
                // bytes, which is four 8-byte Blowfish blocks.
                byte[] cryptBytes = Arrays.copyOfRange(cryptUrlBytes,8,cryptUrlBytes.length);

				IvParameterSpec iv = new IvParameterSpec(ivBytes);

                Cipher cipher = null;
                try {
                    cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                }
                try {
                    cipher.init(Cipher.DECRYPT_MODE, key, iv);
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }
                // If doFinal throws, this empty array turns url[0] into an empty string.
                byte[] plainTextBytes = new byte[0];
                try {
                    plainTextBytes = cipher.doFinal(cryptBytes);
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }
                url[0] = new String(plainTextBytes);
			}
		}

		return null;
	}

	@Override
	public void onPostExecute(Object o) {
		super.onPostExecute(o);
		Log.e("url",url[0]);
		String playUrl = url[0];
		// lastPos[0] must hold a decimal integer, e.g. "125000" becomes 125000; a missing or
		// non-numeric value makes Integer.valueOf throw before any branch runs.
		int lastPosition = Integer.valueOf(lastPos[0]);

		// Only the exact text "0" blocks playback; any other has_package value, including an empty
		// one, goes on to the player.
		if (hasPackage[0].equals("0")) {
			Toast.makeText(details.getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
			// Closes the details activity without launching any player.
			details.finish();
		} else {
			// MX Player Pro is preferred, the free edition is the fallback
			boolean hasProPlayer = false;
			try {
				details.getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
				hasProPlayer = true;
			} catch (PackageManager.NameNotFoundException e) {}
			if (!hasProPlayer) {
				boolean hasFreePlayer = false;
				try {
					details.getPackageManager().getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
					hasFreePlayer = true;
				} catch (PackageManager.NameNotFoundException e) {}
				// Neither edition is installed: show a hint, open the free edition's store page,
				// and return.
				if (!hasFreePlayer) {
					Toast.makeText(details.getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
					details.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
					return;
				}
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(playUrl), "*/mkv");
			// The Pro check is repeated to choose the component; reaching here means at least one
			// of the two editions is installed.
			boolean useProPlayer = false;
			try {
				details.getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
				useProPlayer = true;
			} catch (PackageManager.NameNotFoundException e) {}
			if (!useProPlayer) {
				intent.setPackage("com.mxtech.videoplayer.ad");
				intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
			} else {
				intent.setPackage("com.mxtech.videoplayer.pro");
				intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
			}
			intent.putExtra("secure_uri", true);
			intent.putExtra("title", title);
			// Unlike channel playback, the player is told to start from the stored last position.
			intent.putExtra("position", lastPosition);
			intent.putExtra("return_result", true);
			details.startActivityForResult(intent, 0);
		}
	}
}
