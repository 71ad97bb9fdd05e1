/*
 * Looks up playback data for a series item and hands it to an external video player.
 * doInBackground, off the UI thread, requests vod/play for contentCode, reads has_package from
 * user elements and crypt_url and lastpos from movie elements, and decrypts crypt_url with
 * Blowfish in CBC mode. It writes each result into slot 0 of one of the caller's one-element
 * arrays. onPostExecute then reads those arrays on the UI thread: a has_package of "0" closes the
 * details screen, and otherwise an installed player package is chosen and started at the stored
 * position.
 */
package app.tv.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.SerieDetails;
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

public class SeriesPlayTask2 extends AsyncTask {
    public final SerieDetails details;
    public final String contentCode;
    /**
     * Caller-owned one-element arrays: doInBackground fills slot 0 and onPostExecute reads it, so
     * results cross threads through them. When several user or movie elements come back, the last
     * one wins.
     */
    public final String[] hasPackage;
    public final String[] cryptUrl;
    public final String[] lastPos;
    public final String title;

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);

        Log.e("url", cryptUrl[0]);
        String url = cryptUrl[0];
        // lastPos[0] must hold a decimal integer such as "120"; Integer.valueOf throws
        // NumberFormatException for "" or any other text.
        int position = Integer.valueOf(lastPos[0]);

        // Only the exact string "0" means there is no package; any other value, including "", goes
        // on to playback.
        if (hasPackage[0].equals("0")) {
            Toast.makeText(details.getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
            details.finish();
        } else {
            SerieDetails serieDetails = details;
            PackageManager packageManager = serieDetails.getPackageManager();
            boolean hasProPlayer = false;

            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            try {
                packageManager.getPackageInfo("com.mxtech.videoplayer.pro", 1);
                hasProPlayer = true;
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            }

            // The pro package is preferred, then the ad package. If neither is installed, the user
            // gets a toast and the store page for the ad package, and playback does not start.
            if (!hasProPlayer) {
                boolean hasAdPlayer = false;
                try {
                    serieDetails.getPackageManager().getPackageInfo("com.mxtech.videoplayer.ad", 1);
                    hasAdPlayer = true;
                } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                }

                if (!hasAdPlayer) {
                    Toast.makeText(serieDetails.getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
                    serieDetails.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                    return;
                }
            }

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse(url), "*/mkv");

            // The pro package is checked again here to pick the target class, so both checks agree
            // unless an install changes in between.
            PackageManager pm = serieDetails.getPackageManager();
            boolean proInstalled = false;
            try {
                pm.getPackageInfo("com.mxtech.videoplayer.pro", 1);
                proInstalled = true;
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            }

            if (!proInstalled) {
                intent.setPackage("com.mxtech.videoplayer.ad");
                intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
            } else {
                intent.setPackage("com.mxtech.videoplayer.pro");
                intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
            }

            // startActivityForResult with request code 0 delivers the player's result back to
            // SerieDetails through onActivityResult.
            intent.putExtra("secure_uri", true);
            intent.putExtra("title", title);
            intent.putExtra("position", position);
            intent.putExtra("return_result", true);
            serieDetails.startActivityForResult(intent, 0);
        }
    }

    @Override
    public Object doInBackground(Object[] objs) {
        ApiClient apiClient = new ApiClient();
        String url = details.getResources().getString(R.string.api_url) +
                "vod/play/?user_loggedsession=" +
                SerieDetails.sessionId + "&vod_type=series&vod_content_id=" + this.contentCode;

        String response = apiClient.fetch(url);
        Log.e("xmlurl", url);
        Log.e("XML", response);

        Document doc = null;
        try {
            doc = apiClient.parseXml(response);
        } catch (DOMException ignored) {
        }

        if (doc != null) {
            NodeList userNodes = doc.getElementsByTagName("user");
            for (int i = 0; i < userNodes.getLength(); i++) {
                Element element = (Element) userNodes.item(i);
                String hasPackageVal = apiClient.getElementText(element, "has_package");
                hasPackage[0] = hasPackageVal;
            }
        }

        if (doc != null) {
            NodeList movieNodes = doc.getElementsByTagName("movie");
            for (int i = 0; i < movieNodes.getLength(); i++) {
                Element element = (Element) movieNodes.item(i);
                cryptUrl[0] = apiClient.getElementText(element, "crypt_url");
                lastPos[0] = apiClient.getElementText(element, "lastpos");

                // Example: if crypt_url decodes to 40 bytes, bytes 0 to 7 become the IV and bytes
                // 8 to 39 the 32-byte ciphertext, a multiple of Blowfish's 8-byte block.
                byte[] decoded = Base64.decode(cryptUrl[0], Base64.DEFAULT);
                String key = SerieDetails.getNativeKey();
                // The key is the UTF-8 bytes of the string returned by SerieDetails.getNativeKey.
                SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");

                // The first 8 bytes carry the IV, the rest is the ciphertext
                byte[] iv = Arrays.copyOfRange(decoded, 0, 8);
                byte[] encrypted = Arrays.copyOfRange(decoded, 8, decoded.length);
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
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
                } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }

                // If doFinal throws, decrypted stays empty and cryptUrl[0] ends up as "".
                byte[] decrypted = new byte[0];
                try {
                    decrypted = cipher.doFinal(encrypted);
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }

                // new String decodes with the platform default charset, which is UTF-8 on Android.
                cryptUrl[0] = new String(decrypted);
            }
        }
        return null;
    }

    /**
     * Arguments come in the same order as the fields, and the three arrays are kept rather than
     * copied, so the caller sees what the task writes.
     */
    public SeriesPlayTask2(SerieDetails serieDetails, String contentCode, String[] hasPackage,
                           String[] cryptUrl, String[] lastPos, String title) {
        this.details = serieDetails;
        this.contentCode = contentCode;
        this.hasPackage = hasPackage;
        this.cryptUrl = cryptUrl;
        this.lastPos = lastPos;
        this.title = title;
    }
}
