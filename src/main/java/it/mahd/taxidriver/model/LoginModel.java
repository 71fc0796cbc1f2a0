/*
 * Holds the four login credentials set by buildData and writes them either as a JSON body
 * (toPostContent) or as form name/value pairs (toPostParams), using the same four key constants.
 * Two flags, distance check and Bluetooth connection, are stored next to the credentials, and a
 * private method combines them.
 */
package it.mahd.taxidriver.model;

import com.fenritor.network.util.HttpParamsList;
import com.fenritor.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginModel extends HttpParamsList {

	private static final long serialVersionUID = 3L;
	
	public static final String COMPANY_ID = "CompanyId";
	public static final String TAXI_ID = "TaxiId";
	public static final String PASS = "pass";
	public static final String IMEI = "tabletSerial";
	
	private String mCompanyID;
	private String mTaxiID;
	private String mPass;
	private String mImei;

	private boolean isCheckDistance;
	private boolean isConnectBT;

	/**
	 * The taxi ID comes first and the company ID second, the reverse of the order in which the
	 * constants are declared.
	 */
	public void buildData(String taxiID, String companyID, String pass, String imei) {
		mTaxiID = taxiID;
		mCompanyID = companyID;
		mPass = pass;
		mImei = imei;
	}

	@Override
	public String toPostContent() {
		String ret = "";
		try {
			JSONObject jSon = new JSONObject();
			jSon.put(TAXI_ID, mTaxiID);
			jSon.put(COMPANY_ID, mCompanyID);
			jSon.put(PASS, mPass);
			jSon.put(IMEI, mImei);
			ret = jSon.toString();
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return ret;
	}

	public ArrayList<NameValuePair> toPostParams() {
		ArrayList<NameValuePair> listPair = new ArrayList<>();
		listPair.add(new BasicNameValuePair(TAXI_ID, mTaxiID));
		listPair.add(new BasicNameValuePair(COMPANY_ID, mCompanyID));
		listPair.add(new BasicNameValuePair(PASS, mPass));
		listPair.add(new BasicNameValuePair(IMEI, mImei));
		return listPair;
	}

	public boolean isCheckDistance() {
		return isCheckDistance;
	}

	public void setCheckDistance(boolean checkDistance) {
		isCheckDistance = checkDistance;
	}

	public boolean isConnectBT() {
		return isConnectBT;
	}

	public void setConnectBT(boolean connectBT) {
		isConnectBT = connectBT;
	}

	/**
	 * True only when both flags are set.
	 */
	private boolean getLoginAvailable() {
		return isCheckDistance && isConnectBT;
	}
}
