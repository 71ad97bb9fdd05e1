/*
 * Fetches an encrypted stream address for a sport channel, decrypts it and hands it to an external
 * video player. doInBackground requests play_v3 with automatic quality, takes each channel's
 * crypt_url, decodes it from Base64 and decrypts it with Blowfish in CBC mode using the key from
 * SportActivity.getNativeKey. The plain address is written into urls[0]. onPostExecute runs
 * afterwards on the UI thread. It checks which of the two player packages is installed; if neither
 * is, it shows a toast and opens the store page. Otherwise it starts the installed player's screen
 * on urls[0], preferring the pro package.
 */
package app.tv.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.SportActivity;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SportStreamTask extends AsyncTask {

    public final SportActivity activity;
    public final String channelCode;
    /**
     * The array is shared with the caller, so the caller also sees the value written to element 0.
     * It must have at least one element.
     */
    public final String[] urls;
    public final String title;

    @Override
    public void onPostExecute(Object that) {
        super.onPostExecute(that);
        Log.e("url", urls[0]);

        SportActivity s = this.activity;
        CharSequence tag = "com.mxtech.videoplayer.pro";
        CharSequence tag1 = "com.mxtech.videoplayer.ad";

        PackageManager pm = s.getPackageManager();
        boolean app_installed = false;

        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, so
            // the flag becomes true only if the call returns.
            pm.getPackageInfo((String)tag, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        // The second package is checked only when the first is missing.
        if (! app_installed) {
            pm = s.getPackageManager();
            app_installed = false;

            try {
                pm.getPackageInfo((String)tag1, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            }
            catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }

            // neither MX Player edition is installed: send the user to the store
            if (! app_installed) {
                Toast.makeText(s.getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();

                // A market: URI opens the store listing. The return skips the player launch.
                s.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                return;
            }
        }

        String streamUrl = urls[0];
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse(streamUrl), "*/mkv");

        PackageManager pm2 = s.getPackageManager();
        boolean app_installed2 = false;

        // The pro package is checked again to choose the target, so it wins when both packages are
        // installed.
        try {
            pm2.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            app_installed2 = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed2 = false;
        }

        if (!app_installed2) {
            intent.setPackage("com.mxtech.videoplayer.ad");
            // The two packages use different activity class names, so both setPackage and
            // setClassName switch together.
            intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        } else {
            intent.setPackage("com.mxtech.videoplayer.pro");
            intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        }

        intent.putExtra("secure_uri", true);
        intent.putExtra("title", title);
        intent.putExtra("position", 0);
        intent.putExtra("return_result", true);
        // Request code 0 identifies this launch when the result comes back to the activity.
        s.startActivityForResult(intent, 0);
    }

    public SportStreamTask(SportActivity activity, String channelCode, String[] urls, String title) {
        this.activity = activity;
        this.channelCode = channelCode;
        this.urls = urls;
        this.title = title;
    }

    @Override
    public Object doInBackground(Object[] p1) {
        ApiClient client = new ApiClient();

        String url = this.activity.getResources().getString(R.string.api_url);
        // The session is the static one held by SportActivity.
        String query = "tv/ch/play_v3/?q=auto&c=" + this.channelCode + "&user_loggedsession=" + SportActivity.session;

        String xml = client.fetch(url + query);
        Log.e("XML", xml);
        Document doc = null;
        try {
            doc = client.parseXml(xml);
        }
        catch (DOMException e) {
        }

        if (doc != null) {
            NodeList nodes = doc.getElementsByTagName("channel");

            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);

                // the stream URL arrives as Base64 of an 8 byte IV followed by the cipher text
                urls[0] = client.getElementText(element, "crypt_url");
                // DEFAULT decoding accepts the padded form and ignores line breaks.
                byte[] decryptedId = android.util.Base64.decode(urls[0], android.util.Base64.DEFAULT);
                String key = SportActivity.getNativeKey();
                // The key string's UTF-8 bytes are used directly as the key material.
                javax.crypto.spec.SecretKeySpec secretKeySpec = new javax.crypto.spec.SecretKeySpec(key.getBytes(java.nio.charset.StandardCharsets.UTF_8), "AES");

                // The IV is 8 bytes because Blowfish has an 8-byte block. For example, 40 decoded
                // bytes split into an 8-byte IV and 32 bytes of cipher text, which must be a
                // multiple of 8.
                byte[] ivBytes = java.util.Arrays.copyOfRange(decryptedId, 0, 8);
                byte[] cipherText = java.util.Arrays.copyOfRange(decryptedId, 8, decryptedId.length);
                javax.crypto.spec.IvParameterSpec iv = new javax.crypto.spec.IvParameterSpec(ivBytes);

                javax.crypto.Cipher cipher = null;
                try {
                    cipher = javax.crypto.Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                } catch (java.security.NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (javax.crypto.NoSuchPaddingException e) {
                    e.printStackTrace();
                }
                try {
                    cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKeySpec, iv);
                } catch (java.security.InvalidKeyException | java.security.InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }
                // If doFinal throws, message stays a zero-length array and urls[0] becomes an
                // empty string.
                byte[] message = new byte[0];
                try {
                    message = cipher.doFinal(cipherText);
                } catch (javax.crypto.BadPaddingException e) {
                    e.printStackTrace();
                } catch (javax.crypto.IllegalBlockSizeException e) {
                    e.printStackTrace();
                }

                // Each channel element overwrites urls[0], so the last one wins. The bytes are
                // read with the platform default charset.
                urls[0] = new String(message);
            }
        }
        return null;
    }
}
