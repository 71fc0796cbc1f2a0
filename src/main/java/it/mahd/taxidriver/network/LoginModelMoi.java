/*
 * Builds the plain login body, which is LoginModelWithLocation without CompanyId, Lat and Lng.
 * buildData must run before toPostContent.
 */
package it.mahd.taxidriver.network;

import com.fenritor.network.util.HttpParamsList;
import com.fenritor.util.Log;

import org.json.JSONObject;

/**
 * The normal login body: {UserName, Pwd, Imei, SoTai}.
 */
public class LoginModelMoi extends HttpParamsList {
    private static final String USERNAME = "UserName";
    private static final String PWD = "Pwd";
    private static final String IMEI = "Imei";
    private static final String SO_TAI = "SoTai";

    private String mUserName;
    private String mPwd;
    private String mImei;
    private String mSoTai;

    public void buildData(String userName, String pwd, String imei, String soTai) {
        mUserName = userName;
        mPwd = pwd;
        mImei = imei;
        mSoTai = soTai;
    }

    @Override
    public String toPostContent() {
        // If building fails, the result is an empty string; null fields are left out because put
        // removes a key whose value is null.
        String ret = "";
        try {
            JSONObject jSon = new JSONObject();
            jSon.put(USERNAME, mUserName);
            jSon.put(PWD, mPwd);
            jSon.put(IMEI, mImei);
            // SoTai is sent as the caller gave it: an empty string stays in the JSON, and only
            // null drops it.
            jSon.put(SO_TAI, mSoTai);
            ret = jSon.toString();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return ret;
    }
}
