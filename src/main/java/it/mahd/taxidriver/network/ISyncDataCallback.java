package it.mahd.taxidriver.network;

/**
 * Told of each sync with the server: its start and its result, or its error.
 */
public interface ISyncDataCallback {
    void onSyncStart();

    /**
     * Receives the car's state after each sync that returns one.
     */
    void onSyncedData(TaxiModel taxiModel);

    void onSyncError(String message);
}
