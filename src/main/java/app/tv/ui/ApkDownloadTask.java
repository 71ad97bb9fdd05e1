/*
 * Downloads an update package over HTTP to app.apk in the download folder of external storage,
 * then hands it to the system installer. doInBackground streams the response in 1024-byte reads,
 * updates the progress dialog as it goes, and returns the File on success or null after an
 * IOException. onPostExecute branches on that result: null only dismisses the dialog, while a file
 * starts an ACTION_VIEW intent with the package-archive MIME type and finishes the settings
 * activity. Both methods build the same path on their own, so the folder and file name must be
 * kept in step.
 */
package app.tv.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.melvizo.tvapp.OtherSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadTask extends AsyncTask {
    public final OtherSetting   activity;
    public final String         url;
    public final ProgressDialog progressDialog;

    public ApkDownloadTask(OtherSetting activity, String url, ProgressDialog progressDialog) {
        this.activity       = activity;
        this.url            = url;
        this.progressDialog = progressDialog;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            String loc = Environment.getExternalStorageDirectory() + "/download/";
            File downloadDir = new File(loc);
            // The mkdirs result is not checked; if the folder cannot be made, the FileOutputStream
            // below throws a FileNotFoundException and the catch path runs.
            downloadDir.mkdirs();
            File file = new File(downloadDir, "app.apk");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            InputStream inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];

            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                // Progress is counted in whole megabytes of what is already on disk before this
                // write. For example, 5,242,880 bytes gives 5,242,880 / 1024 / 1024 = 5, so the
                // dialog's maximum is only meaningful in megabytes.
                long size = file.length() / 1024 / 1024;
                progressDialog.setProgress((int) size);
                fileOutputStream.write(buffer, 0, bytesRead);
            }
            fileOutputStream.close();
            inputStream.close();
            // onPostExecute only checks this File for null; it rebuilds the installer path itself.
            return file;
        } catch (IOException ex) {
            ex.printStackTrace();
            // A toast has to be shown on the UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), "Update error!", Toast.LENGTH_LONG).show();
                }
            });
        }

        return null;
    }

    @Override
    public void onPostExecute(Object p1) {
        super.onPostExecute(p1);
        // the download failed (the error toast is shown): no installer on a missing or partial file
        if (p1 == null) {
            progressDialog.dismiss();
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        String loc = Environment.getExternalStorageDirectory() + "/download/";
        intent.setDataAndType(Uri.fromFile(new File(loc + "app.apk")), "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task, and finish then closes this settings
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
