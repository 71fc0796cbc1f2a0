package it.mahd.taxidriver.network;

import android.content.Context;

import com.fenritor.network.util.HttpParamsList;
import com.fenritor.network.util.HttpUtils;
import com.fenritor.util.StreamUtil;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Blocking calls to the company's server; run them off the main thread.
 */
public class WebApiManager {

    /**
     * Posts the body's toPostContent with the given headers. Null when no connection could be
     * made.
     */
    public static ServerResult requestPostServer(Context context, String url, HttpParamsList headers, HttpParamsList body) {
        // A null connection means the request never went out, so there is no status to report.
        HttpURLConnection conn = HttpUtils.createHttpPOSTUrlConnection(url, headers, body);
        if (conn == null) {
            return null;
        }
        try {
            return parseServerResult(conn);
        } finally {
            // parseServerResult catches its own errors, so the connection is closed only after the
            // body has been read.
            conn.disconnect();
        }
    }

    /**
     * Reads the answer of a sent request: on 200 its JSON body, otherwise the server's reason.
     */
    public static ServerResult parseServerResult(HttpURLConnection conn) {
        ServerResult result = new ServerResult();
        try {
            result.code = conn.getResponseCode();
            if (result.code == HttpURLConnection.HTTP_OK) {
                String body = StreamUtil.slurp(conn.getInputStream());
                result.content = new JSONObject(body);
                // Stays null when the JSON has no "message".
                result.message = result.content.optString("message", null);
            } else {
                InputStream error = conn.getErrorStream();
                // The error stream can be null when the server sent no body; the status line is
                // used instead.
                String body = error == null ? "" : StreamUtil.slurp(error);
                result.message = body.isEmpty() ? conn.getResponseMessage() : body;
            }
        } catch (Exception e) {
            // The code stays 0 if the failure came before the status was read.
            result.message = e.toString();
        }
        return result;
    }
}
