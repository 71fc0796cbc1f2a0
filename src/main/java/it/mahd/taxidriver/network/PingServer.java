/*
 * Measures round-trip time to one host in milliseconds and reports it to a listener every second.
 * startPing resolves the host on its own thread, from the system property or "google.com", then
 * starts a loop that every five seconds launches two probe threads: one opens a TCP socket to port
 * 80, the other calls InetAddress.isReachable. Both probes write into the shared PingerItem, and
 * the loop reports the smaller of the two latest values. onStop clears the running flag so the
 * loop ends at its next check.
 */
package it.mahd.taxidriver.network;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class PingServer {
    static final int MAXHOSTS = 12;
    /**
     * Value reported before any probe has written a result.
     */
    static final int MAXTIME = 100000;
    /**
     * Milliseconds isReachable may wait, and also the value recorded when a probe fails.
     */
    static final int TIMEOUT = 3000;
    /**
     * PERIOD / UPDATE gives five reports per probing round.
     */
    static final long PERIOD = 5000;
    static final long UPDATE = 1000;
    /**
     * The system property that names another host to measure (one on this machine).
     */
    public static final String HOST_PROPERTY = "taxidriver.ping";

    Thread m_background = null;
    /**
     * Volatile because onStop writes it from the caller's thread while the loop thread reads it.
     */
    volatile boolean isRunningPing = false;
    Activity content = null;
    int m_position = 0;

    //latest ping results
    PingerItem pi = new PingerItem();
    public interface PingServerListener {
        void onPingServerResult(long result);
    }
    /**
     * Set by the resolver thread, so it may still be null during the first rounds of the loop.
     */
    InetAddress ia;
    public PingServerListener pingServerListener = null;
    public void setOnPingServerResult(PingServerListener listener) {
        this.pingServerListener = listener;
    }

    public void startPing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ia = InetAddress.getByName(System.getProperty(HOST_PROPERTY, "google.com"));
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }

            }
        }).start();
        isRunningPing = true;
        // Interrupting an earlier loop makes its sleep throw, and that loop returns.
        if (m_background != null) m_background.interrupt();
        m_background = new Thread(new Runnable() {@Override
            public void run() {
            while(isRunningPing)
            {
                //shedule 2 ping finders
                //http, port 80
                //build-in java isReachable
                if(ia !=null) {
                    Thread ping80 = new Thread(new Pinger80(ia));
                    ping80.setName("Pinger80 " );
                    ping80.start();
                    Thread pingAv = new Thread(new PingerAv(ia));
                    pingAv.setName("PingerAv " );
                    pingAv.start();
                }
                //wait
                for(long wait = 0; wait<PERIOD; wait+=UPDATE) {
                    try { Thread.sleep(UPDATE); } catch (InterruptedException e) { Log.v("multiping", "InterruptedException"); return; }
                    // For example, result_80 = 3000 (port closed) and result_av = 42 gives 42;
                    // reports made before the new probes finish still use the previous values.
                    long min = pi.result_80 > pi.result_av ? pi.result_av : pi.result_80;

                    if(pingServerListener != null){
                        pingServerListener.onPingServerResult(min);
                    }

                }
            }
        }
        });
        m_background.start();

    }

    public void onStop() {
        isRunningPing = false;
    }

    private class PingerItem {
        private String hostname = null;
        private InetAddress ia = null;
        private long result_80 = MAXTIME;
        private long result_av = MAXTIME;
    }
    public class Pinger80 implements Runnable {
        private InetAddress ia;

        public Pinger80(InetAddress ia){
            this.ia = ia;
        }
        public void run() {
            Log.v("multiping", "Pinger80 "+ia+"start");
            // A failed connect leaves TIMEOUT, so a closed port reports 3000 ms.
            long result = TIMEOUT;
            long startTime = System.nanoTime();
            try {
                Socket sock = new Socket(ia, 80);

                // Nanoseconds to milliseconds: 45,000,000 ns elapsed gives 45.
                result = (System.nanoTime() - startTime) /1000000;
                sock.close();
            } catch (IOException e) {
                Log.v("multiping", "Pinger80 "+e.toString());
            }
            try{
                pi.result_80 = result;

            } catch (Exception e) {
                Log.v("multiping", "Pinger80 " + e.toString());
            }
            Log.v("multiping", "Pinger80 "+ pi.result_80 +"end");
        }
    }

    public class PingerAv implements Runnable {
        private InetAddress ia;

        public PingerAv(InetAddress ia){
            this.ia = ia;
        }
        public void run() {
            Log.v("multiping", "PingerAv "+ia+"start");
            long result = TIMEOUT;
            long startTime = System.nanoTime();

            try {
                // Both the unreachable branch and an IOException record 3000, so a failure always
                // stores TIMEOUT.
                if(ia.isReachable(TIMEOUT)) {
                    result = (System.nanoTime() - startTime) /1000000;
                    pi.result_av = result;
                    Log.v("multiping", "PingerAv " + pi.hostname + " " + pi.result_av);
                }else{
                    pi.result_av = result;
                    Log.v("multiping", "PingerAv TIMEOUT " + pi.hostname + " " + pi.result_av);
                }
            } catch (IOException e) {
                pi.result_av = TIMEOUT;
                Log.v("multiping", "PingerAv "+e.toString());
            }
            Log.v("multiping", "PingerAv "+ pi.result_av+"end");
        }

    }
}
