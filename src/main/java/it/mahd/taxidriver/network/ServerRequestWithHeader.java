/*
 * Posts params to a URL through HttpUtils and parses the response body into a JSONObject, either
 * directly on the calling thread or through an AsyncTask. getJSON wraps its arguments in Params,
 * executes Request and waits on get(), so the caller blocks until the request has finished.
 * Request's background work creates a fresh instance and calls getJsonFromUrl, which does the
 * actual request.
 */
package it.mahd.taxidriver.network;

import android.os.AsyncTask;
import android.util.Log;

import com.fenritor.network.util.HttpParamsList;
import com.fenritor.network.util.HttpUtils;
import com.fenritor.util.StreamUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call parses only its own response: a failed request, a status other than 200 or a body
 * that is not JSON gives null.
 */
public class ServerRequestWithHeader {
    static InputStream is = null;

    /**
     * Holds the result of the latest getJSON call.
     */
    JSONObject jobj;
    public JSONObject getJsonFromUrl(String url, String params, HttpParamsList headers) {
        JSONObject jObj = null;
        String results = "";

        // Making HTTP request
        try {
            HttpURLConnection conn = HttpUtils.createHttpPOSTUrlConnection(url, headers, params);
            conn.setConnectTimeout(1000);

            // For a 404, HttpURLConnection's getInputStream throws, so the method returns null
            // from the catch; a non-error status other than 200 leaves results empty, which fails
            // to parse below.
            if (conn.getResponseCode() ==HttpURLConnection.HTTP_OK ) {
                results = StreamUtil.slurp(conn.getInputStream());
                Log.d("Auto Image", "Capture::Status200 la " +  results);
            }else {
                Log.d("Auto Image", "Capture::Status" +  StreamUtil.slurp(conn.getInputStream()));
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            return null;
        }

        try {

            // An empty or non-JSON body throws JSONException, and jObj stays null.
            jObj = new JSONObject(results);

        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }

        // return JSON object
        return jObj;

    }
    public JSONObject getJSON(String url, String params, HttpParamsList headers) {
        Params param = new Params(url,params,headers);
        Request requestJson = new Request();
        try {
            // get() blocks the calling thread until doInBackground has returned.
            jobj = requestJson.execute(param).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return jobj;
    }

    private static class Params {
        String url ;
        String params ;
        HttpParamsList headers ;
        Params(String url, String params,HttpParamsList headers) {
            this.url = url;
            this.params = params;
            this.headers = headers;
        }
    }
    private class Request extends AsyncTask<Params, String, JSONObject> {


        @Override
        protected JSONObject doInBackground(Params... params) {
            // A new outer instance is used, so the request does not touch this instance's jobj.
            ServerRequestWithHeader serverRequest = new ServerRequestWithHeader();
            return serverRequest.getJsonFromUrl(params[0].url, params[0].params, params[0].headers);

        }

    }
}
