package it.mahd.taxidriver.network;

import com.fenritor.network.util.HttpParamsList;

import org.json.JSONObject;

/**
 * The admin login body: {UserName, Pwd}.
 */
public class AdminModel extends HttpParamsList {
    private String admin;
    private String pass;

    public void buildData(String admin, String pass) {
        this.admin = admin;
        this.pass = pass;
    }

    @Override
    public String toPostContent() {
        try {
            JSONObject json = new JSONObject();
            json.put("UserName", admin);
            json.put("Pwd", pass);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
