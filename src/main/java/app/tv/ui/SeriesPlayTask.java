/*
 * Requests playback data for one series episode and hands the stream to an external video player.
 * In the background, the vod/play URL is built from the static session id and the content id. The
 * reply fills the caller's one-slot arrays: has_package from "user" elements, and crypt_url and
 * lastpos from "movie" elements, with crypt_url decrypted in place. On the UI thread, has_package
 * "0" closes the screen with a toast. If neither player package is installed, the store listing
 * opens instead. Otherwise the paid player package is preferred, and the stream starts for a
 * result with the title and resume position.
 */
package app.tv.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.melvizo.tvapp.SerieEpisodes;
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

public class SeriesPlayTask extends AsyncTask<Object, Object, Object> {

    public final SerieEpisodes episodes;
    public final String contentId;
    /**
     * hasPackage, cryptUrl and lastPos are one-slot arrays shared with the caller: written in
     * doInBackground, read in onPostExecute.
     */
    public final String[] hasPackage;
    public final String[] cryptUrl;
    public final String[] lastPos;
    public final String title;

    @Override
    public void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        String url = cryptUrl[0];
        // lastPos[0] must hold a decimal integer; null or any other text makes Integer.valueOf
        // throw NumberFormatException before anything is shown.
        int lastPosition = Integer.valueOf(lastPos[0]);
        // hasPackage[0] must be non-null here. "0" ends the flow with a toast and closes the
        // screen, and any other value goes on to playback.
        if (hasPackage[0].equals("0")) {
            Toast.makeText(episodes.getApplicationContext(), "You do not have a package for this content", Toast.LENGTH_SHORT).show();
            episodes.finish();
            return;
        }
        String videoTitle = title;

        boolean hasProPlayer = true;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is how presence is tested; flag 1 is PackageManager.GET_ACTIVITIES.
            episodes.getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro", 1);
        } catch (PackageManager.NameNotFoundException e) {
            hasProPlayer = false;
        }

        if (!hasProPlayer) {

            boolean hasFreePlayer = true;
            try {
                episodes.getPackageManager().getPackageInfo("com.mxtech.videoplayer.ad", 1);
            } catch (PackageManager.NameNotFoundException e) {
                hasFreePlayer = false;
            }

            // With neither package present, the store listing for the free package is opened and
            // the method returns without starting playback.
            if (!hasFreePlayer) {
                Context applicationContext = episodes.getApplicationContext();

                Toast.makeText(applicationContext, "Please install MX Player", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                episodes.startActivity(intent);
                return;
            }
        }
        Intent intent = new Intent("android.intent.action.VIEW");

        Uri parse = Uri.parse(url);
        intent.setDataAndType(parse, "*/mkv");


        // Installation is checked again to choose the explicit component; by this point at least
        // one of the two packages is installed.
        boolean useProPlayer = true;
        try {
            episodes.getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro", 1);
        } catch (PackageManager.NameNotFoundException e) {
            useProPlayer = false;
        }


        if (!useProPlayer) {
            intent.setPackage("com.mxtech.videoplayer.ad");
            // setClassName targets the player's activity directly, so the intent skips any app
            // chooser.
            intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        } else {
            intent.setPackage("com.mxtech.videoplayer.pro");
            intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        }
        intent.putExtra("secure_uri", true);
        intent.putExtra("title", videoTitle);
        int position = lastPosition;
        intent.putExtra("position", position);
        intent.putExtra("return_result", true);
        // Request code 0 returns the player's result to SerieEpisodes through its
        // onActivityResult.
        episodes.startActivityForResult(intent, 0);
    }

    public SeriesPlayTask(SerieEpisodes episodes, String contentId, String[] hasPackage, String[] cryptUrl, String[] lastPos, String title) {
        super();
        this.episodes = episodes;
        this.contentId = contentId;
        this.hasPackage = hasPackage;
        this.cryptUrl = cryptUrl;
        this.lastPos = lastPos;
        this.title = title;
    }

    @Override
    public Object doInBackground(Object[] unused) {
        ApiClient client = new ApiClient();
        String url = "";
        url += episodes.getResources().getString(R.string.api_url);
        // The result looks like api_url + "vod/play/?user_loggedsession=" + session id +
        // "&vod_type=series&vod_content_id=" + contentId.
        url += "vod/play/?user_loggedsession=" + SerieEpisodes.sessionId + "&vod_type=series&vod_content_id=" + contentId;

        String xml = client.fetch(url);
        Document doc = null;
        Log.e("XML", xml);

        try {
            doc = client.parseXml(xml);
        } catch (DOMException e) {
            // ignore
        }

        if (doc != null) {

            NodeList users = doc.getElementsByTagName("user");

            // The last "user" element wins; with none, hasPackage[0] keeps its earlier value.
            for (int i = 0; i < users.getLength(); i++) {

                Element event = (Element) users.item(i);

                hasPackage[0] = client.getElementText(event, "has_package");

            }

        }

        if (doc != null) {

            NodeList movies = doc.getElementsByTagName("movie");

            // Each "movie" element overwrites all three slots' movie fields, so only the last
            // movie's URL and position survive.
            for (int i = 0; i < movies.getLength(); i++) {

                Element event = (Element) movies.item(i);
                cryptUrl[0] = client.getElementText(event, "crypt_url");
                lastPos[0] = client.getElementText(event, "lastpos");

                byte[] decodedPlaylist = Base64.decode(cryptUrl[0], Base64.DEFAULT);


                // The UTF-8 bytes of this key string become the raw key material for the cipher.
                String value = SerieEpisodes.getNativeKey();

                SecretKeySpec blowFishkey = new SecretKeySpec(value.getBytes(StandardCharsets.UTF_8), "AES");
                // the first 8 bytes carry the IV, the rest is the ciphertext
                byte[] iv = Arrays.copyOfRange(decodedPlaylist, 0, 8);
                // For 40 decoded bytes, bytes 0 to 7 form the IV and bytes 8 to 39 the 32-byte
                // ciphertext, a multiple of the 8-byte Blowfish block that CBC with PKCS5 padding
                // expects. A decoded value shorter than 8 bytes makes this call throw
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

                // Starting from an empty array means a failed doFinal leaves an empty string in
                // cryptUrl[0] rather than the encoded text.
                byte[] decrypted = new byte[0];

                try {
                    decrypted = cipher.doFinal(ciphertext);
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }

                // new String uses the platform default charset, UTF-8 on Android.
                String playList = new String(decrypted);

                cryptUrl[0] = playList;

            }

        }
        return null;
    }
}
