package it.mahd.taxidriver.network;

import com.fenritor.network.util.HttpParamsList;

import org.json.JSONObject;

/**
 * The normal login body: {UserName, Pwd, Imei, SoTai}.
 */
public class LoginModelMoi extends HttpParamsList {
    private String user;
    private String pass;
    private String imei;
    private String sotai;

    public void buildData(String user, String pass, String imei, String sotai) {
        this.user = user;
        this.pass = pass;
        this.imei = imei;
        this.sotai = sotai;
    }

    @Override
    public String toPostContent() {
        try {
            JSONObject json = new JSONObject();
            json.put("UserName", user);
            json.put("Pwd", pass);
            json.put("Imei", imei);
            json.put("SoTai", sotai);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
