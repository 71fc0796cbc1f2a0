/*
 * One-shot download of a driver's picture. doInBackground makes the request off the UI thread, and
 * onPostExecute hands the result to the listener. An AsyncTask runs only once, so each download
 * needs a new instance.
 */
package it.mahd.taxidriver.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import it.mahd.taxidriver.app.DDApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches a driver's avatar: execute(url, driverId) GETs url?driverId=... with the token header
 * and hands the picture, or null, to the listener on the UI thread.
 */
public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
    private final Context context;
    private final DownloadImageListener listener;

    public DownLoadImage(Context context, DownloadImageListener listener) {
        // The application context is kept so the task holds no Activity, and because the token is
        // read by casting it to DDApplication.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            // driverId is URL-encoded, and the base URL must have no query string of its own,
            // since ?driverId is appended to it directly.
            HttpURLConnection con = (HttpURLConnection) new URL(params[0] + "?driverId=" + URLEncoder.encode(params[1], "UTF-8")).openConnection();
            con.setRequestProperty("token", ((DDApplication) context).Token.getValue());
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = con.getInputStream();
            // decodeStream returns null for data that is not an image, and that null reaches the
            // listener like any other failure.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        listener.onDownloadImageCompleted(bitmap);
    }

    public interface DownloadImageListener {
        void onDownloadImageCompleted(Bitmap bitmap);
    }
}
