/*
 * Builds the token-renewal body, which carries no password. buildData stores the name, company and
 * Imei, and toPostContent turns them into JSON.
 */
package it.mahd.taxidriver.network;

import com.fenritor.network.util.HttpParamsList;
import com.fenritor.util.Log;

import org.json.JSONObject;

/**
 * The body that asks a new token for a known driver and device: {UserName, CompanyId, Imei}.
 */
public class AutoLoginModel extends HttpParamsList {
    private static final String USERNAME = "UserName";
    private static final String COMPANY_ID = "CompanyId";
    private static final String IMEI = "Imei";

    private String mUserName;
    private String mCompanyID;
    private String mImei;

    /**
     * Call this before toPostContent; fields left null are dropped from the JSON, because put
     * removes a key when it is given null.
     */
    public void buildData(String userName, String companyID, String imei) {
        mUserName = userName;
        mCompanyID = companyID;
        mImei = imei;
    }

    @Override
    public String toPostContent() {
        // An empty string is returned when the JSON cannot be built.
        String ret = "";
        try {
            JSONObject jSon = new JSONObject();
            jSon.put(USERNAME, mUserName);
            jSon.put(COMPANY_ID, mCompanyID);
            jSon.put(IMEI, mImei);
            ret = jSon.toString();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return ret;
    }
}
