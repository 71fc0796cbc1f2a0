/*
 * Builds the admin login JSON. buildData stores the name and password, and toPostContent writes
 * them under UserName and Pwd.
 */
package it.mahd.taxidriver.network;

import com.fenritor.network.util.HttpParamsList;
import com.fenritor.util.Log;

import org.json.JSONObject;

/**
 * The admin login body: {UserName, Pwd}.
 */
public class AdminModel extends HttpParamsList {
    private static final String USERNAME = "UserName";
    private static final String PWD = "Pwd";

    private String mUserName;
    private String mPwd;

    public void buildData(String userName, String pwd) {
        mUserName = userName;
        mPwd = pwd;
    }

    @Override
    public String toPostContent() {
        // Stays empty if building fails, so the caller gets an empty body, not an exception; a
        // null name or password is dropped from the JSON by put.
        String ret = "";
        try {
            JSONObject jSon = new JSONObject();
            jSon.put(USERNAME, mUserName);
            jSon.put(PWD, mPwd);
            ret = jSon.toString();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return ret;
    }
}
