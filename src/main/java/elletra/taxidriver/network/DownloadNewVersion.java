/*
 * Works in two steps. The background step streams the file into app storage and returns it, or
 * returns null after logging. The main-thread step builds a URI the installer can read and starts
 * it with ACTION_VIEW.
 */
package elletra.taxidriver.network;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import elletra.taxidriver.main.VarApplication;

/**
 * Downloads the new version from VarApplication.NEED_UPDATE_URL to files/update/update.apk and
 * hands it to the package installer. update_now is cleared when done, so the button works again.
 */
public class DownloadNewVersion extends AsyncTask<Void, Void, File> {

    @Override
    protected File doInBackground(Void... params) {
        try {
            File dir = new File(VarApplication.context.getFilesDir(), "update");
            dir.mkdirs();
            File apk = new File(dir, "update.apk");
            InputStream in = new URL(VarApplication.NEED_UPDATE_URL).openStream();
            // FileOutputStream truncates, so each run overwrites the previous update.apk.
            FileOutputStream out = new FileOutputStream(apk);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            out.close();
            in.close();
            return apk;
        } catch (Exception e) {
            VarApplication.log("DownloadNewVersion " + VarApplication.NEED_UPDATE_URL + ": " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File apk) {
        // Reset before the install attempt, so it is cleared on success and failure alike.
        VarApplication.update_now = false;
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7 on, the installer gets a content URI from the FileProvider
                // registered under the package name plus ".provider".
                uri = FileProvider.getUriForFile(VarApplication.context, VarApplication.context.getPackageName() + ".provider", apk);
            } else {
                // On older versions, the installer reads the file directly, so it is made
                // world-readable.
                apk.setReadable(true, false);
                uri = Uri.fromFile(apk);
            }
            // NEW_TASK is needed to start an activity from an application context, and the grant
            // lets the installer read the content URI.
            VarApplication.context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (Exception e) {
            // A null apk from a failed download also throws above, so the user sees the toast.
            VarApplication.log("DownloadNewVersion install: " + e);
            VarApplication.toast_long("Не удалось загрузить обновление");
        }
    }
}
