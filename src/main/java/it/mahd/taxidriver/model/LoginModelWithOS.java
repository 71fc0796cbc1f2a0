/*
 * Carries the login fields Os, Key, SoTai, UserName, Pwd and Imei, set through the constructor or
 * the setters. toPostContent writes them as one JSON object under the matching key constants.
 */
package it.mahd.taxidriver.model;

import com.fenritor.network.util.HttpParamsList;

import org.json.JSONObject;

public class LoginModelWithOS extends HttpParamsList {
    /**
     * These constants are the JSON key strings. The fields below share their spelling but hold the
     * values.
     */
    private static final String OS = "Os";
    private static final String KEY = "Key";
    private static final String SO_TAI = "SoTai";
    private static final String USERNAME = "UserName";
    private static final String PWD = "Pwd";
    private static final String IMEI = "Imei";

    private String Os;
    private String Key;
    private String SoTai;
    private String UserName;
    private String Pwd;
    private String Imei;

    public String getOs() {
        return Os;
    }

    public void setOs(String os) {
        Os = os;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getSoTai() {
        return SoTai;
    }

    public void setSoTai(String soTai) {
        SoTai = soTai;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPwd() {
        return Pwd;
    }

    public void setPwd(String pwd) {
        Pwd = pwd;
    }

    public String getImei() {
        return Imei;
    }

    public void setImei(String imei) {
        Imei = imei;
    }

    public LoginModelWithOS(String os, String key, String soTai, String userName, String pwd, String imei) {
        Os = os;
        Key = key;
        SoTai = soTai;
        UserName = userName;
        Pwd = pwd;
        Imei = imei;
    }

    @Override
    public String toPostContent() {
        // With org.json, putting a null value removes the key, so any field still null is left out
        // of the body rather than sent as null.
        JSONObject jSon = new JSONObject();
        try {
            jSon.put(OS, Os);
            jSon.put(KEY, Key);
            jSon.put(SO_TAI, SoTai);
            jSon.put(USERNAME, UserName);
            jSon.put(PWD, Pwd);
            jSon.put(IMEI, Imei);
            return jSon.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the JSON yields an empty string, after the stack trace is
            // printed.
            return "";
        }
    }
}
