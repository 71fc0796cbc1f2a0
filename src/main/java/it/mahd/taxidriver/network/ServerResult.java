package it.mahd.taxidriver.network;

import org.json.JSONObject;

/**
 * A server's answer: the HTTP code, the JSON body when it is 200, else the reason.
 */
public class ServerResult {
    public int code;
    public JSONObject content;
    public String message;

    /**
     * A 200 with no parsed body still counts as a failure.
     */
    public boolean isOK() {
        return code == 200 && content != null;
    }
}
