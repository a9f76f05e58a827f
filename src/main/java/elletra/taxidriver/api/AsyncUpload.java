/*
 * Builds a multipart/form-data POST by hand over HTTPS to the host from settings and streams the
 * file into it on the AsyncTask's background thread. It signs the request with the same md5 scheme
 * NetworkDCC uses. The URL carries client_key, method, random and sig as path segments. The body
 * has three parts in a fixed order: title, description, uploaded_file. Any failure, including an
 * HTTP error status that makes getInputStream throw, ends in one log line.
 */
package elletra.taxidriver.api;

import android.os.AsyncTask;

import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

/**
 * Uploads a debug log file with the signed "upload" method (multipart, as ActivityProfile sends
 * photos): title is the file name, description "debug/{driver_id}/". The reply is only logged.
 */
public class AsyncUpload extends AsyncTask<Void, Void, Void> {
    /**
     * The file must exist and be readable when the task runs; otherwise FileInputStream throws and
     * only the error is logged.
     */
    private final File file;

    public AsyncUpload(File file) {
        this.file = file;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String boundary = "*****", lineEnd = "\r\n";
        // The nonce is in 0..2147483646 and goes into both the URL and the signed text, so each
        // upload gets a fresh sig.
        String random = String.valueOf(new SecureRandom().nextInt(Integer.MAX_VALUE));
        String client_key = VarApplication.ds_main_settings.getConf("client_key", "");
        // The pairs are joined with no separators and the key setting is appended. For client_key
        // "abc" and random "42", the hashed text starts "client_key=abcmethod=uploadrandom=42".
        String sig = Utils.md5("client_key=" + client_key + "method=upload" + "random=" + random + VarApplication.ds_main_settings.getConf("key", ""));
        try {
            FileInputStream in = new FileInputStream(file);
            HttpURLConnection connection = (HttpURLConnection) new URL("https://" + VarApplication.ds_main_settings.getConf("host", "")
                    + "/api/client_key/" + client_key + "/method/upload/random/" + random + "/sig/" + sig).openConnection();
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            DataOutputStream request = new DataOutputStream(connection.getOutputStream());
            // Each part opens with "--*****" and CRLF, and a blank line separates the part headers
            // from the value.
            request.writeBytes("--" + boundary + lineEnd + "Content-Disposition: form-data; name=\"title\"" + lineEnd + lineEnd + file.getName() + lineEnd);
            request.writeBytes("--" + boundary + lineEnd + "Content-Disposition: form-data; name=\"description\"" + lineEnd + lineEnd
                    + "debug/" + VarApplication.ds_main_settings.getConf("driver_id", "0") + "/" + lineEnd);
            request.writeBytes("--" + boundary + lineEnd + "Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + file.getName() + "\"" + lineEnd + lineEnd);
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) request.write(buf, 0, n);
            in.close();
            request.writeBytes(lineEnd + "--" + boundary + "--" + lineEnd);
            request.flush();
            InputStream response = connection.getInputStream();
            StringBuilder b = new StringBuilder();
            // Each response byte becomes one char, so non-ASCII bytes show as Latin-1 characters
            // in the log.
            for (int ch; (ch = response.read()) != -1; ) b.append((char) ch);
            VarApplication.log("AsyncUpload " + connection.getResponseCode() + ": " + b);
            request.close();
        } catch (Exception e) {
            VarApplication.log("AsyncUpload error: " + e);
        }
        return null;
    }
}
