/*
 * Runs a JDK HttpServer whose /device handler records each request's method, raw query, token,
 * Content-Type and Connection headers and body, and answers "ok". The test then checks what
 * HttpUtils' GET and POST connections send. Each request overwrites the recorded fields. The
 * server answers only after recording, so once the response code has been read the fields describe
 * that request.
 */
package com.fenritor.network.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private HttpServer server;
    private String url;
    /** What the server saw of the last request. */
    private String method, query, token, contentType, connection, body;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, and the URL is built from the port that was
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/device", exchange -> {
            method = exchange.getRequestMethod();
            query = exchange.getRequestURI().getRawQuery();
            token = exchange.getRequestHeaders().getFirst("token");
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            connection = exchange.getRequestHeaders().getFirst("Connection");
            // The whole body is read before the answer is sent, so a POST's JSON is kept in full.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/device";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getAndPostCarryHeadersParametersAndBody() throws IOException {
        HttpParamsList headers = HttpParamsList.putQuick("token", "abc");
        // Parameters keep the order they were put in, as the expected query shows, and the null
        // value checks that one empty parameter does not stop the request.
        HttpParamsList params = HttpParamsList.putQuick("sdt", "0901").put("imei", "42").put("note", null);

        HttpURLConnection get = HttpUtils.createHttpGETUrlConnection(url, headers, params);
        assertEquals(200, get.getResponseCode());
        assertEquals("GET", method);
        // A null value goes as "null" and does not stop the request.
        assertEquals("sdt=0901&imei=42&note=null", query);
        assertEquals("abc", token);
        // The GET is expected to ask the server to close the connection instead of keeping it
        // open.
        assertEquals("close", connection);

        // The POST carries its JSON as the body, and its parameters still go form-encoded in the
        // query string.
        HttpURLConnection post = HttpUtils.createHttpPOSTUrlConnection(url, headers, "{\"a\":1}",
                HttpParamsList.putQuick("model", "Kia Morning").put("idCuoc", "7"), 5000);
        assertEquals(200, post.getResponseCode());
        assertEquals("POST", method);
        // Encoded, a value with a space arrives whole.
        assertEquals("model=Kia+Morning&idCuoc=7", query);
        assertEquals("abc", token);
        assertEquals("application/json", contentType);
        assertEquals("{\"a\":1}", body);
    }
}
