/*
 * Asks the API for a channel's playback entry, decrypts the encrypted stream URL it returns, and
 * starts playback. doInBackground builds the request from api_url, the channel code and the
 * activity's static session, then reads crypt_url from each channel element. It Base64-decodes
 * that value, splits off an 8-byte IV and decrypts the rest with Blowfish in CBC mode, using the
 * key string from PrivateActivity.getNativeKey. The plain URL is left in result[0], an array slot
 * shared with the caller, and onPostExecute passes it with the channel name to playInMxPlayer.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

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

public class ChannelUrlDecryptTask extends AsyncTask {
    public final PrivateActivity activity;
    public final String          channelCode;
    /**
     * One-element holder: the caller's array sees the final URL once the task has run.
     */
    public final String[]        result;
    public final String          name;

    public ChannelUrlDecryptTask(PrivateActivity activity, String channelCode, String[] result, String name) {
        this.activity    = activity;
        this.channelCode = channelCode;
        this.result      = result;
        this.name        = name;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient xmlHelper = new ApiClient();
        String dataFetch = xmlHelper.fetch(activity.getResources().getString(R.string.api_url) + "tv/ch/play_v3/?q=auto&c=" + channelCode + "&user_loggedsession=" + PrivateActivity.session);

        Log.e("XML", dataFetch);
        Document document = null;

        try {
            document = xmlHelper.parseXml(dataFetch);
        } catch(DOMException exception) {
        }

        if(document != null) {
            NodeList nodeList = document.getElementsByTagName("channel");
            int i;
            Element element;
            // Each channel element overwrites result[0], so when there are several elements only
            // the last one's URL is played.
            for(i = 0; i < nodeList.getLength(); ++i) {
            	element = (Element) nodeList.item(i);
                // result[0] holds the Base64 text only briefly; the decrypted URL replaces it at
                // the end of this pass.
                result[0] = xmlHelper.getElementText(element, "crypt_url");
                byte[] decoded           = Base64.decode(result[0], Base64.DEFAULT);
                String nativeKey         = PrivateActivity.getNativeKey();
                // The key bytes are the UTF-8 encoding of the string returned by getNativeKey.
                SecretKeySpec keySpec    = new SecretKeySpec(nativeKey.getBytes(StandardCharsets.UTF_8), "AES");
                // The first 8 bytes are the IV, the rest is the encrypted URL
                byte[] iv                = Arrays.copyOfRange(decoded, 0, 8);
                // Blowfish works on 8-byte blocks, which is why the IV takes exactly 8 bytes. For
                // example, a 40-byte decoded value gives an 8-byte IV and 32 bytes of cipher text.
                byte[] cipherText        = Arrays.copyOfRange(decoded, 8, decoded.length);
                IvParameterSpec spec     = new IvParameterSpec(iv);
                Cipher      cipher       = null;

                try {
                    cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                } catch(NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch(NoSuchPaddingException e) {
                    e.printStackTrace();
                }

                try {
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, spec);
                } catch(InvalidKeyException | InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }

                // Starting from an empty array means a padding or block-size failure in doFinal
                // leaves result[0] as an empty string instead of the Base64 text.
                byte[] decrypted = new byte[0];

                try {
                    decrypted = cipher.doFinal(cipherText);
                } catch(BadPaddingException e) {
                    e.printStackTrace();
                } catch(IllegalBlockSizeException e) {
                    e.printStackTrace();
                }

                // new String without a charset uses the platform default, which is UTF-8 on
                // Android.
                result[0] = new String(decrypted);
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Object p0) {
        super.onPostExecute(p0);
        // This runs on the UI thread after doInBackground, so result[0] already holds the
        // decrypted URL.
        Log.d("url", result[0]);
        activity.playInMxPlayer(result[0], name, 0);
    }

}
