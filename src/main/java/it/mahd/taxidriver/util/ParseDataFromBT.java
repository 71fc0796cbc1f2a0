/*
 * Parses one text frame received over Bluetooth into a TaxiModelBT. ParseData first checks a
 * three-digit checksum that caluChecksum computes over everything up to the last '|'. Then, for
 * frames whose first '|' field is METER, it finds the GPS field inside the ';'-separated content
 * and reads position, speed and fare values at fixed offsets from it, converting coordinates
 * through AngeltoDouble. The same TaxiModelBT instance is filled and returned on every call, so
 * any field a later frame does not set keeps its earlier value.
 */
package it.mahd.taxidriver.util;

import android.util.Log;

import it.mahd.taxidriver.network.TaxiModelBT;

public class ParseDataFromBT {

    /**
     * This one object is returned to callers on every call; it is not a fresh object per frame.
     */
    private TaxiModelBT syncDocBT = new TaxiModelBT();
    private String mData;
    /**
     * Trip state from the last parsed frame. Only 1 and 2 select one of the fare layouts below;
     * other values leave those fields untouched.
     */
    private int tx;

    public ParseDataFromBT(String data){

    }

    /**
     * Any exception from a malformed frame, such as missing fields, bad numbers or no '|', is
     * caught and printed. The model is then returned with whatever was set before the failure.
     */
    public TaxiModelBT ParseData(String data) {
        try {

            //Lấy checksum
            String[] datacut = data.split("\\|");

            String checksumstring = "";
            String contentstring = "";

            if(datacut != null){

                // With no '|' in the data the split yields one element and contentEnd is -1, so
                // the substring below throws and control goes to the catch.
                checksumstring = datacut[datacut.length-1];

                int contentStart = data.indexOf("|") +1;

                int contentEnd = data.lastIndexOf("|");

                Log.d("content","gia tri con tent= "+ contentStart +";"+ contentEnd);

                // Content is the text strictly between the first and last '|', which leaves out
                // the leading type field and the trailing checksum.
                contentstring = data.substring(contentStart,contentEnd);

                String checksum = caluChecksum(data);

                // On a mismatch, parsing is skipped entirely and the model is returned unchanged.
                if(checksum.equals(checksumstring)){

                    switch (datacut[0]){
                        case "METER":
                            Log.d("BluetoothLEActivity", "checksum dung");

                            //tách nội dung bản tin
                            String[] content = contentstring.split(";");

                            // Tìm vị trí bản tin GPS
                            for (int i = 0; i < content.length; i++) {
                                // Only the first field containing &G is used; the break below ends
                                // the loop after it.
                                int positionGps = content[i].indexOf("&G");
                                if (positionGps != -1) {

                                    // Fixed device codes
                                    syncDocBT.setSn("abc");

                                    syncDocBT.setId("def");
                                    String lngText = content[i+1];
                                    String latText = content[i+2];

                                    // When both values are exactly "0" there is no fix, so the
                                    // coordinates are stored as 0 without conversion.
                                    if(lngText.equals("0") && latText.equals("0")){
                                        syncDocBT.setLat(0d);
                                        syncDocBT.setLng(0d);
                                    }else {
                                        syncDocBT.setLat(AngeltoDouble(latText));
                                        syncDocBT.setLng(AngeltoDouble(lngText));
                                    }
                                    // Reads the text starting three characters after &G, so a
                                    // field ending in &G=1 yields "1". Anything else counts as no
                                    // GPS, and speed is then reported as "0".
                                    String gpsStatus = content[i].substring(positionGps + 3);
                                    if (gpsStatus.equals("1")) {
                                        syncDocBT.setGPS(true);
                                        syncDocBT.setSpeedGps(content[i+3]);

                                        Log.d("BluetoothLEActivity", syncDocBT.getLng() + "\n" + syncDocBT.getLat());
                                    } else {
                                        syncDocBT.setSpeedGps("0");
                                        syncDocBT.setGPS(false);
                                    }
                                    // This field packs speed and state, e.g. 45&tx=1 gives speed
                                    // 45 and tx 1. A field without &tx= makes substring(0, -1)
                                    // throw, which ends parsing in the catch.
                                    int positionTx = content[i+4].indexOf("&tx=");
                                    String txText = content[i+4].substring(positionTx + 4);
                                    tx = Integer.parseInt(txText);

                                    syncDocBT.setSpeed(Integer.valueOf(content[i+4].substring(0, content[i+4].indexOf("&tx="))));
                                    //Xe đang chạy, tính toán cước
                                    if (tx == 1) {

                                        // Running layout: fee, distance, totals and count are at
                                        // offsets 5 to 8, then 11 and 12. Offsets 9 and 10 are not
                                        // read.
                                        syncDocBT.setState(1);
                                        syncDocBT.setFee(Double.valueOf(content[i+5]));
                                        syncDocBT.setDistance(content[i+6]);
                                        syncDocBT.setTotalDistance(content[i+7]);
                                        syncDocBT.setTotalCount(content[i+8]);
                                        syncDocBT.setZeroDistance(content[i+11]);
                                        syncDocBT.setCurrentTime(content[i+12]);

                                        //Xe đang chờ
                                    } else if (tx == 2) {
                                        // The waiting layout uses offsets 5 to 10, in a different
                                        // order from the running layout.
                                        syncDocBT.setState(2);
                                        syncDocBT.setDistance(content[i+5]);
                                        syncDocBT.setTimeWait(content[i+6]);
                                        syncDocBT.setFee(Double.valueOf(content[i+7]));
                                        syncDocBT.setCount(content[i+8]);
                                        syncDocBT.setTimeStart(content[i+9]);
                                        syncDocBT.setCurrentTime(content[i+10]);


                                        Log.d("syncDocBT",syncDocBT.getDistance()+" , "+syncDocBT.getFee());
                                    }
                                    break;
                                }
                            }

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return syncDocBT;
    }

    /**
     * Sums the char codes of every character up to and including the last '|', reduces the sum
     * modulo 256 by repeated subtraction, and left-pads the result to three digits. For example, a
     * sum of 300 becomes 44 and then "044". With no '|', header is -1 and the sum is 0, giving
     * "000".
     */
    private String caluChecksum(String message) {
        int header = message.lastIndexOf("|");
        int check = 0;
        for (int i = 0; i <= header; i++) {
            check = check + message.charAt(i);
        }
        while (check > 255) {
            check = check - 256;
        }
        String checksum1 = Integer.toString(check);
        String checksum2;
        if (checksum1.length() == 3) {
            checksum2 = checksum1;
        } else if (checksum1.length() == 2) {
            checksum2 = "0" + checksum1;
        } else {
            checksum2 = "00" + checksum1;
        }

        return checksum2;
    }

    /**
     * Splits the digit string before its last six characters: the leading part is taken whole and
     * the last six are divided by 600000. For example, "106123456" gives 106 + 123456/600000 ≈
     * 106.20576. Strings of seven characters or fewer return 0.
     */
    private Double AngeltoDouble(String angle) {
        Double result, result1, result2;
        result1 = 0d;
        result2 = 0d;
        if (angle.length() > 7) {
            result1 = Double.valueOf(angle.substring(0, angle.length() - 6));
            result2 = Double.valueOf(angle.substring(angle.length() - 6)) / 600000;
        }
        result = result1 + result2;
        return result;
    }
}
