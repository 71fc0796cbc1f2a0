package it.mahd.taxidriver.meter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A stand-in for the taxi's meter, a device that can't be had here. A run attaches it to the
 * streams of the Bluetooth serial socket that Robolectric shadows. It keeps its own fare: while
 * hired and running it advances a distance each tick and charges the flag fall plus a price per
 * km; while stopped it counts the waiting seconds. Each tick it sends a METER frame with its
 * checksum; it obeys the app's HIRED, STOP (running/waiting in turn) and VACANT commands.
 */
public class TaxiMeter {
    public static final double FLAG_FALL = 12000;
    public static final double PRICE_PER_KM = 14500;
    /** Where the car stands: 21.0285 N, 105.8542 E in the meter's degrees-and-minutes form. */
    private static final String LAT = "21017100";
    private static final String LNG = "105512520";

    private final InputStream commands;
    private final OutputStream frames;
    private final long tickMs;
    private final double metresPerTick;
    private volatile boolean running;
    private boolean hired;
    private boolean stopped;
    private double distance;
    private long waitSeconds;
    private double waitTicks;
    private String timeStart = "";

    public TaxiMeter(InputStream commands, OutputStream frames, long tickMs, double metresPerTick) {
        this.commands = commands;
        this.frames = frames;
        this.tickMs = tickMs;
        this.metresPerTick = metresPerTick;
    }

    public void start() {
        running = true;
        new Thread(this::listen, "TaxiMeter commands").start();
        new Thread(this::tick, "TaxiMeter frames").start();
    }

    /**
     * Stops the meter's ticking and listening; the link stays up.
     */
    public void hold() {
        running = false;
    }

    /**
     * Switches the meter off: its link to the app goes down.
     */
    public void stop() {
        running = false;
        try {
            frames.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public synchronized double getFee() {
        return hired ? Math.round(FLAG_FALL + PRICE_PER_KM * distance / 1000) : 0;
    }

    /**
     * Sends a line as it is, e.g. a frame spoilt on the way.
     */
    public synchronized void send(String line) throws IOException {
        frames.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
        frames.flush();
    }

    /**
     * The frame of this moment: "METER|<fields>|CCC", the GPS block first, then the fare as the
     * meter's state (tx 1 running, 2 waiting, 0 vacant) lays it out.
     */
    public synchronized String frame() {
        String now = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
        int tx = !hired ? 0 : stopped ? 2 : 1;
        String speed = tx == 1 ? String.valueOf(Math.round(metresPerTick * 3600 / tickMs)) : "0";
        String content = "M01&G=1;" + LNG + ";" + LAT + ";" + speed + ";" + speed + "&tx=" + tx + ";";
        long metres = Math.round(distance);
        if (tx == 2) {
            content += metres + ";" + waitSeconds + ";" + Math.round(getFee()) + ";1;" + timeStart + ";" + now;
        } else {
            content += Math.round(getFee()) + ";" + metres + ";" + metres + ";1;0;0;0;" + now;
        }
        String withoutChecksum = "METER|" + content + "|";
        return withoutChecksum + checksum(withoutChecksum);
    }

    /**
     * The sum of the characters' codes mod 256, as three digits.
     */
    public static String checksum(String text) {
        int sum = 0;
        for (int i = 0; i < text.length(); i++) {
            sum += text.charAt(i);
        }
        return String.format(Locale.US, "%03d", sum % 256);
    }

    private void tick() {
        while (running) {
            synchronized (this) {
                if (hired && !stopped) {
                    distance += metresPerTick;
                } else if (hired) {
                    waitTicks += tickMs / 1000.0;
                    waitSeconds = (long) waitTicks;
                }
            }
            try {
                send(frame());
                Thread.sleep(tickMs);
            } catch (IOException | InterruptedException e) {
                running = false;
            }
        }
    }

    /**
     * Reads the app's commands for as long as the meter runs; a pause in them is no loss of the
     * link (a serial port has no end of stream while the other side lives).
     */
    private void listen() {
        BufferedReader in = new BufferedReader(new InputStreamReader(commands, StandardCharsets.US_ASCII));
        while (running) {
            try {
                String line = in.readLine();
                if (line == null) {
                    return;
                }
                obey(line.trim());
            } catch (IOException quiet) {
                // nothing came for a while: keep listening
            }
        }
    }

    /**
     * "*$$$$$$,METER|<command>|CCC#" with the checksum of everything up to the last '|'.
     */
    private synchronized void obey(String line) {
        int last = line.lastIndexOf('|');
        if (last < 0 || !line.startsWith(checksum(line.substring(0, last + 1)), last + 1)) {
            return;
        }
        if (line.contains("|HIRED|")) {
            hired = true;
            stopped = false;
            distance = 0;
            waitSeconds = 0;
            waitTicks = 0;
            timeStart = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
        } else if (line.contains("|STOP|") && hired) {
            stopped = !stopped;
        } else if (line.contains("|VACANT|")) {
            hired = false;
            stopped = false;
        }
    }
}
