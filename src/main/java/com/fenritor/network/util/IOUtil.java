package com.fenritor.network.util;

import com.fenritor.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class IOUtil {
    private static final String TAG = "IOUtil";

    /**
     * Reads the whole stream as UTF-8 text and closes it. With withLine the line breaks are kept
     * as '\n'; without, the lines are joined directly. A null stream or a read error gives null.
     */
    public static String readStringWithLine(InputStream is, boolean withLine) {
        if (is == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (withLine && !first) {
                    result.append('\n');
                }
                result.append(line);
                first = false;
            }
        } catch (IOException e) {
            Log.printStackTrace(e);
            return null;
        }
        return result.toString();
    }
}
