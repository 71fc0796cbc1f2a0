package it.mahd.taxidriver.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.network.ConditionModel;

import java.util.ArrayList;

public class Util {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the installed app came from Google Play.
     */
    public static boolean isAppInGooglePlay() {
        DDApplication app = DDApplication.getInstance();
        return "com.android.vending".equals(app.getPackageManager().getInstallerPackageName(app.getPackageName()));
    }

    /**
     * The promotion rules that apply to this car: those for every model (empty model) or for its
     * model, and for every seat count (0) or for its seats. Null when there are no rules.
     */
    public static ArrayList<ConditionModel> filterConditionModel(ArrayList<ConditionModel> conditions, String model, int socho) {
        if (conditions == null) {
            return null;
        }
        ArrayList<ConditionModel> result = new ArrayList<>();
        for (ConditionModel condition : conditions) {
            boolean forModel = condition.getModel() == null || condition.getModel().isEmpty()
                    || condition.getModel().equals(model);
            if (forModel && (condition.getSocho() == 0 || condition.getSocho() == socho)) {
                result.add(condition);
            }
        }
        return result;
    }
}
