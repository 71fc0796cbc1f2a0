/*
 * Keeps a single shared instance bound to the application context and owning one SyncManager built
 * from it.
 */
package it.mahd.taxidriver.app;

import android.content.Context;

import it.mahd.taxidriver.network.SyncManager;

/**
 * Holds the application's one manager of each kind.
 */
public class DDAppManager {
    private static DDAppManager instance;

    private final Context application;
    private final SyncManager syncManager;

    private DDAppManager(Context application) {
        this.application = application;
        syncManager = new SyncManager(application);
    }

    public static synchronized DDAppManager get(Context context) {
        Context application = context.getApplicationContext();
        // Any other application context replaces the instance, and with it the SyncManager, so
        // earlier callers keep the old one.
        if (instance == null || instance.application != application) {
            instance = new DDAppManager(application);
        }
        return instance;
    }

    public SyncManager getSyncManager() {
        return syncManager;
    }
}
