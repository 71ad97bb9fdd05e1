/*
 * Requests play data for one movie at a chosen resolution. For each movie element it reads the
 * encrypted URL and the last position, Base64-decodes the URL and decrypts it. On the UI thread it
 * passes the plain URL, the title and the start position to the home activity's player method.
 * Results travel from doInBackground to onPostExecute through index 0 of the caller's arrays, so
 * when several movie elements arrive the last one wins. If there are none, the arrays keep
 * whatever the caller put in them.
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

public class DecryptPlayUrlTask extends AsyncTask {
    public final HomeActivity activity;
    public final String vodId;
    public final String quality;
    /**
     * The three array fields act as out-slots shared with the caller. Only index 0 is used, so
     * each array needs a length of at least 1.
     */
    public final String[] cryptUrls;
    public final String[] lastPositions;
    public final String[] playUrls;
    public final String title;

    public DecryptPlayUrlTask(final HomeActivity context,
                              final String vid,
                              final String res,
                              final String[] crypt,
                              final String[] last,
                              final String[] urls,
                              final String title) {

        super(); // Call super() before accessing any variables

        activity = context;
        vodId = vid;
        quality = res;
        cryptUrls = crypt;
        lastPositions = last;
        playUrls = urls;
        this.title = title;
    }

    @Override
    public Object doInBackground(final Object[] params) {

        int i;

        final ApiClient xmlfunctions = new ApiClient();

        // The request always asks for vod_type movie with automatic sound. It carries the session
        // token, the content id and the requested resolution as query values.
        final String playXmlUrl = activity.getResources().getString(R.string.api_url)
                                + "vod/play/?user_loggedsession="
                                + HomeActivity.sessionToken + "&vod_type=movie&vod_content_id="
                                + vodId + "&vod_sound=auto&res=" + quality;
        final String xmldata = xmlfunctions.fetch(playXmlUrl);
        Log.d("xmlurl", playXmlUrl);
        Log.d("XML", xmldata);

        Document doc = null;
        try {
            doc = xmlfunctions.parseXml(xmldata);
        }
        catch (final DOMException e) {}
        if (doc != null) {
            final NodeList nl = doc.getElementsByTagName("movie");

            for (i = 0; i < nl.getLength(); i++) {
                final Element e = (Element)nl.item(i);
                cryptUrls[0] = xmlfunctions.getElementText(e, "crypt_url");
                lastPositions[0] = xmlfunctions.getElementText(e, "lastpos");
                // Unescapes the ampersand and strips CDATA markers, so only the Base64 payload is
                // left for decoding.
                cryptUrls[0] = cryptUrls[0].replace("&amp;", "&");
                cryptUrls[0] = cryptUrls[0].replace("<![CDATA[", "");
                cryptUrls[0] = cryptUrls[0].replace("]]>", "");
                Log.d("crypturl", cryptUrls[0]);

                final byte[] decodedInput =
                    Base64.decode(cryptUrls[0],
                                  Base64.DEFAULT);

                final String nativeKey = HomeActivity.getNativeKey();
                // The key bytes are the UTF-8 encoding of the string returned by
                // HomeActivity.getNativeKey().
                final SecretKeySpec secretKey =
                    new SecretKeySpec(nativeKey.getBytes(StandardCharsets.UTF_8), "AES");
                // The first 8 bytes serve as the IV, which matches Blowfish's 8-byte block, and
                // the rest is the ciphertext. For example, a 40-byte decoded input gives iv from
                // bytes 0 to 7 and cipherText from bytes 8 to 39: 32 bytes, or four blocks.
                final byte[] iv = Arrays.copyOfRange(decodedInput, 0, 8);
                final byte[] cipherText =
                    Arrays.copyOfRange(decodedInput, 8, decodedInput.length);
                final IvParameterSpec ivParam = new IvParameterSpec(iv);

                Cipher decrypter = null;
                try {
                    // CBC with PKCS5 padding expects cipherText to be a whole number of 8-byte
                    // blocks. doFinal removes the padding from the last block.
                    decrypter = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                }
                catch (final NoSuchAlgorithmException ex) {
                    ex.printStackTrace();
                }
                catch (final NoSuchPaddingException ex) {
                    ex.printStackTrace();
                }

                try {
                    decrypter.init(Cipher.DECRYPT_MODE, secretKey, ivParam);
                }
                catch (final InvalidKeyException ex) {
                    ex.printStackTrace();
                }
                catch (final InvalidAlgorithmParameterException ex) {
                    ex.printStackTrace();
                }

                // Starting from an empty array means that if doFinal throws a padding or
                // block-size exception, playUrls[0] becomes an empty string.
                byte[] result = new byte[0];
                try {
                    result = decrypter.doFinal(cipherText);
                }
                catch (final BadPaddingException ex) {
                    ex.printStackTrace();
                }
                catch (final IllegalBlockSizeException ex) {
                    ex.printStackTrace();
                }

                // Converts using the platform default charset, which is UTF-8 on Android.
                playUrls[0] = new String(result);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(final Object result) {
        super.onPostExecute(result);

        final String url = playUrls[0];
        // A missing or empty last position starts playback at 0. Otherwise the text is parsed as
        // an int, so "125000" becomes 125000.
        final int lastPos = lastPositions[0] == null || lastPositions[0].isEmpty() ? 0 : Integer.valueOf(lastPositions[0]);
        activity.playInMxPlayer(url, title, lastPos);
    }
}
