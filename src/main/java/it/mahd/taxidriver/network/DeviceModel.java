package it.mahd.taxidriver.network;

import com.fenritor.network.util.HttpParamsList;
import com.fenritor.util.Log;

import org.json.JSONObject;

/**
 * What the car sends at each sync: the command the driver gave since the last one (0 for none)
 * and its position, as {Cmd, Lat, Lng}; the token goes in the header.
 */
public class DeviceModel extends HttpParamsList {
    private static final String CMD = "Cmd";
    private static final String LAT = "Lat";
    private static final String LNG = "Lng";

    /**
     * The token never goes into the JSON body. Senders read it through getToken for the header.
     */
    private final String mToken;
    /**
     * A value of 0 means no command since the last sync.
     */
    private final int mCmd;
    private final double mLat;
    private final double mLng;

    public DeviceModel(String token, int cmd, double lat, double lng) {
        mToken = token;
        mCmd = cmd;
        mLat = lat;
        mLng = lng;
    }

    public String getToken() {
        return mToken;
    }

    public int getCmd() {
        return mCmd;
    }

    @Override
    public String toPostContent() {
        String ret = "";
        try {
            JSONObject jSon = new JSONObject();
            jSon.put(CMD, mCmd);
            // NaN or infinite coordinates make put throw, which yields an empty body.
            jSon.put(LAT, mLat);
            jSon.put(LNG, mLng);
            ret = jSon.toString();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return ret;
    }
}
