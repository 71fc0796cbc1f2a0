package it.mahd.taxidriver.network;

import com.fenritor.network.util.HttpParamsList;

import org.json.JSONObject;

/**
 * What the car sends at each sync: the command the driver gave since the last one (0 for none)
 * and its position, as {Cmd, Lat, Lng}; the token goes in the header.
 */
public class DeviceModel extends HttpParamsList {
    private final String token;
    private final int cmd;
    private final double lat;
    private final double lng;

    public DeviceModel(String token, int cmd, double lat, double lng) {
        this.token = token;
        this.cmd = cmd;
        this.lat = lat;
        this.lng = lng;
    }

    public String getToken() {
        return token;
    }

    public int getCmd() {
        return cmd;
    }

    @Override
    public String toPostContent() {
        try {
            JSONObject json = new JSONObject();
            json.put("Cmd", cmd);
            json.put("Lat", lat);
            json.put("Lng", lng);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
