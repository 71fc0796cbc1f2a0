/*
 * Fetches text from a URL with an OkHttp GET on the AsyncTask background thread and hands the
 * body, or null, to an optional callback on the UI thread. doInBackground reads the body only for
 * status 200 or 201; any other status, an IOException or an exception while reading gives null.
 * onPostExecute passes that result to the listener given to the constructor.
 */
package it.mahd.taxidriver.network;

import android.os.AsyncTask;
import android.util.Log;

import com.fenritor.network.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadText extends AsyncTask<String, Long, String> {
    private static final String LOG_TAG = "DownloadText";
    private ResultServerInterface resultServerInterface;
    /**
     * Callback for the downloaded text; it receives null whenever the download did not produce a
     * body.
     */
    public interface ResultServerInterface{
        void OnResultListener(String json);
    }


    public DownloadText( ResultServerInterface resultServerInterface) {
        this.resultServerInterface = resultServerInterface;
    }
    /**
     * With this constructor no listener is set, so onPostExecute delivers nothing and the result
     * is reachable only through AsyncTask's get().
     */
    public DownloadText() {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // A new client is built on every execution; only the first parameter is used, as the URL,
        // and any others are ignored.
        OkHttpClient client = new OkHttpClient();
        final String url = params[0];
        Log.d(LOG_TAG, url);
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = client.newCall(request);
        Response response = null;
        try {
             response = call.execute();
             // Only 200 and 201 count as success; a 204 or 404, for example, skips the body,
             // closes the response and returns null.
             if (response.code()==200 || response.code()==201)
             {
                 InputStream in = null;
                 Headers responseHeaders = response.headers();
                 for (int i = 0; i < responseHeaders.size(); i++) {
                     Log.d(LOG_TAG, responseHeaders.name(i) + ": " + responseHeaders.value(i));
                 }
                 // The finally block closes the stream both after the return and after an
                 // exception; an exception here falls through to close the response and return
                 // null.
                 try {
                     in = response.body().byteStream();
                     String json = IOUtil.readStringWithLine(in, true);
                     Log.d(LOG_TAG, "gia tri json: =" + json);
                     return json;
                 } catch (Exception e) {
                     e.printStackTrace();
                 } finally {
                     if (in != null) {
                         in.close();
                     }
                 }

             }
             response.close();
             return null;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the UI thread; the null check makes the listener optional.
        if (resultServerInterface != null) {
            resultServerInterface.OnResultListener(s);
        }
    }
}
