/*
 * Fetches and decrypts a channel's stream address, then hands it to the home screen's play method.
 * doInBackground calls the play_v3 endpoint with the channel id and HomeActivity.sessionToken. For
 * each channel element it stores the cleaned crypt_url text in urls[0], sets types[0] to "0" and
 * writes the Blowfish-CBC decryption result to decryptedUrls[0]. The three one-slot arrays belong
 * to the caller and carry results from the worker thread to onPostExecute. onPostExecute parses
 * types[0] as an int and passes url, title and type to the activity.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.melvizo.tvapp.HomeActivity;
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

public class ChannelUrlTask extends AsyncTask<Object, Void, Object> {
    public final HomeActivity activity;
    public final String channelId;
    public final String[] urls;
    public final String[] decryptedUrls;
    public final String title;
    public final String[] types;


    public ChannelUrlTask(HomeActivity activity, String channelId, String[] urls, String[] types, String[] decryptedUrls, String title) {
        this.activity = activity;
        this.channelId = channelId;
        this.urls = urls;
        this.types = types;
        this.decryptedUrls = decryptedUrls;
        this.title = title;
    }


    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient apiClient = new ApiClient();
        final String url = activity.getResources().getString(R.string.api_url)+
                "tv/ch/play_v3/?c="+ channelId +"&user_loggedsession="+ HomeActivity.sessionToken;

        String response = apiClient.fetch(url);
        // Only the part before "&user_loggedsession=" is logged, which keeps the session token out
        // of the log. The marker is always found because it is concatenated into url just above.
        Log.d("xmlurl",url.substring(0, url.indexOf("&user_loggedsession=")));
        Log.d("XML",response);

        // แปลง XML string เป็น Document
        Document doc = null;
        try {
            doc = apiClient.parseXml(response);
        } catch (DOMException e) {
        }

        if (doc != null) {
            NodeList channels = doc.getElementsByTagName("channel");
            for (int i = 0; i < channels.getLength(); i++) {
                Element channel = (Element)channels.item(i);

                // ดึงข้อมูลจาก node ต่างๆ
                urls[0] = apiClient.getElementText(channel, "crypt_url");
                // Every channel element sets the type slot to "0", so onPostExecute gets 0
                // whenever at least one element was parsed.
                types[0] = "0";

                // Escaped ampersands and CDATA markers are stripped so that only the encoded text
                // reaches the Base64 decoder. For example, "<![CDATA[xyz]]>" becomes "xyz".
                urls[0] = urls[0].replace("&amp;","&");
                urls[0] = urls[0].replace("<![CDATA[","");
                urls[0] = urls[0].replace("]]>","");

                Log.d("crypturl",urls[0]);

                // ถอดรหัสข้อมูล
                byte[] plainData = Base64.decode(urls[0], Base64.DEFAULT);

                final String mykey = HomeActivity.getNativeKey();
                SecretKeySpec key = new SecretKeySpec(mykey.getBytes(StandardCharsets.UTF_8), "AES");

                // The first 8 bytes, one Blowfish block, are the IV and the rest is ciphertext.
                // For example, a 40-byte payload leaves 32 bytes, or four blocks, to decrypt.
                byte[] iv = Arrays.copyOfRange(plainData, 0, 8); // ดึง IV
                byte[] cipherText = Arrays.copyOfRange(plainData, 8, plainData.length); // ดึงข้อมูลที่เข้ารหัสจริงๆ

                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                Cipher cipher = null;

                try {
                    cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                }

                try {
                    cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }

                // If doFinal throws, decryptedUrls[0] becomes an empty string, while urls[0] still
                // holds the cleaned encrypted text.
                byte[] decryptedText = new byte[0];
                try {
                    decryptedText = cipher.doFinal(cipherText);
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }

                decryptedUrls[0] = new String(decryptedText);

            }

        }

        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        Log.d("url",decryptedUrls[0]);
        String url = decryptedUrls[0];
        // types[0] is "0" after any parsed channel element. If none was parsed, the value the
        // caller placed there is parsed instead.
        int type = Integer.valueOf(types[0]);

        activity.playInMxPlayer(url, title, type);
    }
}
