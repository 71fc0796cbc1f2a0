/*
 * Starts and stops the repeated server sync and keeps the ISyncDataCallback listeners told of it.
 */
package it.mahd.taxidriver.network;

public interface ISyncManager {
    boolean isSyncRunning();

    void sync();

    void stopSync();

    void registerSyncDataCallback(ISyncDataCallback callback);

    void unRegisterSyncDataCallback(ISyncDataCallback callback);
}
