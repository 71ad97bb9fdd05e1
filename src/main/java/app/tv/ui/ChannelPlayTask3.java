/*
 * Resolves a channel's playable stream address and opens it in an external video player.
 * doInBackground asks the play_v3 endpoint for the channel, Base64-decodes each channel element's
 * crypt_url and decrypts it with Blowfish in CBC mode using the key from TvActivity.getNativeKey.
 * The result is left in urls[0], a one-slot array owned by the caller that carries the result from
 * the worker thread to the UI thread; doInBackground itself returns null. onPostExecute checks
 * which of two player packages is installed and sends the user to the store page when neither is.
 * Otherwise it starts the chosen player for a result.
 */
package app.tv.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.TvActivity;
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

public class ChannelPlayTask3 extends AsyncTask<Object, Void, Object> {
    public final TvActivity activity;
    public final String channelId;
    public final String[] urls;
    public final String title;

    public ChannelPlayTask3(TvActivity activity, String channelId, String[] urls, String title) {
        this.activity = activity;
        this.channelId = channelId;
        this.urls = urls;
        this.title = title;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient apiClient = new ApiClient();
        String xml = apiClient.fetch(activity.getResources().getString(R.string.api_url)+"tv/ch/play_v3/?q=auto&c="+ channelId +"&user_loggedsession="+ TvActivity.session);

        Log.e("XML",xml);

        // แปลง XML string เป็น Document
        Document doc = null;
        try {
            doc = apiClient.parseXml(xml);
        } catch (DOMException e) {
        }

        if (doc != null) {
            NodeList channels = doc.getElementsByTagName("channel");
            // Each channel element overwrites urls[0], so with several elements only the last
            // decrypted address survives. With none, urls[0] keeps whatever the caller put there.
            for (int i = 0; i < channels.getLength(); i++) {
                Element channel = (Element)channels.item(i);
                // ดึงข้อมูลจาก node ต่างๆ
                urls[0] = apiClient.getElementText(channel, "crypt_url");

                // ถอดรหัสข้อมูล
                byte[] plainData = Base64.decode(urls[0], Base64.DEFAULT);

                final String mykey = TvActivity.getNativeKey();
                SecretKeySpec key = new SecretKeySpec(mykey.getBytes(StandardCharsets.UTF_8), "AES");

                // Blowfish works on 8-byte blocks, so the decoded data carries an 8-byte IV in
                // front. For example, a 24-byte payload splits into bytes 0 to 7 as the IV and
                // bytes 8 to 23 as two cipher blocks.
                byte[] iv = Arrays.copyOfRange(plainData, 0, 8); // ดึง IV
                byte[] cipherText = Arrays.copyOfRange(plainData, 8, plainData.length); // ดึงข้อมูลที่เข้ารหัสจริงๆ

                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                Cipher cipher = null;

                // Each crypto step prints and swallows its checked exceptions, so the following
                // steps still run after an earlier one has failed.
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

                // Because this starts as an empty array, a padding or block-size failure in
                // doFinal turns urls[0] into an empty string instead of leaving the Base64 text
                // there.
                byte[] decryptedText = new byte[0];
                try {
                    decryptedText = cipher.doFinal(cipherText);
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }

                // The decrypted bytes are turned into text with the platform default charset.
                urls[0] = new String(decryptedText);

            }

        }

        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        Log.d("url",urls[0]);
        String url = urls[0];

        PackageManager packageManager = activity.getPackageManager();
        // The pro package is preferred. The free package is looked up only when the pro one is
        // missing.
        boolean isMxPlayerProInstalled = false;
        try {
            packageManager.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            isMxPlayerProInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            // MX Player Pro is not installed
        }

        if (!isMxPlayerProInstalled) {
            // If MX Player Pro is not installed, check if MX Player is installed
            PackageManager packageManager2 = activity.getPackageManager();
            boolean isMxPlayerInstalled = false;
            try {
                packageManager2.getPackageInfo("com.mxtech.videoplayer.ad", PackageManager.GET_ACTIVITIES);
                isMxPlayerInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                // MX Player is not installed
            }

            // With neither package present the user gets a toast and the store page for the free
            // package, and no playback intent is sent.
            if (!isMxPlayerInstalled) {
                Toast.makeText(activity.getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();

                // Redirect the user to the MX Player Play Store page
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.mxtech.videoplayer.ad")));

                return; // Exit the method if MX Player is not installed
            }

        }


        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri vidUri = Uri.parse(url);
        intent.setDataAndType(vidUri, "*/mkv");

        // If MX Player Pro is installed, set it as the default player
        // Otherwise, use MX Player

        PackageManager packageManager2 = activity.getPackageManager();
        // The pro package is looked up again here. This check decides which explicit component
        // receives the intent, and the two packages use different ActivityScreen class paths.
        boolean isMxPlayerPro = false;
        try {
            packageManager2.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES);
            isMxPlayerPro = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if(!isMxPlayerPro){
            intent.setPackage("com.mxtech.videoplayer.ad");
            intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        } else {
            intent.setPackage("com.mxtech.videoplayer.pro");
            intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        }


        // The stream address goes in as the intent data, with the title and a fixed start position
        // of 0 as extras.
        intent.putExtra("secure_uri", true);
        intent.putExtra("title", title);

        int position = 0;
        intent.putExtra("position", position);
        intent.putExtra("return_result", true);

        // Request code 0 routes the player's reply to the activity's onActivityResult with
        // requestCode 0.
        activity.startActivityForResult(intent, 0);
    }
}
