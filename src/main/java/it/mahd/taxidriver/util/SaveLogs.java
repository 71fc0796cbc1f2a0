/*
 * Writes timestamped log lines to per-day text files and manages their retention, stores and reads
 * back a SettingMode as JSON in a backup file, uploads a log file in the background, and keeps
 * string lists in SharedPreferences. writeLogToSdcard writes under the external TaxiAdsun folder
 * and tracks the day files it creates in the application's ArrayFile list. writeLog writes into
 * the app's internal files directory and prunes older files using filterFileLog's newest-first
 * ordering. uploadLogs reads from that same internal directory, so it pairs with writeLog.
 * saveArray and loadArray share a key scheme and must be given the same array name.
 */
package it.mahd.taxidriver.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.fenritor.network.util.HttpParamsList;
import com.fenritor.network.util.HttpUtils;
import com.fenritor.util.StreamUtil;
import com.google.gson.Gson;

import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.SettingMode;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.network.WebApiManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SaveLogs {
    /**
     * Timestamp written at the start of each log line, down to milliseconds.
     */
    private static final SimpleDateFormat timeformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
    /**
     * Day-level pattern with no separators. It names the log files and, in filterFileLog, is used
     * to recognise and order them.
     */
    private static final SimpleDateFormat timeFormatName = new SimpleDateFormat("MMddyyyy");
    private Context mContext;
    private Writer writer;
    private String absolutePath;


    /**
     * Casts the application context, so it assumes the app's Application class is DDApplication.
     */
    private DDApplication getApp() {
        return (DDApplication) this.mContext.getApplicationContext();
    }
    public SaveLogs(Context context) {
        this.mContext = context;
    }

    /**
     * Appends one line to the current day's file on external storage. On the first write of each
     * day it also creates the file and records its name.
     */
    public void writeLogToSdcard(String type, String actionname, String content) {
        String fileName = null;

        String logString;

        fileName = timeFormatName.format(new Date());


        File file = Environment.getExternalStoragePublicDirectory("TaxiAdsun");
        if (!file.exists() || !file.isDirectory()) {
            //tạo thư mục
            file.mkdirs();
        }

        File file1 = new File("sdcard/TaxiAdsun/" + fileName + ".txt");
        ArrayList<String> arrayList = new ArrayList<>();

        // Retention bookkeeping runs only when today's file does not exist yet, so it happens once
        // per day rather than once per line.
        if (!file1.exists()) {
            try {

                if (getApp().ArrayFile.getValue() != null) {
                    arrayList = getApp().ArrayFile.getValue();
                    Log.d("SaveLog", "gia tri hien tai cua mang: = " + arrayList.toString());

                    // Keep at most 7 daily files: drop the oldest one
                    if (arrayList.size() == 7) {
                        File oldestFile = new File("sdcard/TaxiAdsun/" + arrayList.get(0) + ".txt");
                        if (oldestFile.exists()) {
                            oldestFile.delete();
                        }

                        arrayList.remove(0);


                    }
                }

                // If file creation throws, the name is not added and the list is not stored, but
                // the append below still tries to write the file.
                file1.createNewFile();
                arrayList.add(fileName);

                getApp().ArrayFile.setValue(arrayList);

            } catch (IOException e1) {
                e1.printStackTrace();
            }


        }
        try {
            // Line format is [time],[type],[action],[--content. followed by CRLF. newLine then
            // adds a platform separator, which leaves a blank line between entries.
            logString = "[" + timeformat.format(new Date()) + "],[" + type + "],[" + actionname + "],[--" + content + ".\r\n";
            // The writer is opened in append mode and closed on each call, so every line is
            // flushed to the file when the call ends.
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file1, true));

            bufferedWriter.append(logString);
            bufferedWriter.newLine();
            bufferedWriter.close();

            Log.d("savelog", logString);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Appends a line to today's file in the app's internal files directory, after first trimming
     * older log files.
     */
    public void writeLog(String tag, String type, String content) {

        final String EXTENSION_FILE_LOG = ".txt";

        List<String> logFileList = filterFileLog(DDApplication.getInstance().fileList());


        // filterFileLog sorts newest first, so everything from index 9 on is deleted; for example,
        // 12 files leaves the 9 newest. Today's file may be created afterwards, so up to 10 can
        // exist until the next call.
        if (logFileList.size() > 9) {
            for (int i = 9; i < logFileList.size(); i++) {
                DDApplication.getInstance().deleteFile(logFileList.get(i));
            }
        }


        String today = timeFormatName.format(Calendar.getInstance().getTime());

        String absolutePath= DDApplication.getInstance().getFilesDir()+"/"+today + EXTENSION_FILE_LOG;

        File file= new File(absolutePath);

        try {
            String logString = "[" + timeformat.format(new Date()) + "],[" + tag + "],[" + type + "],[--" + content + ".\r\n";
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true));

            bufferedWriter.append(logString);
            bufferedWriter.newLine();

            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only names that, once .txt is removed, parse as a date with the day pattern, then
     * orders them newest first. Names that fail to parse throw and are skipped silently. An empty
     * input gives an empty list.
     */
    public static List<String> filterFileLog(String[] files) {
        List<String> filteredList = new ArrayList<>();

        for (String file : files) {
            try {
                String dateWithoutExtension = file.replace(".txt", "");

                if (timeFormatName.parse(dateWithoutExtension) != null) {
                    filteredList.add(file);
                }
            } catch (Exception e) {
                // Bỏ qua các định dạng không hợp lệ
            }
        }

        // Newest first
        Collections.sort(filteredList, new Comparator<String>() {
            @Override
            public int compare(String file1, String file2) {
                String date1 = file1.replace(".txt", "");
                String date2 = file2.replace(".txt", "");
                try {
                    Date d1 = timeFormatName.parse(date1);
                    Date d2 = timeFormatName.parse(date2);

                    if (d1 != null && d2 != null) {
                        // The reversed comparison gives descending order; if parsing fails, the
                        // pair compares as equal.
                        return d2.compareTo(d1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
        return filteredList;
    }

    /**
     * Overwrites the backup file with the settings as one JSON line. It does nothing without write
     * permission or when the argument is null.
     */
    public void writeInfoUser(SettingMode settingMode) {

        if (mContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if(settingMode == null) return;

        File file = Environment.getExternalStoragePublicDirectory("TaxiAdsun");
        if (!file.exists() || !file.isDirectory()) {
            //tạo thư mục
            file.mkdirs();
        }

        File file1 = new File("sdcard/TaxiAdsun/InfoUser.bak");
        ArrayList<String> arrayList = new ArrayList<>();

        if (!file1.exists()) {
            try {
                file1.createNewFile();

            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        FileOutputStream fOut = null;
        try {
            // false selects overwrite rather than append, so only the latest settings are kept.
            fOut = new FileOutputStream(file1, false);
            String json = new Gson().toJson(settingMode) + System.getProperty("line.separator");
            fOut.write(json.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(fOut != null){
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns the backup file's text with each line re-terminated by the platform separator. It
     * returns an empty string when read permission is missing, the file is absent, or reading
     * throws before the text is built.
     */
    public String ReadFile() {
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        File file = Environment.getExternalStoragePublicDirectory("TaxiAdsun");
        if (!file.exists() || !file.isDirectory()) {
            //tạo thư mục
            file.mkdirs();
        }

        File file1 = new File("sdcard/TaxiAdsun/InfoUser.bak");

        if (!file1.exists()) {
            return "";
        }

        String ret = "";

        try {
            FileInputStream inputStream = new FileInputStream(file1);

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();


            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString + System.getProperty("line.separator"));
            }
            inputStream.close();

            ret = stringBuilder.toString();
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public Writer getWriter() {
        return writer;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    /**
     * Starts an AsyncTask and returns before the upload finishes. The name is resolved against the
     * internal files directory that writeLog uses.
     */
    public void uploadLogs(Context context, String uid, String fileName) {
        new uploadLogs(context, uid).execute(fileName);
    }

    private class uploadLogs extends AsyncTask<String, String, String> {

        Context mContext;
        String uid;

        private uploadLogs(Context context, String Uid) {
            this.mContext = context;
            this.uid = Uid;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Only the first argument is used as the file name, so it must be present.
                File sourceFile = new File(DDApplication.getInstance().getFilesDir() + "/" + strings[0]);
                Log.d("taximodel", "dang upload logs tai savelogs" + strings[0]);

                if (sourceFile.exists()) {

                    FileInputStream is = new FileInputStream(sourceFile);
                    // The whole file is read in one call into a buffer sized by available(). The
                    // bytes are then passed to HttpUtils, with the uid as the token parameter.
                    byte[] fileData = new byte[is.available()];
                    is.read(fileData, 0, fileData.length);
                    is.close();


                    HttpParamsList params = new HttpParamsList();
                    params.put("token", uid);

                    HttpURLConnection conn = HttpUtils.createHttpPOSTUrlConnection(Url.getUploadLogs(mContext), params, fileData);

                    // Responses from the server (code and message)
                    int serverResponseCode = conn.getResponseCode();
                    Log.d("taximodel", "dang upload logs code = " + serverResponseCode);
                    // Only 200 is treated as success; any other code is parsed through
                    // WebApiManager for its message. Either way the result is only logged, and the
                    // task returns null.
                    if (serverResponseCode == 200) {
                        String response200 = StreamUtil.slurp(conn.getInputStream());
                        Log.d("Auto Image", "Capture200::Status" + response200);
                    } else {
                        String responseFalse = WebApiManager.parseServerResult(conn).message;
                        Log.d("Auto Image", "Capture::Status" + responseFalse);
                    }

                } else {
                    Log.d("taximodel", "dang upload logs file null");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Stores the list as arrayName_size plus one arrayName_i key per element and commits
     * synchronously. Returns whether the commit succeeded.
     */
    public boolean saveArray(ArrayList<String> sKey, String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(arrayName + "_size", sKey.size());
        for (int i = 0; i < sKey.size(); i++)
            editor.putString(arrayName + "_" + i, sKey.get(i));
        return editor.commit();
    }

    /**
     * Reads the layout that saveArray writes. With no stored size the result is an empty array,
     * and a missing element key leaves null in that slot. Keys left over from a longer earlier
     * list are ignored, because the stored size bounds the loop.
     */
    public String[] loadArray(String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        int size = prefs.getInt(arrayName + "_size", 0);
        String sKey[] = new String[size];
        for (int i = 0; i < size; i++)
            sKey[i] = prefs.getString(arrayName + "_" + i, null);
        return sKey;
    }
}
