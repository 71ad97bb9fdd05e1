/*
 * Downloads an APK from the given URL into a download folder on external storage on a worker
 * thread. Back on the UI thread it starts the package installer for the file only when the file's
 * package name and signatures match the running app; otherwise it deletes the file and shows an
 * error toast. A failed download returns null, so that path shows a toast and skips the install
 * step. In every case the settings activity is finished at the end.
 */
package app.tv.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.melvizo.tvapp.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class ApkDownloadTask2 extends AsyncTask {
    public final SettingsActivity activity;
    public final String url;
    /**
     * Progress is set in whole megabytes, not a percentage, so the dialog's maximum must use the
     * same unit to read correctly.
     */
    public final ProgressDialog progressDialog;

    public ApkDownloadTask2(SettingsActivity activity, String url, ProgressDialog progressDialog) {
        this.activity = activity;
        this.url = url;
        this.progressDialog = progressDialog;
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            URL downloadUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.connect();
            // The file is always named app.apk, so each download overwrites the previous one; if
            // the folder can't be created, the FileOutputStream below throws and the catch handles
            // it.
            String internalDir = Environment.getExternalStorageDirectory() + "/download/";
            File directory = new File(internalDir);
            directory.mkdirs();
            File apkFile = new File(directory, "app.apk");
            FileOutputStream fileOutputStream = new FileOutputStream(apkFile);
            InputStream inputStream = connection.getInputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                // This measures the bytes already on disk before this chunk is written, and the
                // integer division truncates: 3,145,728 bytes gives 3, and anything under
                // 1,048,576 gives 0.
                long downloadedMB = apkFile.length() / 1024 / 1024;
                progressDialog.setProgress((int) downloadedMB);
                fileOutputStream.write(buffer, 0, bytesRead);
            }
            fileOutputStream.close();
            inputStream.close();
            // A File result is the success signal that onPostExecute checks with instanceof.
            return apkFile;
        } catch (IOException e) {
            e.printStackTrace();
            // doInBackground runs off the UI thread, so the toast is posted with runOnUiThread;
            // the null return makes onPostExecute skip installing.
            activity.runOnUiThread(() -> Toast.makeText(activity.getApplicationContext(), "Update error!", Toast.LENGTH_LONG).show());
            return null;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A null result from a failed download fails this test, so only finish() runs.
        if (result instanceof File) {
            File apkFile = (File) result;
            if (isSignedLikeThisApp(apkFile)) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else {
                apkFile.delete();
                Toast.makeText(activity.getApplicationContext(), "Update error!", Toast.LENGTH_LONG).show();
            }
        }
        // This runs after the installer was started, after a rejected file was deleted, and after
        // a failed download.
        activity.finish();
    }

    /**
     * Returns true only if the archive parses, has at least one signature, declares this app's
     * package name, and its signature array equals the installed one element by element in the
     * same order; a missing installed package also gives false.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0 || !activity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
