package it.mahd.taxidriver.network;

import com.fenritor.network.util.HttpParamsList;

import org.json.JSONObject;

/**
 * The body that asks a new token for a known driver and device: {UserName, CompanyId, Imei}.
 */
public class AutoLoginModel extends HttpParamsList {
    private String user;
    private String companyId;
    private String imei;

    public void buildData(String user, String companyId, String imei) {
        this.user = user;
        this.companyId = companyId;
        this.imei = imei;
    }

    @Override
    public String toPostContent() {
        try {
            JSONObject json = new JSONObject();
            json.put("UserName", user);
            json.put("CompanyId", companyId);
            json.put("Imei", imei);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
