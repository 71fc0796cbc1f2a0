package it.mahd.taxidriver.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service that keeps the car in step with the server.
 */
public class AdsunService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
