/*
 * Builds the login request body that also carries the phone's coordinates. Callers fill it with
 * buildData, and the HTTP layer then asks toPostContent for the JSON text.
 */
package it.mahd.taxidriver.model;

import com.fenritor.network.util.HttpParamsList;
import com.fenritor.util.Log;

import org.json.JSONObject;

/**
 * The login body with the phone's position: {CompanyId, UserName, Pwd, Imei, SoTai, Lat, Lng}.
 */
public class LoginModelWithLocation extends HttpParamsList {
    private static final String COMPANY_ID = "CompanyId";
    private static final String USERNAME = "UserName";
    private static final String PWD = "Pwd";
    private static final String IMEI = "Imei";
    private static final String SO_TAI = "SoTai";
    private static final String LAT = "Lat";
    private static final String LNG = "Lng";

    private String mCompanyID;
    private String mUserName;
    private String mPwd;
    private String mImei;
    private String mSoTai;
    private double mLat;
    private double mLng;

    /**
     * Must run before toPostContent; until then the strings are null and the coordinates are 0.0.
     */
    public void buildData(String companyID, String userName, String pwd, String imei, String soTai, double lat, double lng) {
        mCompanyID = companyID;
        mUserName = userName;
        mPwd = pwd;
        mImei = imei;
        mSoTai = soTai;
        mLat = lat;
        mLng = lng;
    }

    @Override
    public String toPostContent() {
        String ret = "";
        try {
            JSONObject jSon = new JSONObject();
            // JSONObject.put with a null value removes the key, so an unset field is left out of
            // the body instead of being sent as null.
            jSon.put(COMPANY_ID, mCompanyID);
            jSon.put(USERNAME, mUserName);
            jSon.put(PWD, mPwd);
            jSon.put(IMEI, mImei);
            jSon.put(SO_TAI, mSoTai);
            // put throws for NaN or infinite doubles; a Lat of NaN lands in the catch, and the
            // method returns an empty string instead of a JSON body.
            jSon.put(LAT, mLat);
            jSon.put(LNG, mLng);
            ret = jSon.toString();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return ret;
    }
}
