/*
 * Gson-mapped configuration for a map provider: the provider name, compared against GOOGLE or
 * VIET_BAN_DO, plus two keys. The @SerializedName annotations give the JSON key for each field,
 * and @Expose marks them for Gson setups that serialize only exposed fields.
 */
package it.mahd.taxidriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MapAPIConfig {

    public static final String GOOGLE = "Google";
    public static final String VIET_BAN_DO = "VietBanDo";

    /**
     * In JSON the name field appears under the capitalised key "Name".
     */
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("apiKey")
    @Expose
    private String apiKey;
    @SerializedName("mapKey")
    @Expose
    private String mapKey;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getMapKey() {
        return mapKey;
    }

    public void setMapKey(String mapKey) {
        this.mapKey = mapKey;
    }

    public MapAPIConfig(String name, String apiKey, String mapKey) {
        this.name = name;
        this.apiKey = apiKey;
        this.mapKey = mapKey;
    }

    /**
     * Gson uses a no-argument constructor when one exists and then overwrites fields from the
     * JSON, so any key missing from the JSON keeps these defaults, such as the GOOGLE name.
     */
    public MapAPIConfig() {
        this.name = GOOGLE;
        this.apiKey = "YOUR_GOOGLE_API_KEY";
        this.mapKey = "";
    }
}
