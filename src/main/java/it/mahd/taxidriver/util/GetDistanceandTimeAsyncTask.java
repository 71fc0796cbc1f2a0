/*
 * Estimates driving distance and travel time between two coordinate pairs and hands a
 * DistanceModel to one registered listener. getDistance builds a directions request URL and runs
 * it on the inner AsyncTask. The background step sums every step of the first route's legs, and
 * onPostExecute passes the result on. The field typeDirections carries state between attempts:
 * after a failed first attempt it becomes 1 and the request is repeated with a key parameter, and
 * after a second failure a straight-line estimate is sent instead. The listener must be set before
 * getDistance, because a null listener suppresses both the callback and the retries.
 */
package it.mahd.taxidriver.util;

import android.app.Application;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.network.Url;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDistanceandTimeAsyncTask {
    private IGetDistanceAsyncTask iGetDistanceAsyncTask;
    String latFrom, lngFrom, latTo, lngTo;
    GetDistanceGoogle distanceGoogle;
    Application application;
    /**
     * 0 means the next failure triggers the keyed retry and 1 means the next failure falls back to
     * the straight-line estimate; any successful result resets it to 0.
     */
    int typeDirections;

    /**
     * Coordinates are kept as strings and put into the URL as they are; the straight-line fallback
     * parses them with Double.valueOf, so that path needs numeric text.
     */
    public GetDistanceandTimeAsyncTask(Application application, String latFrom, String lngFrom, String latTo, String lngTo) {
        this.latFrom = latFrom;
        this.lngFrom = lngFrom;
        this.latTo = latTo;
        this.lngTo = lngTo;
        this.application = application;
        this.typeDirections = 0;
    }

    public void setOnComplectedListener(IGetDistanceAsyncTask iGetDistanceAsyncTask) {
        this.iGetDistanceAsyncTask = iGetDistanceAsyncTask;

    }

    /**
     * key is appended verbatim after the query string, so it must begin with an ampersand, as the
     * retry's key parameter does. Each call creates and starts a new task, and the logged URL
     * leaves out the key.
     */
    public void getDistance(String key) {
        String url = Url.getDirectionsUrl() + "?origin="
                + latFrom + "," + lngFrom
                + "&destination=" + latTo + "," + lngTo
                + "&sensor=false&units=metric&mode=driving";
        String[] paramArray = {url + key};
        distanceGoogle = new GetDistanceGoogle();
        distanceGoogle.execute(paramArray);
        Log.d("GetDistanceAsyncTask","URL = " + url);
    }

    private class GetDistanceGoogle extends AsyncTask<String, String, DistanceModel> {

        @Override
        protected DistanceModel doInBackground(String... urls) {
            try {
                DistanceModel distanceModel = new DistanceModel();
                URL url = new URL(urls[0]);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");

                InputStream in = new BufferedInputStream(con.getInputStream());
                String response = getStringFromInputStream(in);
                in.close();
                con.disconnect();

                JSONObject json = new JSONObject(response);

                // Only the first route is read; a response with no routes makes getJSONObject(0)
                // throw, the task yields null, and the fallback chain starts.
                JSONArray array = json.getJSONArray("routes");
                JSONObject route = array.getJSONObject(0);
                JSONArray legs = route.getJSONArray("legs");
                float distanceTotal = 0;
                float timeTotal = 0;
                for (int j = 0; j < legs.length(); j++) {
                    JSONObject leg = legs.getJSONObject(j);

                    JSONArray step = leg.getJSONArray("steps");
                    for (int k = 0; k < step.length(); k++) {
                        // Step distances are summed as they come and rounded at the end; durations
                        // are treated as seconds by the divide-by-60 below.
                        distanceTotal = distanceTotal + Float.valueOf(((JSONObject) step.get(k)).getJSONObject("distance").getInt("value"));
                        timeTotal = timeTotal + Float.valueOf(((JSONObject) step.get(k)).getJSONObject("duration").getInt("value"));

                    }

                }
                ((DDApplication) application).Logs.writeLog("GetDistanceAsyncTask", "khoang cach  ", "thu dc " + distanceTotal + ";;" + timeTotal);

                distanceModel.setDistance(Math.round(distanceTotal));
                float waitMinute = timeTotal / 60f;
                // A zero total becomes 1 minute, so the wait is never reported as 0. Example: 150
                // s gives 2.5, which rounds to 3 minutes.
                if(waitMinute <= 0) waitMinute = 1;
                distanceModel.setTimeWait(Math.round(waitMinute));
                Log.d("GetDistanceAsyncTask","khoang cach: " + distanceModel.getDistance() + "fjfthoi gian: " + distanceModel.getTimeWait());
                return distanceModel;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(DistanceModel result) {
            // Runs on the UI thread after the background step; with no listener the result and
            // every retry are dropped.
            if (iGetDistanceAsyncTask != null) {
                if (result != null) {
                    iGetDistanceAsyncTask.onComplected(result);
                    typeDirections = 0;
                    ((DDApplication) application).Logs.writeLog("GetDistanceAsyncTask", "khoangcach", "khoang cach : " + result);
                } else {
                    // ham nay dung de chuyen sang dung key cua google tiep
                    if (typeDirections == 0) {
                        // Set before the retry so that a second failure reaches the straight-line
                        // branch instead of retrying again.
                        typeDirections = 1;
                        ((DDApplication) application).Logs.writeLog("GetDistanceAsyncTask", "khoangcach", "chuyen sang tinh co key");
                        AppConfig appConfig = ((DDApplication) application).getAppConfig();
                        String apiKey = null;
                        if (appConfig != null && appConfig.getMapAPIConfig() != null)
                            apiKey = appConfig.getMapAPIConfig().getApiKey();
                        if (apiKey == null)
                            apiKey = "YOUR_GOOGLE_MAPS_API_KEY";
                        String keyParam = "&key=" + apiKey;
                        getDistance(keyParam);
                    } else if(typeDirections == 1){
                        // straight-line fallback estimate
                        Location loc1 = new Location("");
                        loc1.setLatitude(Double.valueOf(latFrom));
                        loc1.setLongitude(Double.valueOf(lngFrom));

                        Location loc2 = new Location("");
                        loc2.setLatitude(Double.valueOf(latTo));
                        loc2.setLongitude(Double.valueOf(lngTo));

                        float distanceInMeters =   loc1.distanceTo(loc2);
                        // Assumes 500 m per minute, then pads short trips. 0 m gives 0, raised to
                        // 1 and then 3 minutes; 600 m gives 1.2, padded to 3.2 and rounded to 3;
                        // 2000 m gives 4 with no padding.
                        float waitMinute = distanceInMeters / 500;
                        if( waitMinute == 0f) waitMinute = 1f;
                        if( waitMinute <= 2f) waitMinute = 2f + waitMinute;

                        ((DDApplication) application).Logs.writeLog("GetDistanceAsyncTask", "khoangcach"
                                , "chuyen sang tinh chim bay khaong cach la: " + String.valueOf(distanceInMeters));

                        DistanceModel distanceModel = new DistanceModel();
                        distanceModel.buildData(Math.round(distanceInMeters),Math.round(waitMinute));
                        iGetDistanceAsyncTask.onComplected(distanceModel);

                    }

                }
            }
        }

    }

    /**
     * Decodes the whole stream as UTF-8 in chunks of 4096 chars until read returns -1. It does not
     * close the stream, so the caller must.
     */
    public static String getStringFromInputStream(InputStream stream) throws IOException {
        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(stream, "UTF8");
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
        return writer.toString();
    }

    public interface IGetDistanceAsyncTask {
        void onComplected(DistanceModel result);
    }
}
