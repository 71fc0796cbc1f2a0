/*
 * Says whether an active network exists; it does not check that the network is connected or that
 * it reaches the internet.
 */
package it.mahd.taxidriver.network;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtlis {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
