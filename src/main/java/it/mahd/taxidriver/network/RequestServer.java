/*
 * Runs one HTTP GET or POST built by HttpUtils on the AsyncTask background thread and delivers the
 * body to a result callback and any failure text to an error callback. The type field selects the
 * builder, and only POST also sends the body and the timeout. doInBackground records error text
 * for a non-200 response, a null connection or any exception, and leaves json null in those cases.
 * onPostExecute calls the result listener first, then the error listener when an error was
 * recorded.
 */
package it.mahd.taxidriver.network;

import android.os.AsyncTask;

import com.fenritor.network.util.HttpParamsList;
import com.fenritor.network.util.HttpUtils;
import com.fenritor.util.StreamUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class RequestServer extends AsyncTask<String, String, String> {
    /**
     * Any other type value builds no connection, which leads to the "connection null" error.
     */
    public static final int POST = 0;
    public static final int GET = 1;
    HttpURLConnection conn;
    private String body;
    private HttpParamsList params;
    private int timeout;
    private HttpParamsList headers;
    private int type;
    /**
     * Written on the background thread and read in onPostExecute; it is reset at the start of
     * doInBackground.
     */
    String error =null;

    private ResultServerInterface resultServerInterface;
    private ErrorServerInterface errorServerInterface;

    public interface ResultServerInterface {
        void OnResultListener(String json);
    }
    public interface ErrorServerInterface {
        void OnErrorListener(String error);
    }
    public void setErrorServerInterface(ErrorServerInterface errorServerInterface) {
        this.errorServerInterface = errorServerInterface;
    }
    public RequestServer( int type, HttpParamsList headers, String body, HttpParamsList params) {
        this.type = type;
        this.headers = headers;
        this.body = body;
        this.params = params;
        // Default of 10 seconds; the timeout reaches only the POST builder.
        timeout = 10000;
    }
    public RequestServer( int type, HttpParamsList headers, String body, HttpParamsList params, ResultServerInterface resultServerInterface) {
        this.type = type;
        this.headers = headers;
        this.body = body;
        this.params = params;
        this.resultServerInterface = resultServerInterface;
        timeout = 10000;
    }
    public RequestServer( int type, HttpParamsList headers, String body, HttpParamsList params, int timeout, ResultServerInterface resultServerInterface) {
        this.type = type;
        this.headers = headers;
        this.body = body;
        this.params = params;
        this.resultServerInterface = resultServerInterface;
        this.timeout = timeout;
    }
    public RequestServer( int type, HttpParamsList headers, String body, HttpParamsList params, int timeout, ResultServerInterface resultServerInterface,ErrorServerInterface errorServerInterface) {
        this.type = type;
        this.headers = headers;
        this.body = body;
        this.params = params;
        this.resultServerInterface = resultServerInterface;
        this.timeout = timeout;
        this.errorServerInterface=errorServerInterface;
    }
    @Override
    protected String doInBackground(String... params) {
        String json = null;
        error=null;

        try {
            // The varargs params[0] is the URL, while this.params is the separate parameter list;
            // a malformed URL throws and is reported through error.
            URL url = new URL(params[0]);
            if (type == POST) {
                conn = HttpUtils.createHttpPOSTUrlConnection(url.toString(), headers, body,
                        this.params, timeout);
            } else if (type == GET) {
                conn = HttpUtils.createHttpGETUrlConnection(url.toString(), headers, this.params);
            }
            if (conn != null) {
                // Only 200 is success; a 201, for example, records its response message as the
                // error and delivers null.
                if (conn.getResponseCode() ==HttpURLConnection.HTTP_OK ) {
                    json = StreamUtil.slurp(conn.getInputStream());
                }else{
                     error=conn.getResponseMessage() ;
                }
                return json;
            } else {
                error="connection null";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The error text is the exception's toString().
            error=""+e;
        } finally {
            // Runs after the return as well, so the connection is disconnected on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return json;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The result listener is called unconditionally, with null on failure, so it must be set
        // by a constructor or setOnResultListener before execution.
        resultServerInterface.OnResultListener(s);
            if(error!=null&&errorServerInterface!=null)
                errorServerInterface.OnErrorListener(error);

    }
    public void setOnResultListener( ResultServerInterface resultServerInterface) {
        this.resultServerInterface = resultServerInterface;
    }
}
