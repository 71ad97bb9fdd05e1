/*
 * Requests playback data for the content code held by the private screen, then plays it through
 * that activity. In the background, the vod/play URL is built from the static session and the
 * activity's contentCode. The reply fills the caller's one-slot arrays: has_package from "user"
 * elements, and crypt_url and lastpos from "movie" elements, with crypt_url decrypted in place. On
 * the UI thread, has_package "0" shows a toast and closes the screen. Any other value passes the
 * URL, title and resume position to the activity's player method.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.PrivateActivity;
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

public class VodPlayTask extends AsyncTask<Object, Object, Object> {
    public final PrivateActivity activity;
    public final String[] hasPackage;
    /**
     * Holds the Base64 text from the reply at first; after decryption, slot 0 is replaced with the
     * plain text.
     */
    public final String[] cryptUrl;
    public final String[] lastPos;
    public final String title;

    public VodPlayTask(PrivateActivity activity, String[] hasPackage, String[] cryptUrl, String[] lastPos, String title) {
        this.activity = activity;
        this.hasPackage = hasPackage;
        this.cryptUrl = cryptUrl;
        this.lastPos = lastPos;
        this.title = title;
    }

    @Override
    public Object doInBackground(Object[] unused) {
        ApiClient client = new ApiClient();
        String url = "";
        url += activity.getResources().getString(R.string.api_url);
        // Unlike the series request, the content id comes from the activity's contentCode field
        // rather than from a constructor argument.
        url += "vod/play/?user_loggedsession=" + PrivateActivity.session + "&vod_type=xxx&vod_content_id=" + activity.contentCode;

        String xml = client.fetch(url);
        Document doc = null;
        Log.e("XML", xml);

        try {
            doc = client.parseXml(xml);
        } catch (DOMException e) {
            // ignore
        }

        if (doc != null) {

            NodeList items = doc.getElementsByTagName("user");

            // The last "user" element wins; with none, hasPackage[0] keeps its earlier value.
            for (int i = 0; i < items.getLength(); i++) {

                Element event = (Element) items.item(i);

                hasPackage[0] =  client.getElementText(event, "has_package");


            }

        }

        if (doc != null) {

            NodeList movies = doc.getElementsByTagName("movie");

            // Each "movie" element overwrites the slots, so the last movie's URL and position are
            // what get played.
            for (int i = 0; i < movies.getLength(); i++) {

                Element event = (Element) movies.item(i);
                cryptUrl[0] =  client.getElementText(event, "crypt_url");
                lastPos[0] =  client.getElementText(event, "lastpos");

                byte[] decodedPlaylist = Base64.decode(cryptUrl[0], Base64.DEFAULT);



                String value = PrivateActivity.getNativeKey();

                // The key string's UTF-8 bytes serve directly as the raw key material.
                SecretKeySpec blowFishkey = new SecretKeySpec(value.getBytes(StandardCharsets.UTF_8), "AES");
                // the first 8 bytes carry the IV, the rest is the ciphertext
                byte[] iv = Arrays.copyOfRange(decodedPlaylist, 0, 8);
                // For 24 decoded bytes, bytes 0 to 7 become the IV and bytes 8 to 23 the 16-byte
                // ciphertext, two 8-byte blocks. Fewer than 8 decoded bytes make this call throw
                // IllegalArgumentException.
                byte[] ciphertext = Arrays.copyOfRange(decodedPlaylist, 8, decodedPlaylist.length);

                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

                Cipher cipher = null;
                try {
                    cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                }

                try {
                    cipher.init(Cipher.DECRYPT_MODE, blowFishkey, ivParameterSpec);
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }

                // An empty start value means a failed doFinal stores an empty string in
                // cryptUrl[0].
                byte[] decrypted = new byte[0];

                try {
                    decrypted = cipher.doFinal(ciphertext);
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }

                String playList = new String(decrypted);

                cryptUrl[0] = playList;


            }


        }

        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);

        String url = cryptUrl[0];
        // lastPos[0] must parse as a decimal integer; otherwise Integer.valueOf throws
        // NumberFormatException here.
        int lastPosition = Integer.valueOf(lastPos[0]);

        // hasPackage[0] must be non-null; "0" ends the flow, and any other value plays.
        if (hasPackage[0].equals("0")) {
            Toast.makeText(activity.getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();

            activity.finish();
        } else {

            activity.playInMxPlayer(url, title, lastPosition);

        }
    }
}
