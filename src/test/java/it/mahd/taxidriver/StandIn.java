package it.mahd.taxidriver;

import android.content.Context;
import android.provider.Settings;

import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.server.CompanyServer;

import java.io.IOException;

/**
 * Starts the company's server stand-in in this JVM (once per sandbox), points Url (the API, the
 * resource files and Google Directions) at it and PingServer at this machine, and gives
 * Robolectric's device an IMEI (ANDROID_ID) the stand-in knows.
 */
public final class StandIn {
    public static final String IMEI = "358240051111110";
    private static CompanyServer server;

    private StandIn() {
    }

    public static synchronized CompanyServer start(Context context) throws IOException {
        // Port 0 lets the system choose a free port; one server serves every test in the sandbox.
        if (server == null) {
            server = new CompanyServer(0);
        }
        // Set on every call, since a test may point a property elsewhere and must restore it
        // before the next start.
        System.setProperty(Url.BASE_API_PROPERTY, "http://127.0.0.1:" + server.getPort());
        System.setProperty(Url.RESOURCES_PROPERTY, "http://127.0.0.1:" + server.getPort());
        System.setProperty(Url.DIRECTIONS_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/maps/api/directions/json");
        System.setProperty(PingServer.HOST_PROPERTY, "127.0.0.1");
        // Set on every call, as each test gets a fresh application and its settings.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, IMEI);
        return server;
    }
}
