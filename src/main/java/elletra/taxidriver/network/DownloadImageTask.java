package elletra.taxidriver.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given URL and shows it in the view. With save, the downloaded bytes
 * are also written to path, where the chat adapters look for them next time.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private final ImageView view;
    private final boolean save;
    private final String path;

    public DownloadImageTask(ImageView view, boolean save, String path) {
        this.view = view;
        this.save = save;
        this.path = path;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            InputStream in = new URL(urls[0]).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            byte[] data = out.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null && save) {
                FileOutputStream fos = new FileOutputStream(path);
                fos.write(data);
                fos.close();
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) view.setImageBitmap(bitmap);
    }
}
