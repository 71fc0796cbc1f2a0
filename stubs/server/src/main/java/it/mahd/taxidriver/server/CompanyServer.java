package it.mahd.taxidriver.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stand-in for the taxi company's server (Url.getBaseApiUrl), which cannot be had here: a small
 * HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 on the port it is given
 * (0 picks a free one). It computes every answer from the request, from its own data file
 * company-server.json (the company code, the known device IMEIs, the drivers with their vehicle,
 * the KDV accounts and the admins) and from the sessions it has handed out: one DriverState per
 * token. Each path has its own handler; a new endpoint is one more route(...) line.
 *
 * Run it by itself (port 8080):
 * mvn -q test-compile exec:java -Dexec.mainClass=it.mahd.taxidriver.server.CompanyServer -Dexec.classpathScope=test -Dexec.args=8080
 */
public class CompanyServer {

    /**
     * What the server knows of one logged-in driver, kept under the token it was given.
     */
    public static class DriverState {
        public final JsonObject account;
        public final String imei;
        public final boolean kdv;
        /** The position sent with the login; null when the login sent none. */
        public Double lat;
        public Double lng;

        DriverState(JsonObject account, String imei, boolean kdv) {
            this.account = account;
            this.imei = imei;
            this.kdv = kdv;
        }
    }

    /**
     * One request as a handler sees it: the query's parameters and the JSON body (empty if none).
     */
    public static class Request {
        public final Map<String, String> query;
        public final JsonObject body;

        Request(Map<String, String> query, JsonObject body) {
            this.query = query;
            this.body = body;
        }
    }

    /**
     * Computes the JSON answer of one path.
     */
    public interface Endpoint {
        JsonObject answer(Request request);
    }

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, DriverState> sessions = new ConcurrentHashMap<>();

    public CompanyServer(int port) throws IOException {
        try (InputStream in = CompanyServer.class.getResourceAsStream("company-server.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/api/AuthenticalDevice/Login3", this::login);
        route("/device/loginmoiver2", this::loginKdv);
        route("/device/gettoken", this::getToken);
        route("/device/quenmatkhau", this::forgotPassword);
        route("/device/admincheck", this::adminCheck);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        CompanyServer server = new CompanyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Company server stand-in on http://127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * The state of the driver holding this token, or null.
     */
    public DriverState session(String token) {
        return sessions.get(token);
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Serves one exact path: the query and JSON body go to the endpoint, its answer goes back as
     * JSON with 200; a body that is not a JSON object gets 400, any other path under it 404.
     */
    private void route(String path, Endpoint endpoint) {
        http.createContext(path, exchange -> {
            try {
                if (!exchange.getRequestURI().getPath().equals(path)) {
                    reply(exchange, 404, "");
                    return;
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JsonObject json;
                try {
                    JsonElement parsed = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
                    json = parsed.getAsJsonObject();
                } catch (RuntimeException e) {
                    reply(exchange, 400, "Body is not a JSON object");
                    return;
                }
                reply(exchange, 200, endpoint.answer(new Request(query(exchange), json)).toString());
            } finally {
                exchange.close();
            }
        });
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    // ---- endpoints ----

    /**
     * Driver login, with or without the phone's position: {UserName, Pwd, Imei, SoTai} plus
     * {CompanyId, Lat, Lng}. The vehicle number must be the driver's own.
     */
    private JsonObject login(Request request) {
        return logIn(request, "drivers", false);
    }

    /**
     * KDV login: {Os, Key, SoTai, UserName, Pwd, Imei}; the vehicle number comes from the account.
     */
    private JsonObject loginKdv(Request request) {
        return logIn(request, "kdv", true);
    }

    private JsonObject logIn(Request request, String accounts, boolean kdv) {
        JsonObject body = request.body;
        String imei = text(body, "Imei");
        if (!knownDevice(imei)) {
            return status(0, "Không tìm thấy thiết bị");
        }
        if (body.has("CompanyId") && !text(data, "company").equals(text(body, "CompanyId"))) {
            return status(0, "Sai mã công ty");
        }
        JsonObject account = account(accounts, text(body, "UserName"));
        if (account == null || !text(account, "password").equals(text(body, "Pwd"))) {
            return status(0, "Sai tên đăng nhập hoặc mật khẩu");
        }
        if (!kdv && !text(account, "sotai").equals(text(body, "SoTai"))) {
            return status(0, "Số tài " + text(body, "SoTai") + " không phải xe của tài xế này");
        }
        String token = UUID.randomUUID().toString();
        DriverState state = new DriverState(account, imei, kdv);
        if (body.has("Lat") && body.has("Lng")) {
            state.lat = body.get("Lat").getAsDouble();
            state.lng = body.get("Lng").getAsDouble();
        }
        sessions.put(token, state);
        JsonObject answer = status(1, token);
        answer.addProperty("bs", text(account, "bs"));
        answer.addProperty("model", text(account, "model"));
        answer.addProperty("socho", account.get("seats").getAsInt());
        answer.addProperty("Icon", text(account, "icon"));
        answer.addProperty("sotai", text(account, "sotai"));
        return answer;
    }

    /**
     * {UserName, CompanyId, Imei}: the token of that driver's session on that device.
     */
    private JsonObject getToken(Request request) {
        String user = text(request.body, "UserName");
        String imei = text(request.body, "Imei");
        if (!knownDevice(imei)) {
            return status(0, "Không tìm thấy thiết bị");
        }
        if (!text(data, "company").equals(text(request.body, "CompanyId"))) {
            return status(0, "Sai mã công ty");
        }
        for (Map.Entry<String, DriverState> session : sessions.entrySet()) {
            DriverState state = session.getValue();
            if (state.imei.equals(imei) && text(state.account, "user").equals(user)) {
                return status(1, session.getKey());
            }
        }
        return status(0, "Tài xế chưa đăng nhập trên thiết bị này");
    }

    /**
     * ?sdt=&imei=: accepted when the phone number is an account's user name on a known device.
     */
    private JsonObject forgotPassword(Request request) {
        String phone = request.query.getOrDefault("sdt", "");
        if (!knownDevice(request.query.getOrDefault("imei", ""))) {
            return status(0, "Không tìm thấy thiết bị");
        }
        if (account("drivers", phone) == null && account("kdv", phone) == null) {
            return status(0, "Số điện thoại chưa đăng ký");
        }
        return status(1, "Đã gửi mật khẩu đến số " + phone);
    }

    /**
     * {UserName, Pwd} of an admin: a fresh admin token.
     */
    private JsonObject adminCheck(Request request) {
        JsonObject admin = account("admins", text(request.body, "UserName"));
        if (admin == null || !text(admin, "password").equals(text(request.body, "Pwd"))) {
            return status(0, "Sai tài khoản hoặc mật khẩu quản trị");
        }
        return status(1, UUID.randomUUID().toString());
    }

    // ---- data ----

    private boolean knownDevice(String imei) {
        for (JsonElement known : data.getAsJsonArray("devices")) {
            if (known.getAsString().equals(imei)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject account(String kind, String user) {
        for (JsonElement element : data.getAsJsonArray(kind)) {
            JsonObject account = element.getAsJsonObject();
            if (text(account, "user").equals(user)) {
                return account;
            }
        }
        return null;
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject status(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }
}
