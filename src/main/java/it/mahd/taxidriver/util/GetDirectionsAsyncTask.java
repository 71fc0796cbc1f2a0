/*
 * The task builds a Directions request URL from the two points and the mode, and adds the API key
 * when the app config has one. It fetches and parses the JSON in the background and decodes the
 * first route's overview polyline into points. Any failure on that path is caught and yields null.
 * onPostExecute passes the points or the null to the listener on the UI thread.
 */
package it.mahd.taxidriver.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.network.Url;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Asks Google Directions for a route from one point straight to another (no waypoints, which is
 * what isOnlyOnePoint asks for) and hands its overview line to the listener on the UI thread,
 * or null when there is none.
 */
public class GetDirectionsAsyncTask extends AsyncTask<Void, Void, List<LatLng>> {
    private final double fromLat, fromLng, toLat, toLng;
    private final String mode;
    private final boolean isOnlyOnePoint;
    /**
     * Optional; when it is not set, onPostExecute drops the result.
     */
    private IDirectionsAsyncTask listener;

    public GetDirectionsAsyncTask(Context context, double fromLat, double fromLng, double toLat, double toLng, String mode, boolean isOnlyOnePoint) {
        this.fromLat = fromLat;
        this.fromLng = fromLng;
        this.toLat = toLat;
        this.toLng = toLng;
        this.mode = mode;
        this.isOnlyOnePoint = isOnlyOnePoint;
    }

    public void setOnCompleteDirectionsListener(IDirectionsAsyncTask listener) {
        this.listener = listener;
    }

    @Override
    protected List<LatLng> doInBackground(Void... params) {
        try {
            // Doubles are appended as Double.toString gives them; for example from 10.5,106.7 to
            // 10.6,106.8 in driving mode this adds
            // "?origin=10.5,106.7&destination=10.6,106.8&sensor=false&units=metric&mode=driving".
            String url = Url.getDirectionsUrl() + "?origin=" + fromLat + "," + fromLng
                    + "&destination=" + toLat + "," + toLng + "&sensor=false&units=metric&mode=" + mode;
            AppConfig appConfig = DDApplication.getInstance().getAppConfig();
            // The key is appended only when both the map API config and its key are present.
            if (appConfig.getMapAPIConfig() != null && appConfig.getMapAPIConfig().getApiKey() != null) {
                url += "&key=" + appConfig.getMapAPIConfig().getApiKey();
            }
            Log.d("GetDirectionsAsyncTask", "URL = " + url + " one point " + isOnlyOnePoint);
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // getInputStream throws for an HTTP error status, which ends in the catch below and
            // returns null.
            InputStream in = new BufferedInputStream(con.getInputStream());
            JSONObject json = new JSONObject(GetDistanceandTimeAsyncTask.getStringFromInputStream(in));
            in.close();
            // Only the first route is used; an empty routes array or a missing field throws
            // JSONException, which also returns null.
            String points = json.getJSONArray("routes").getJSONObject(0).getJSONObject("overview_polyline").getString("points");
            return decodePolyline(points);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<LatLng> result) {
        if (listener != null) {
            listener.OnCompleteDirections(result);
        }
    }

    /**
     * Decodes Google's encoded polyline: each coordinate is the change from the previous one in
     * 1e-5 degrees, zig-zag signed, in 5-bit chunks offset by 63.
     */
    static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        // lat and lng are running totals in 1e-5 degrees, because each encoded pair is a change
        // from the previous point.
        int index = 0, lat = 0, lng = 0;
        // A string cut off mid-value makes charAt throw StringIndexOutOfBoundsException; in
        // doInBackground the catch turns that into null.
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, value = 0, chunk;
                do {
                    // Subtracting 63 gives a 6-bit chunk: its low 5 bits are payload, least
                    // significant first, and the 0x20 bit means another chunk follows.
                    chunk = encoded.charAt(index++) - 63;
                    value |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                // Zig-zag: an odd value is negative, so 2 gives 1 and 3 gives ~1 = -2. The string
                // "AB" (65 and 66, so chunks 2 and 3) decodes to the point 0.00001, -0.00002.
                delta[k] = (value & 1) != 0 ? ~(value >> 1) : value >> 1;
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    public interface IDirectionsAsyncTask {
        void OnCompleteDirections(List<LatLng> latLngList);
    }
}
