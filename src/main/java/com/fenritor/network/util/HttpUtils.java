/*
 * Builds and runs HTTP GET and POST requests on top of HttpURLConnection. The getHttpConnection
 * overloads open a connection and set its timeouts and encoding. The createHttp... methods call
 * them, add URL-encoded query parameters, set the method and the caller's headers and, for POST,
 * write a UTF-8 body, then return the connection without reading the response. The
 * execute...Stream methods open the response stream of such a connection, and the String variants
 * pass that stream to IOUtil. Most methods log failures and return null instead of throwing; a few
 * helpers read response codes, disconnect, and split URLs.
 */
package com.fenritor.network.util;

import android.text.TextUtils;

import com.fenritor.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * HttpUtils工具类(url中不能含有中文)
 * 1、返回值是网络流的方法在调用完后需要手动去调用其返回值的close()方法，否则会导致网络异常
 * 2、注意：返回conn的方法在调用用的同事，需要手动调用conn.disconnect()
 * 3、createHttpGETUrlConnection和createHttpPOSTUrlConnection方法在调用用的同事，需要手动调用conn.disconnect()
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Both default timeouts are in milliseconds, so 3 * 1000 is three seconds; they apply through
     * the one-argument getHttpConnection, and so to every create method that takes no timeout
     * parameter.
     */
    public static final int TIMEOUT_CONNECTION = 3 * 1000;
    public static final int TIMEOUT_READ = 3 * 1000;

    /**
     * Has an empty body, so the calls made before each connection is opened change nothing.
     */
    public static void disableConnectionReuseIfNecessary() {
    }

    /**
     * 获取Get连接
     *
     * @param url
     * @return
     */
    public static HttpURLConnection getHttpConnection(String url) {
        // A null url is the only failure thrown out of this method; every later failure is caught
        // below.
        if (url == null) {
            throw new IllegalArgumentException("'url' must not be null.");
        }
        URL urlL;
        HttpURLConnection conn = null;
        try {
            disableConnectionReuseIfNecessary();
            // A malformed URL throws here and leaves conn null, so callers must be ready for a
            // null return.
            urlL = new URL(url);
            // 采用GET方式发送请求
            if (url.startsWith("https://")) {
                // The prefix test is case-sensitive; any other scheme falls to the plain cast,
                // where a non-HTTP connection such as one for a file URL fails the cast and also
                // yields null.
                conn = (HttpsURLConnection) urlL.openConnection();
            } else {
                conn = (HttpURLConnection) urlL.openConnection();
            }

            // Asks the server not to apply a content coding such as gzip, so the stream read later
            // holds the body bytes as sent.
            conn.setRequestProperty("Accept-Encoding", "identity");
            // 设置连接超时为3秒
            conn.setConnectTimeout(HttpUtils.TIMEOUT_CONNECTION);
            // 设置请求超时为3秒
            conn.setReadTimeout(HttpUtils.TIMEOUT_READ);
            // Lets a response cache be used if the platform has one installed.
            conn.setUseCaches(true);
        } catch (Exception e) {
            // A failure after openConnection still returns the partly configured conn, while a
            // failure before it returns null.
            Log.printStackTrace(e);
        }
        return conn;
    }

    /**
     * 获取Get连接
     *
     * @param url
     * @param time 连接及读取超时(毫秒)
     * @return
     */
    public static HttpURLConnection getHttpConnection(String url, int time) {
        // Same steps as the one-argument version, but the caller's time, in milliseconds, is used
        // for both the connect and the read timeout.
        if (url == null) {
            throw new IllegalArgumentException("'url' must not be null.");
        }
        URL urlL;
        HttpURLConnection conn = null;
        try {
            disableConnectionReuseIfNecessary();
            urlL = new URL(url);
            // 采用GET方式发送请求
            if (url.startsWith("https://")) {
                conn = (HttpsURLConnection) urlL.openConnection();
            } else {
                conn = (HttpURLConnection) urlL.openConnection();
            }

            conn.setRequestProperty("Accept-Encoding", "identity");
            // 设置连接超时
            conn.setConnectTimeout(time);
            // 设置请求超时
            conn.setReadTimeout(time);
            conn.setUseCaches(true);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return conn;
    }

    /**
     * HTTP Get方式请求,耗时网络操作建议放在线程中执行
     *
     * @param url     URLConnection
     * @param headers Header
     * @param params  参数
     * @return InputStream
     */
    public static InputStream executeHttpGETMethodStream(String url, HttpParamsList headers, HttpParamsList params) {
        if (url == null) {
            throw new IllegalArgumentException("'url' must not be null.");
        }
        // The returned stream must be closed by the caller, and the connection behind it is not
        // disconnected here; a connection that gives no stream is.
        InputStream is = null;
        // conn is declared outside the try so the catch can disconnect it.
        HttpURLConnection conn = null;
        try {
            // If this returns null, the next call throws a NullPointerException, which the catch
            // turns into a null result.
            conn = createHttpGETUrlConnection(url, headers, params);
            is = conn.getInputStream();
        } catch (Exception e) {
            Log.printStackTrace(e);
            // closeConnection does nothing for a null conn, so this also covers a connection that
            // was never created.
            closeConnection(conn);
        }
        return is;
    }

    /**
     * 创建HTTP Get UrlConnection,耗时网络操作建议放在线程中执行
     *
     * @param url     URLConnection
     * @param headers Header
     * @param params  参数
     * @return HttpURLConnection
     */
    public static HttpURLConnection createHttpGETUrlConnection(String url, HttpParamsList headers, HttpParamsList params) {
        // Every exception here, including the IllegalArgumentException from getHttpConnection for
        // a null url, is caught and logged, so the caller only ever sees a null return.
        try {
            HttpURLConnection conn;
            // 将请求参数放入到URL的末尾,进行GET提交
            if (params != null) {
                String pString = "";
                int i = 0;
                boolean isHaveParam = false;
                // Only a '?' after the first character counts as an existing query; a '?' at index
                // 0 is treated as none, so the first parameter gets another '?'.
                int questionMarkIndex = url.indexOf("?");
                if (questionMarkIndex > 0) {
                    isHaveParam = true;
                } else {
                    isHaveParam = false;
                }
                for (HttpParam p : params) {
                    // Key and value are form-encoded in UTF-8, so a space becomes '+' and '&'
                    // becomes %26; a null value is sent as the text null.
                    String t = URLEncoder.encode(p.getKey(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8");
                    if (i == 0) {
                        if (isHaveParam) {
                            pString += "&" + t;
                        } else {
                            pString += "?" + t;
                        }
                    } else {
                        pString += "&" + t;
                    }
                    i++;
                }
                url += pString;
            }
            // Logs the full URL with every query value in it.
            Log.w(TAG, "executeHttpGETMethodStream->url=" + url);
            // If this returns null, the header calls below throw and the catch turns that into a
            // null return.
            conn = getHttpConnection(url);
            if (headers != null) {
                for (HttpParam p : headers) {
                    // setRequestProperty replaces any earlier value for the same key, so a
                    // repeated header key keeps only its last value.
                    conn.setRequestProperty(p.getKey(), p.getValue());
                }
            }
            // 请求完成后关闭连接
            conn.setRequestProperty("Connection", "close");
            // Nothing has been sent yet; the request goes out when the caller first connects,
            // reads the response code or opens the input stream.
            return conn;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return null;
    }

    /**
     * 获取响应码,非HTTP连接返回-1
     *
     * @param conn URLConnection
     */
    public static int getResponseCode(URLConnection conn) throws IOException {
        // -1 is returned for a null or non-HTTP connection; an IOException from the exchange is
        // passed to the caller, not caught.
        int responseCode = -1;
        if (HttpURLConnection.class.isInstance(conn)) {
            // Reading the code sends the request first if conn is not yet connected.
            responseCode = ((HttpURLConnection) conn).getResponseCode();
        } else if (HttpsURLConnection.class.isInstance(conn)) {
            responseCode = ((HttpsURLConnection) conn).getResponseCode();
        }
        return responseCode;
    }

    /**
     * HTTP Get方式请求,耗时网络操作建议放在线程中执行
     *
     * @param url     URL
     * @param headers Header
     * @param params  参数
     * @return String
     */
    public static String executeHttpGETMethod(String url, HttpParamsList headers, HttpParamsList params) {
        // Only null is rejected here; an empty url gets through, fails when the URL is parsed, and
        // gives a null stream.
        if (url == null) {
            throw new IllegalArgumentException("'url' must not be null.");
        }
        InputStream is = null;
        String result = null;
        is = executeHttpGETMethodStream(url, headers, params);
        // is is null when any step of the request failed, and is passed to
        // IOUtil.readStringWithLine unchanged.
        result = IOUtil.readStringWithLine(is, true);
        return result;
    }

    /**
     * HTTP Post方式请求,耗时网络操作建议放在线程中执行
     *
     * @param url     URL
     * @param headers Header
     * @param params  参数
     * @return InputStream
     */
    public static InputStream executeHttpPOSTMethodStream(String url, HttpParamsList headers, HttpParamsList params) {
        // Same contract as the GET stream method: the caller closes the returned stream, and a
        // failed request gives null with its connection disconnected.
        if (url == null) {
            throw new IllegalArgumentException("'url' must not be null.");
        }
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            // When params is non-null the body has already been written by this point, so
            // getInputStream only reads the response.
            conn = createHttpPOSTUrlConnection(url, headers, params);
            is = conn.getInputStream();
        } catch (Exception e) {
            Log.printStackTrace(e);
            closeConnection(conn);
        }
        return is;
    }

    /**
     * HTTP Post方式请求,耗时网络操作建议放在线程中执行
     *
     * @param url     URL
     * @param headers Header
     * @param params  参数
     * @return String
     */
    public static String executeHttpPOSTMethod(String url, HttpParamsList headers, HttpParamsList params) {
        // TextUtils.isEmpty also rejects an empty string here, unlike the GET variant, which only
        // checks for null.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("'url' must not be null.");
        }
        InputStream is = null;
        String result = null;
        is = executeHttpPOSTMethodStream(url, headers, params);
        // As in the GET variant, a null stream from a failed request is passed on unchanged.
        result = IOUtil.readStringWithLine(is, true);
        return result;
    }

    /**
     * 创建HTTP Post UrlConnection,耗时网络操作建议放在线程中执行
     *
     * @param url     URLConnection
     * @param headers Header
     * @param params  参数
     * @return HttpURLConnection
     */
    public static HttpURLConnection createHttpPOSTUrlConnection(String url, HttpParamsList headers, HttpParamsList params) {
        // Every request property must be set before getOutputStream below, because opening the
        // output sends the headers; this is why Content-Length is set before the stream is opened.
        try {
            HttpURLConnection conn;
            String content;
            conn = getHttpConnection(url);
            // 采用Post方式发送请求
            conn.setRequestMethod("POST");
            // charset is sent as a separate header of that name, not as part of a Content-Type.
            conn.setRequestProperty("charset", "utf-8");
            if (headers != null) {
                for (HttpParam p : headers) {
                    // Caller headers are applied after the charset header, so a caller key of
                    // charset replaces it.
                    conn.setRequestProperty(p.getKey(), p.getValue());
                }
            }
            // 允许写入请求体
            conn.setDoOutput(true);
            if (params != null) {
                // A null params sends no body, and the request then goes out when the caller first
                // reads from conn.
                content = params.toPostContent();
                Log.w(TAG, "executePost url=" + url);
                Log.w(TAG, "executePost params=" + content);
                // Content-Length counts UTF-8 bytes, not characters: a body a=é has 3 characters
                // but 4 bytes.
                byte[] data = content.getBytes("UTF-8");
                int len = data.length;
                Log.w(TAG, "executePost Content-Length=" + len);
                conn.setRequestProperty("Content-Length", len + "");
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(data);
                dos.flush();
                // Closing the body stream ends the upload; the response is left unread for the
                // caller, who must also disconnect.
                dos.close();
            }
            return conn;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        // null after any caught failure, including a null url or an error while the body is
        // written.
        return null;
    }

    /**
     * 创建HTTP Post UrlConnection,耗时网络操作建议放在线程中执行
     *
     * @param url     URLConnection
     * @param headers Header
     * @param params  Post内容参数
     * @return HttpURLConnection
     */
    public static HttpURLConnection createHttpPOSTUrlConnection(String url, HttpParamsList headers, HttpParamsList params, int timeOut) {
        // Same steps as the previous overload, except that timeOut milliseconds replace the
        // default three-second timeouts.
        try {
            HttpURLConnection conn;
            String content;
            conn = getHttpConnection(url, timeOut);
            // 采用Post方式发送请求
            conn.setRequestMethod("POST");
            conn.setRequestProperty("charset", "utf-8");
            if (headers != null) {
                for (HttpParam p : headers) {
                    conn.setRequestProperty(p.getKey(), p.getValue());
                }
            }
            // 允许写入请求体
            conn.setDoOutput(true);
            if (params != null) {
                content = params.toPostContent();
                Log.w(TAG, "executePost url=" + url);
                Log.w(TAG, "executePost params=" + content);
                byte[] data = content.getBytes("UTF-8");
                int len = data.length;
                Log.w(TAG, "executePost Content-Length=" + len);
                conn.setRequestProperty("Content-Length", len + "");
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(data);
                dos.flush();
                dos.close();
            }
            return conn;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return null;
    }

    /**
     * 创建HTTP Post UrlConnection,耗时网络操作建议放在线程中执行
     *
     * @param url     URLConnection
     * @param headers Header
     * @param data    Post内容参数
     * @return HttpURLConnection
     */
    public static HttpURLConnection createHttpPOSTUrlConnection(String url, HttpParamsList headers, byte[] data) {
        // A null data array throws at data.length and is caught, giving null; unlike the params
        // overloads, this one sets no Content-Length header itself.
        try {
            HttpURLConnection conn;
            conn = getHttpConnection(url);
            // 采用Post方式发送请求
            conn.setRequestMethod("POST");
            conn.setRequestProperty("charset", "utf-8");
            if (headers != null) {
                for (HttpParam p : headers) {
                    conn.setRequestProperty(p.getKey(), p.getValue());
                }
            }
            // 允许写入请求体
            conn.setDoOutput(true);
            Log.w(TAG, "executePost url=" + url);
            Log.w(TAG, "executePost Content-Length=" + data.length);
            // Set after the caller's headers, so it replaces any Content-Type they passed.
            conn.setRequestProperty("Content-Type", "application/json");
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.write(data);
            dos.flush();
            dos.close();
            return conn;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return null;
    }

    /**
     * 创建HTTP Post UrlConnection,耗时网络操作建议放在线程中执行
     *
     * @param url     URLConnection
     * @param headers Header
     * @param content Post内容参数
     * @return HttpURLConnection
     */
    public static HttpURLConnection createHttpPOSTUrlConnection(String url, HttpParamsList headers, String content) {
        // A null content writes no body and sets no Content-Type; otherwise the UTF-8 bytes are
        // sent as JSON, and len is only logged, with no Content-Length header set.
        try {
            HttpURLConnection conn;
            conn = getHttpConnection(url);
            // 采用Post方式发送请求
            conn.setRequestMethod("POST");
            conn.setRequestProperty("charset", "utf-8");
            if (headers != null) {
                for (HttpParam p : headers) {
                    conn.setRequestProperty(p.getKey(), p.getValue());
                }
            }
            // 允许写入请求体
            conn.setDoOutput(true);
            if (content != null) {
                Log.w(TAG, "executePost url=" + url);
                Log.w(TAG, "executePost params=" + content);
                byte[] data = content.getBytes("UTF-8");
                int len = data.length;
                Log.w(TAG, "executePost Content-Length=" + len);
                conn.setRequestProperty("Content-Type", "application/json");
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(data);
                dos.flush();
                dos.close();
            }
            return conn;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return null;
    }

    /**
     * 创建HTTP Post UrlConnection,耗时网络操作建议放在线程中执行(*)
     *
     * @param url         URLConnection
     * @param headers     Header
     * @param content     Post内容参数
     * @param queryParams 带在url后面的参数
     * @return HttpURLConnection
     */
    public static HttpURLConnection createHttpPOSTUrlConnection(String url, HttpParamsList headers, String content, HttpParamsList queryParams) {
        // Combines the query building of createHttpGETUrlConnection with the JSON body of the
        // content overload; Connection: close is requested only when there is a body.
        try {
            HttpURLConnection conn;
            // 将查询参数放入到URL的末尾
            if (queryParams != null) {
                String pString = "";
                int i = 0;
                boolean isHaveParam = false;
                // Same rule as the GET builder: a '?' at index 0 does not count as an existing
                // query.
                int questionMarkIndex = url.indexOf("?");
                if (questionMarkIndex > 0) {
                    isHaveParam = true;
                } else {
                    isHaveParam = false;
                }
                for (HttpParam p : queryParams) {
                    String t = URLEncoder.encode(p.getKey(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8");
                    if (i == 0) {
                        if (isHaveParam) {
                            pString += "&" + t;
                        } else {
                            pString += "?" + t;
                        }
                    } else {
                        pString += "&" + t;
                    }
                    i++;
                }
                url += pString;
            }
            conn = getHttpConnection(url);
            // 采用Post方式发送请求
            conn.setRequestMethod("POST");
            conn.setRequestProperty("charset", "utf-8");
            if (headers != null) {
                for (HttpParam p : headers) {
                    conn.setRequestProperty(p.getKey(), p.getValue());
                }
            }
            // 允许写入请求体
            conn.setDoOutput(true);
            if (content != null) {
                Log.w(TAG, "executePost url=" + url);
                Log.w(TAG, "executePost params=" + content);
                byte[] data = content.getBytes("UTF-8");
                int len = data.length;
                Log.w(TAG, "executePost Content-Length=" + len);
                // Content-Type and the Connection header below are set after the caller's headers,
                // replacing any values given for those keys.
                conn.setRequestProperty("Content-Type", "application/json");
                // 请求完成后关闭连接
                conn.setRequestProperty("Connection", "close");
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(data);
                dos.flush();
                dos.close();
            }
            return conn;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return null;
    }

    /**
     * 创建HTTP Post UrlConnection,耗时网络操作建议放在线程中执行(*)
     *
     * @param url         URLConnection
     * @param headers     Header
     * @param content     Post内容参数
     * @param queryParams 带在url后面的参数
     * @return HttpURLConnection
     */
    public static HttpURLConnection createHttpPOSTUrlConnection(String url, HttpParamsList headers, String content, HttpParamsList queryParams, int timeout) {
        // Same as the previous overload, with timeout milliseconds used for both connect and read.
        try {
            HttpURLConnection conn;
            // 将查询参数放入到URL的末尾
            if (queryParams != null) {
                String pString = "";
                int i = 0;
                boolean isHaveParam = false;
                int questionMarkIndex = url.indexOf("?");
                if (questionMarkIndex > 0) {
                    isHaveParam = true;
                } else {
                    isHaveParam = false;
                }
                for (HttpParam p : queryParams) {
                    String t = URLEncoder.encode(p.getKey(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8");
                    if (i == 0) {
                        if (isHaveParam) {
                            pString += "&" + t;
                        } else {
                            pString += "?" + t;
                        }
                    } else {
                        pString += "&" + t;
                    }
                    i++;
                }
                url += pString;
            }
            conn = getHttpConnection(url, timeout);
            // 采用Post方式发送请求
            conn.setRequestMethod("POST");
            conn.setRequestProperty("charset", "utf-8");
            if (headers != null) {
                for (HttpParam p : headers) {
                    conn.setRequestProperty(p.getKey(), p.getValue());
                }
            }
            // 允许写入请求体
            conn.setDoOutput(true);
            if (content != null) {
                Log.w(TAG, "executePost url=" + url);
                Log.w(TAG, "executePost params=" + content);
                byte[] data = content.getBytes("UTF-8");
                int len = data.length;
                Log.w(TAG, "executePost Content-Length=" + len);
                conn.setRequestProperty("Content-Type", "application/json");
                // 请求完成后关闭连接
                conn.setRequestProperty("Connection", "close");
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(data);
                dos.flush();
                dos.close();
            }
            return conn;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return null;
    }

    /**
     * 截取url中最后一个"/"之后的部分
     *
     * @param url
     * @return
     */
    public static String getLastName(String url) {
        // A null url gives null back rather than throwing.
        if (url == null) {
            return null;
        }
        int index = url.lastIndexOf("/");
        if (index < 0) {
            return url;
        }
        return url.substring(index + 1, url.length());
    }

    public static void closeConnection(URLConnection conn) {
        // A null or non-HTTP connection is ignored; disconnect can close the socket behind an open
        // stream, so call this only after any stream from conn is finished.
        if (conn != null && conn instanceof HttpURLConnection) {
            ((HttpURLConnection) conn).disconnect();
        } else if (conn != null && conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).disconnect();
        }
    }

    /**
     * 从url中获取参数
     */
    public static Map<String, String> getParamsFromUrl(String url) {
        // With no '?', indexOf gives -1, so substring starts at 0 and the whole url is parsed as
        // parameters; a null url throws a NullPointerException here.
        String paramsStr = url.substring(url.indexOf("?") + 1);
        if (paramsStr == null) {
            return null;
        }
        String paramsArray[] = paramsStr.split("&");
        if (paramsArray == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String str : paramsArray) {
            // Pairs without a value add nothing: 'a=' and 'b' are skipped because split drops
            // trailing empty parts, while 'x=1=2' stores x -> 1. Values are not URL-decoded, and a
            // repeated key keeps its last value.
            String[] strArr = str.split("=");
            if (strArr != null && strArr.length > 1) {
                map.put(strArr[0], strArr[1]);
            }
        }
        return map;
    }
}
