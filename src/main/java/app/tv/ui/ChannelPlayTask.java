/*
 * Runs on a background thread to fetch the play XML for one channel, then decrypts the stream
 * address inside it and hands that address to an external video player activity. The caller's urls
 * array is the shared state: doInBackground writes the result into urls[0], and onPostExecute
 * reads it back on the UI thread. AsyncTask always runs onPostExecute after doInBackground
 * finishes, so the read sees the decrypted value. If the response has no channel element, urls[0]
 * keeps whatever the caller put there. If there are several channel elements, the last one wins.
 */
package app.tv.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.SportChannelsActivity;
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

/**
 * Fetches and decrypts the stream URL of a channel, then plays it in MX Player
 */
public class ChannelPlayTask extends AsyncTask {

    /**
     * The calling screen; it supplies the resources used to build the request URL and the context
     * used to check packages and start activities.
     */
    public final SportChannelsActivity activity;
    /**
     * A single-slot holder for the result. Index 0 first receives the Base64 ciphertext, then the
     * decrypted address, and the caller sees that final value.
     */
    public final String[] urls;
    public final String title;
    public final String channelId;

    public ChannelPlayTask(final SportChannelsActivity context, final String channelId, final String[] urls, final String title) {
        this.activity = context;
        this.channelId = channelId;
        this.urls = urls;
        this.title = title;
    }

    /**
     * Load the data in background
     * (In this case, it is the xml data)
     */
    @Override
    public Object doInBackground(final Object[] params) {

        ApiClient api = new ApiClient();
        // The channel id and the static session value are appended as they are, without URL
        // encoding.
        String playURL = activity.getResources().getString(R.string.api_url) +  "tv/ch/play_v3/?q=auto&c=" + channelId + "&user_loggedsession=" + SportChannelsActivity.session;
        String xml = api.fetch(playURL);

        Log.e( "XML", xml);
        Document doc = null;
        try {
            doc = api.parseXml(xml);
        } catch (DOMException ignored) {

        }
        if (doc != null) {
            NodeList channels = doc.getElementsByTagName("channel");

            // looping through all channel nodes <channel>
            for (int i = 0; i < channels.getLength(); i++) {
                Element p = (Element) channels.item(i);
                // For a moment this slot holds the encoded ciphertext; the plaintext written at
                // the end of the loop body overwrites it.
                urls[0] = api.getElementText(p, "crypt_url");
                byte[] encryptedBase64 = Base64.decode(urls[0], Base64.DEFAULT);

                // The key text comes from SportChannelsActivity.getNativeKey(). Its UTF-8 bytes
                // become the key material, so the key length in bytes equals the encoded length of
                // that string.
                String finalKey = SportChannelsActivity.getNativeKey();

                SecretKeySpec skeySpec = new SecretKeySpec(finalKey.getBytes(StandardCharsets.UTF_8), "AES");

                // The first 8 bytes are the IV, the rest is the ciphertext
                byte[] encrypted_iv = Arrays.copyOfRange(encryptedBase64, 0, 8);
                // The Blowfish block size is 8 bytes, so the IV is one block long. For example, 40
                // decoded bytes split into an 8-byte IV and 32 bytes of ciphertext, which is four
                // blocks.
                byte[] encrypted_final = Arrays.copyOfRange(encryptedBase64, 8, encryptedBase64.length);
                IvParameterSpec ivspec = new IvParameterSpec(encrypted_iv);

                Cipher cipher = null;
                try {
                    // CBC mode with PKCS5 padding. doFinal removes the padding, so the decrypted
                    // array holds only the plaintext bytes.
                    cipher = Cipher.getInstance("BLOWFISH/CBC/PKCS5Padding");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                }

                try {
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);
                } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }

                // Starting from an empty array means a failed doFinal leaves urls[0] as an empty
                // string rather than the ciphertext.
                byte[] decrypted = new byte[0];
                try {
                    decrypted = cipher.doFinal(encrypted_final);
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }
                // The decoded bytes are turned into text with the platform default charset.
                urls[0] = new String(decrypted);
            }
        }
        return null;
    }

    /**
     * Display the data based on what is loaded on the
     * doInBackground() function
     */
    @Override
    public void onPostExecute(final Object result) {
        super.onPostExecute(result);

        // Runs on the UI thread, after doInBackground has filled urls[0].
        Log.d("url", urls[0]);

        boolean isPro = false;
        PackageManager proPackage = activity.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the pro player package is absent,
            // which leaves isPro false.
            proPackage.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            isPro = true;
        } catch(PackageManager.NameNotFoundException ignored) {

        }

        if(!isPro) {
            boolean isAd = false;
            PackageManager adPackage = activity.getPackageManager();

            try {
                adPackage.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
                isAd = true;
            } catch(PackageManager.NameNotFoundException ignored) {

            }

            // Neither player package is installed. The user gets a toast, a market: URI opens the
            // store listing for the ad-supported package, and nothing is played.
            if(!isAd) {
                Toast.makeText(activity.getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                return;
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(urls[0]), "*/mkv");

        // The pro package check runs a second time to decide which explicit component to target.
        isPro = false;
        proPackage = activity.getPackageManager();
        try {
            proPackage.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            isPro = true;
        } catch(PackageManager.NameNotFoundException ignored) {

        }

        // The pro component's activity class lives under a different Java package than the pro
        // application id, so the two branches differ in more than the package name.
        if(!isPro) {
            intent.setPackage("com.mxtech.videoplayer.ad");
            intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        } else {
            intent.setPackage("com.mxtech.videoplayer.pro");
            intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        }
        // The extras tell the player that the URI is sensitive, give it a title, make it start
        // from position 0, and ask it to return a result. Request code 0 routes that result to the
        // activity's onActivityResult.
        intent.putExtra("secure_uri", true);
        intent.putExtra("title", title);
        intent.putExtra("position", 0);
        intent.putExtra("return_result", true);
        activity.startActivityForResult(intent , 0);
    }
}
