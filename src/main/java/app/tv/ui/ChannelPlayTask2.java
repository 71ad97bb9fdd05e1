/*
 * Fetches the play address for a TV channel in the background and hands it to an installed MX
 * Player edition. doInBackground builds a request from the API base url, the channel code and the
 * shared session id, parses the XML reply, and for each channel element Base64-decodes and
 * decrypts its crypt_url into urlHolder[0]. onPostExecute then runs on the UI thread and reads
 * that same slot. It picks the Pro player if installed and the free edition otherwise, then
 * launches it for a result; with neither installed it opens the store page instead.
 */
package app.tv.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.Tv_Home;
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

public class ChannelPlayTask2 extends AsyncTask {

    public final Tv_Home home;
    public final String channelCode;
	/**
	 * One-element array used as an output slot: the background step writes the url here and
	 * onPostExecute reads it back.
	 */
	public final String[] urlHolder;
	public final String title;

	public ChannelPlayTask2(Tv_Home home, String channelCode, String[] urlHolder, String title){
        this.home = home;
        this.channelCode = channelCode;
		this.urlHolder = urlHolder;
		this.title = title;
    }

	@Override
	public Object doInBackground(Object[] params) {
		ApiClient client = new ApiClient();
		// The session id is read from a static field on Tv_Home at the moment the task runs, not
		// when it was constructed.
		String channelPlayUrl = home.getResources().getString(R.string.api_url) + "tv/ch/play_v3/?q=auto&c=" + channelCode + "&user_loggedsession=" + Tv_Home.sessionId;
		String channelPlayXML = client.fetch(channelPlayUrl);
		Log.e("XML",channelPlayXML);

		// Stays null if parsing throws a DOMException, which skips the whole decryption block and
		// leaves urlHolder[0] as the caller filled it.
		Document channelPlayDoc = null;
		try {
			channelPlayDoc = client.parseXml(channelPlayXML);
		} catch (DOMException e) {}

		if(channelPlayDoc != null) {
			NodeList items = channelPlayDoc.getElementsByTagName("channel");
			// If several channel elements are present, each one overwrites urlHolder[0], so only
			// the last one survives.
			for (int i = 0; i < items.getLength(); i++) {
			    Element element = (Element) items.item(i);
				urlHolder[0] = client.getElementText(element,"crypt_url");

				byte[] cryptUrlBytes = Base64.decode(urlHolder[0], Base64.DEFAULT);
				// Key material is the UTF-8 bytes of the string returned by
				// Tv_Home.getNativeKey().
				String finalKey = Tv_Home.getNativeKey();
				SecretKeySpec key = new SecretKeySpec(finalKey.getBytes(StandardCharsets.UTF_8), "AES");

                // the first 8 bytes carry the IV, the rest is the cipher text
                byte[] ivBytes = Arrays.copyOfRange(cryptUrlBytes,0,8);
                // For example, a 40-byte decoded value splits into an 8-byte IV and 32 cipher
                // bytes, which is four 8-byte blocks.
                byte[] cryptBytes = Arrays.copyOfRange(cryptUrlBytes,8,cryptUrlBytes.length);

				IvParameterSpec iv = new IvParameterSpec(ivBytes);

                Cipher cipher = null;
                try {
                    // Blowfish in CBC mode works on 8-byte blocks, which is why the IV taken above
                    // is 8 bytes long.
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
                // Starts empty, so if doFinal throws, urlHolder[0] becomes the empty string rather
                // than keeping the Base64 text.
                byte[] plainTextBytes = new byte[0];
                try {
                    plainTextBytes = cipher.doFinal(cryptBytes);
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }
                // Uses the platform default charset and replaces the encrypted text stored in the
                // same slot earlier in this iteration.
                urlHolder[0] = new String(plainTextBytes);
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Object o) {
		super.onPostExecute(o);
        // Runs on the UI thread after doInBackground finishes, so the slot already holds the
        // decrypted url or the caller's original value.
        Log.d("url",urlHolder[0]);
		String playUrl = urlHolder[0];

		// MX Player Pro is preferred, the free edition is the fallback
		boolean hasProPlayer = false;
		// getPackageInfo throws NameNotFoundException when the package is absent, so reaching the
		// next line means the Pro edition is installed.
		try {
			home.getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
			hasProPlayer = true;
		} catch (PackageManager.NameNotFoundException e) {}
		if (!hasProPlayer) {
			boolean hasFreePlayer = false;
			try {
				home.getPackageManager().getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
				hasFreePlayer = true;
			} catch (PackageManager.NameNotFoundException e) {}
			// Neither edition is installed: show a hint, open the free edition's store page, and
			// return without playing.
			if (!hasFreePlayer) {
				Toast.makeText(home.getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
				home.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
				return;
			}
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(playUrl), "*/mkv");
		// The Pro check is repeated to pick the target component; the free edition is the default
		// because the earlier checks guarantee one of the two is present.
		boolean useProPlayer = false;
		try {
			home.getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
			useProPlayer = true;
		} catch (PackageManager.NameNotFoundException e) {}
		if (!useProPlayer) {
			intent.setPackage("com.mxtech.videoplayer.ad");
			intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
		} else {
			intent.setPackage("com.mxtech.videoplayer.pro");
			intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
		}
		// The channel always starts at position 0, and request code 0 is what Tv_Home receives in
		// its activity result callback.
		intent.putExtra("secure_uri", true);
		intent.putExtra("title", title);
		intent.putExtra("position", 0);
		intent.putExtra("return_result", true);
		home.startActivityForResult(intent, 0);
	}
}
