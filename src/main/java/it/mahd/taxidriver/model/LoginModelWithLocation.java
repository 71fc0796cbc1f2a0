package it.mahd.taxidriver.model;

import com.fenritor.network.util.HttpParamsList;

import org.json.JSONObject;

/**
 * The login body with the phone's position: {CompanyId, UserName, Pwd, Imei, SoTai, Lat, Lng}.
 */
public class LoginModelWithLocation extends HttpParamsList {
    private String companyId;
    private String user;
    private String pass;
    private String imei;
    private String sotai;
    private double lat;
    private double lng;

    public void buildData(String companyId, String user, String pass, String imei, String sotai, double lat, double lng) {
        this.companyId = companyId;
        this.user = user;
        this.pass = pass;
        this.imei = imei;
        this.sotai = sotai;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String toPostContent() {
        try {
            JSONObject json = new JSONObject();
            json.put("CompanyId", companyId);
            json.put("UserName", user);
            json.put("Pwd", pass);
            json.put("Imei", imei);
            json.put("SoTai", sotai);
            json.put("Lat", lat);
            json.put("Lng", lng);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
