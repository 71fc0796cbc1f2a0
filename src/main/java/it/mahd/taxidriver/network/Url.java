/*
 * Builds the server URLs used by the app. Most append a fixed path to getBaseApiUrl, which reads a
 * system property on every call and falls back to a default host. Image and Directions URLs have
 * their own properties, while the download and payment URLs are fixed strings that the properties
 * do not affect.
 */
package it.mahd.taxidriver.network;

import android.content.Context;

public class Url {

        public static final String URL_SERVER = "http://server-b.example:8001";
        public static final String SMS_SERVER = "server-a.example";

        public static String getDataUrl(Context context)
        {
                // The endpoint that SyncManager POSTs device data to.
                return getBaseApiUrl(context) + "/device/taxiVer4";
        }

        public static String getLoginUrl(Context context)
        {
                return getBaseApiUrl(context) + "/device/login";
        }

        public static String getLoginUrlMoi(Context context)
        {
                // Returns the same URL as getLogin3.
                return getBaseApiUrl(context) + "/api/AuthenticalDevice/Login3";
        }

        public static String getLogin2(Context context)
        {
                return getBaseApiUrl(context) + "/device/login2";
        }

        public static String getLoginmoiver2(Context context)
        {
                return getBaseApiUrl(context) + "/device/loginmoiver2";
        }

        public static String getLogin3(Context context)
        {
                return getBaseApiUrl(context) + "/api/AuthenticalDevice/Login3";
        }

        public static String getAutoLoginUrl(Context context)
        {
                return getBaseApiUrl(context) + "/device/gettoken";
        }

        public static String getCheckPassUrl(Context context)
        {
                return getBaseApiUrl(context) + "/device/checkpass";
        }

        public static String getAdminUrl(Context context)
        {
                return getBaseApiUrl(context) + "/device/admincheck";
        }

        public static String getAutoUpdateUrl(Context context,int version)
        {
                // The version is appended as a query value, so version 42 gives the base plus
                // "/device/downloadnewapp?version=42".
                return getBaseApiUrl(context) + "/device/downloadnewapp?version="+version;
        }

        public static String getCheckSum(Context context,int version)
        {
                return getBaseApiUrl(context) + "/device/getmd5version?version="+version;
        }

        public static String getUpdatetaximeter(Context context)
        {
                return getBaseApiUrl(context) + "/device/updatetaximeter";
        }

	public static String getUploadImage(Context context,String dhId) {
		// dhId is appended as given, with no URL encoding, so the caller must pass a value that is
		// valid in a query string.
		return getBaseApiUrl(context) + "/device/uploadimage?dhId="+dhId;
	}

	public static String getUploadLogs(Context context) {
		return getBaseApiUrl(context) + "/device/uploadlog";
	}

	public static String getConfig(Context context) {
		return getBaseApiUrl(context) + "/device/getconfig";
	}

	public static String postAccept(Context context) {
		return getBaseApiUrl(context) + "/device/accept" ;
	}

	public static String getAvata(Context context) {
		return  getBaseApiUrl(context) + "/driver/getavata";
	}

	public static String postDistance(Context context) {
		return getBaseApiUrl(context) + "/device/distance";
	}

	public static String getHistory(Context context) {
		return getBaseApiUrl(context) + "/device/history";

	}

	public static String getNotification(Context context) {
		return getBaseApiUrl(context) + "/device/laythongbao";
	}

	public static String getChangePass(Context context) {
		return getBaseApiUrl(context) + "/device/doipass";
	}
	public static String getQuenMatKhau(Context context) {
		return getBaseApiUrl(context) + "/device/quenmatkhau";
	}
	public static String layBangGiaTuyenTheoId(Context context) {
		return getBaseApiUrl(context) + "/book/laybanggiatuyentheoId";
	}
	public static String layBangGiaTuyenTheoXe(Context context) {
		return getBaseApiUrl(context) + "/book/laybanggiatuyenTheoXe";
	}
	public static String chuyentien2sang1(Context context) {
		return getBaseApiUrl(context) + "/device/chuyentien2sang1";
	}
	public static String getLichSuThayDoiSodu(Context context){
		return getBaseApiUrl(context) + "/device/lichsuthaydoisodu";}

	public static String getLichSuThayDoiSodu2(Context context){
		return getBaseApiUrl(context) + "/device/lichsuthaydoisodu2";}

	public static String getPrice(Context context){
		return getBaseApiUrl(context) + "/device/getprice";
	}
	//xac nhan cu khach
	public static String XacNhanDonKhach(Context context){
		return getBaseApiUrl(context) + "/api/Device/XacNhanChacCuDonKhach";
	}

	/**
	 * The system property that points the resource files at another host (a stand-in on this machine).
	 */
	public static final String RESOURCES_PROPERTY = "taxidriver.resources";

	public static String getImageUrl(String fileName) {
		// The property is read on each call, with the default host used when it is unset, and
		// fileName is appended after a fixed path.
		return System.getProperty(RESOURCES_PROPERTY, "http://resources.example") + "/images/B8FF/" + fileName;
	}

        /**
         * The system property that points the app at another server (a stand-in on this machine).
         */
        public static final String BASE_API_PROPERTY = "taxidriver.api";

        public static String getBaseApiUrl(Context context) {
            // The context argument is not read. Because the property is looked up on every call,
            // setting it changes every URL built after that point.
            return System.getProperty(BASE_API_PROPERTY, "https://api.example");
        }

        /**
         * The system property that points Google Directions requests at another host (a stand-in
         * on this machine).
         */
        public static final String DIRECTIONS_PROPERTY = "taxidriver.directions";

        public static String getDirectionsUrl() {
            // Returns the full Directions endpoint and does not use getBaseApiUrl.
            return System.getProperty(DIRECTIONS_PROPERTY, "https://maps.googleapis.com/maps/api/directions/json");
        }

		public static String getDownloadGPS(){
			// Fixed host and path that do not follow the base API property, and neither do the
			// other download URLs below.
			return "https://server-a.example:8001/download/B8FF/GooglePlayService/";
		}

		public static String getDownloadMD5GPS(){
			return "https://server-a.example:8001/download/B8FF/GooglePlayService/md5.txt";
		}

    public static String getDownloadMD5Update(){
        return "https://server-a.example:8001/download/B8FF/Taxi/md5.txt";
    }

	public static String getDownloadUpdate(){
        return "https://server-a.example:8001/download/B8FF/Taxi/auto_update.apk";
    }

		public static String getThanhToan(Context context){
			// The context is not read and the URL is fixed, independent of every property above.
			return "https://payment.example:9999/mccapi/TaxiCardSettlement";
		}

}
