package it.mahd.taxidriver.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * A stand-in for the taxi company's server (Url.getBaseApiUrl), which cannot be had here: a small
 * HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 on the port it is given
 * (0 picks a free one). It computes every answer from the request, from its own data file
 * company-server.json (the company code, the known device IMEIs, the drivers with their vehicle,
 * the KDV accounts and the admins) and from the sessions it has handed out: one DriverState per
 * token. Each path has its own handler; a new endpoint is one more route(...) line. It also
 * answers Google Directions' requests (Url.getDirectionsUrl) with a straight-line route.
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
        /** The last position the car sent (with the login or a sync); null until one comes. */
        public Double lat;
        public Double lng;
        /** The car's state: 1 free, 2 busy, 3 queued, 4 offered a booking, 5 picking up, 6 on a trip. */
        public int state = 1;
        /** When the car joined the queue (state 3), for its rank. */
        public long queuedAt;
        /** A message the company sends with the next sync (command 33), or null. */
        public String message;
        /** A JSON message the company sends with every sync (command 35) until its next message, or null. */
        public String notice;
        /** The log file the company asks for with the next sync (command 26), or null. */
        public String logRequest;
        /** The trip under way (state 6), or null. */
        public JsonObject trip;
        /** The booking offered to the car (state 4), or null. */
        public JsonObject offer;
        /** The booking the car took, from its accept until the trip ends or is cancelled; or null. */
        public JsonObject booking;
        /** How many times the driver told the customer the car is waiting (command 7). */
        public int reminders;
        /** The bookings offered to the car, those it took, and those it refused or cancelled. */
        public int offered, accepted, refused;
        /** The trips the car ended, oldest first, with the keys of the app's trip history. */
        public final List<JsonObject> trips = new ArrayList<>();
        /** The log files the car uploaded, by arrival. */
        public final List<byte[]> logs = new ArrayList<>();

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
        /** The "token" header, or "". */
        public final String token;

        Request(Map<String, String> query, JsonObject body, String token) {
            this.query = query;
            this.body = body;
            this.token = token;
        }
    }

    /**
     * Computes the JSON answer of one path.
     */
    public interface Endpoint {
        JsonElement answer(Request request);
    }

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, DriverState> sessions = new ConcurrentHashMap<>();
    /** The Id of the last booking taken by /stub/booking. */
    private int lastBookingId;
    /** How many routes Directions was asked for. */
    public volatile int routesAsked;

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
        route("/device/taxiVer4", this::sync);
        route("/device/history", this::history);
        route("/device/getprice", this::price);
        route("/api/Device/XacNhanChacCuDonKhach", this::confirmPickup);
        route("/maps/api/directions/json", this::directions);
        route("/device/getconfig", request -> data.get("config"));
        route("/images/" + text(data, "company") + "/DriverAppConfig.json.jpg", request -> data.get("appConfig"));
        route("/stub/message", this::queueMessage);
        route("/stub/logout", this::logOut);
        route("/stub/getlog", this::requestLog);
        route("/stub/booking", this::booking);
        route("/stub/vacant", this::vacant);
        http.createContext("/driver/getavata", this::avatar);
        http.createContext("/device/uploadlog", this::uploadLog);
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
                String token = exchange.getRequestHeaders().getFirst("token");
                Request request = new Request(query(exchange), json, token == null ? "" : token);
                reply(exchange, 200, endpoint.answer(request).toString());
            } finally {
                exchange.close();
            }
        });
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        reply(exchange, code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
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
        // A new login ends the account's earlier session.
        sessions.values().removeIf(earlier -> earlier.account == account);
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


    /**
     * The car's sync: {Cmd, Lat, Lng} with its token. The position is kept, the command is applied
     * to the car's state as its button says, and the answer carries the state and the driver's
     * figures. An unknown token is answered with State 0: logged out.
     */
    private JsonObject sync(Request request) {
        DriverState car = sessions.get(request.token);
        JsonObject answer = new JsonObject();
        if (car == null) {
            answer.addProperty("State", 0);
            answer.addProperty("Rank", -1);
            answer.addProperty("Message", "Xe đã đăng xuất");
            for (String key : new String[]{"Fee", "Distance", "Gps", "Gsm", "InArea"}) {
                answer.addProperty(key, 0);
            }
            for (String key : new String[]{"DriverName", "DriverId", "Manv", "TimeUpdate"}) {
                answer.addProperty(key, "");
            }
            return answer;
        }
        synchronized (car) {
            if (request.body.has("Lat") && request.body.has("Lng")) {
                car.lat = request.body.get("Lat").getAsDouble();
                car.lng = request.body.get("Lng").getAsDouble();
            }
            if (car.trip != null && car.lat != null && !car.trip.has("stop")) {
                addDistance(car.trip, car.lat, car.lng);
            }
            boolean inZone = inZone(car);
            int command = request.body.has("Cmd") ? request.body.get("Cmd").getAsInt() : 0;
            switch (command) {
                case 6: // nhận cuốc
                case 100: // nhận cuốc, tùng điểm
                    if (car.offer != null) {
                        car.booking = take(car.offer, car) ? car.offer : null;
                        car.offer = null;
                        car.accepted += car.booking != null ? 1 : 0;
                        car.state = car.booking != null ? 5 : 1;
                    }
                    break;
                case 101: // từ chối
                case 107: // bỏ qua, or the offer's time ran out
                    if (car.offer != null) {
                        car.offer = null;
                        car.refused++;
                        car.state = 1;
                    }
                    break;
                case 7: // nhắc khách: the company tells the customer the car is waiting
                    car.reminders++;
                    break;
                case 2: // báo bận
                    car.state = 2;
                    break;
                case 1: // xếp tài, only inside the queue's zone
                    if (inZone) {
                        car.state = 3;
                        car.queuedAt = System.nanoTime();
                    }
                    break;
                case 5: // khách vẫy
                case 9: // đón được khách
                case 102: // the meter hired
                    if (car.trip == null) {
                        car.state = 6;
                        car.trip = startTrip(car);
                    }
                    break;
                case 22: // kết thúc: the car's meter stops, its fare and distance stay as they are
                    if (car.trip != null) {
                        car.trip.addProperty("stop", true);
                    }
                    break;
                case 106: // KDV's kết thúc, once the fare is confirmed
                    if (car.trip != null) {
                        endTrip(car);
                    }
                    car.state = 1;
                    car.booking = null;
                    break;
                case 4: // hủy báo bận
                case 3: // hủy xếp tài
                case 8: // khách hủy
                case 15: // tài xế hủy
                    car.refused += command == 15 && car.booking != null ? 1 : 0;
                    if (car.trip != null) {
                        // A trip cancelled on the way ends unfinished.
                        JsonObject trip = car.trip;
                        endTrip(car);
                        trip.addProperty("IsComplete", false);
                    }
                    car.state = 1;
                    car.booking = null;
                    break;
                default: // 0 only reports; 105, KDV's start sent after its 9, changes nothing here
                    break;
            }
            JsonObject account = car.account;
            String message = car.message;
            car.message = null;
            String logRequest = message == null ? car.logRequest : null;
            if (logRequest != null) {
                car.logRequest = null;
                JsonObject getLog = new JsonObject();
                getLog.addProperty("FileName", logRequest);
                getLog.addProperty("Time", now());
                answer.add("GetLog", getLog);
            }
            String notice = message == null && logRequest == null ? car.notice : null;
            answer.addProperty("State", message != null ? 33 : logRequest != null ? 26 : notice != null ? 35 : car.state);
            answer.addProperty("Rank", car.state == 3 ? rank(car) : -1);
            answer.addProperty("Message", message != null ? message : notice != null ? notice : "");
            // A KDV car has no taximeter: its fare is the booking's.
            double distance = car.trip == null || car.kdv ? 0 : car.trip.get("Distacne").getAsDouble();
            answer.addProperty("Fee", car.trip == null || car.kdv ? 0 : fare(account, distance));
            answer.addProperty("Distance", distance);
            answer.addProperty("Gps", car.lat != null && (car.lat != 0 || car.lng != 0) ? 1 : 0);
            answer.addProperty("Gsm", 1);
            answer.addProperty("InArea", inZone ? 1 : 0);
            answer.addProperty("DriverName", text(account, "name"));
            answer.addProperty("DriverId", text(account, "id"));
            answer.addProperty("Manv", text(account, "manv"));
            answer.addProperty("TimeUpdate", now());
            answer.addProperty("ViTien", account.get("vitien").getAsDouble());
            answer.addProperty("Vote", account.get("vote").getAsDouble());
            answer.addProperty("SoCuocNhan", car.accepted);
            answer.addProperty("SoCuocHuy", car.refused);
            answer.addProperty("SoCuocDuocDieu", car.offered);
            answer.add("Config", data.get("config"));
            // The customer: of the booking on offer, else of the one the car took.
            JsonObject customer = car.state == 4 ? car.offer : car.booking;
            if (customer != null) {
                answer.add("Info", customer);
            }
            // The car's position as the server last got it.
            if (car.lat != null) {
                JsonObject point = new JsonObject();
                point.addProperty("lat", car.lat);
                point.addProperty("lng", car.lng);
                answer.add("Point", point);
            }
            return answer;
        }
    }

    /**
     * A trip starting now where the car is; its distance grows with each position it sends until
     * its meter stops. The promotion is the booking's it came from, if any (its ticket is the
     * booking's Id).
     */
    private JsonObject startTrip(DriverState car) {
        JsonObject booking = car.booking;
        boolean sellOff = booking != null && Boolean.parseBoolean(text(booking, "isselloff"));
        JsonObject trip = new JsonObject();
        trip.addProperty("Id", UUID.randomUUID().toString());
        trip.addProperty("Account", text(car.account, "user"));
        trip.addProperty("CompanyId", text(data, "company"));
        trip.addProperty("DriverName", text(car.account, "name"));
        trip.addProperty("DriverPhone", text(car.account, "user"));
        trip.addProperty("TaxiId", text(car.account, "sotai"));
        trip.addProperty("TaxiSerial", text(car.account, "bs"));
        trip.addProperty("TimeBegin", now());
        trip.add("From", address(car.lat, car.lng));
        trip.addProperty("Distacne", 0.0);
        trip.addProperty("TicketSellOffId", sellOff ? text(booking, "Id") : "0");
        trip.addProperty("MoneySellOff", sellOff && booking.has("moneyselloff") ? booking.get("moneyselloff").getAsInt() : 0);
        trip.addProperty("IsSubPercent", sellOff && Boolean.parseBoolean(text(booking, "ispercent")));
        if (car.lat != null) {
            trip.addProperty("lastLat", car.lat);
            trip.addProperty("lastLng", car.lng);
        }
        return trip;
    }

    private static void addDistance(JsonObject trip, double lat, double lng) {
        if (trip.has("lastLat")) {
            double metres = metres(trip.get("lastLat").getAsDouble(), trip.get("lastLng").getAsDouble(), lat, lng);
            trip.addProperty("Distacne", trip.get("Distacne").getAsDouble() + metres);
        }
        trip.addProperty("lastLat", lat);
        trip.addProperty("lastLng", lng);
    }

    /**
     * Ends the car's trip where it is: its money is the fare of its distance, and it joins the
     * car's history.
     */
    private void endTrip(DriverState car) {
        JsonObject trip = car.trip;
        car.trip = null;
        trip.remove("lastLat");
        trip.remove("lastLng");
        trip.remove("stop");
        trip.addProperty("TimeEnd", now());
        trip.add("To", address(car.lat, car.lng));
        trip.addProperty("Money", fare(car.account, trip.get("Distacne").getAsDouble()));
        trip.addProperty("IsComplete", true);
        car.trips.add(trip);
    }

    /**
     * ?begin=&end= (yyyy-MM-dd'T'HH:mm:ss) with the token: the trips that driver ended whose
     * TimeBegin lies in [begin, end], oldest first; an unknown token gets an empty list.
     */
    private JsonArray history(Request request) {
        JsonArray answer = new JsonArray();
        DriverState car = sessions.get(request.token);
        if (car == null) {
            return answer;
        }
        String begin = request.query.getOrDefault("begin", "");
        String end = request.query.getOrDefault("end", "");
        synchronized (car) {
            for (JsonObject trip : car.trips) {
                // The times share one zero-padded format, so text order is time order.
                String timeBegin = text(trip, "TimeBegin");
                if (timeBegin.compareTo(begin) >= 0 && timeBegin.compareTo(end) <= 0) {
                    answer.add(trip.deepCopy());
                }
            }
        }
        return answer;
    }

    /**
     * The tariff of the car's model and seats: the opening price, then the price per km.
     */
    private double fare(JsonObject account, double metres) {
        for (JsonElement element : data.getAsJsonArray("tariffs")) {
            JsonObject tariff = element.getAsJsonObject();
            if (text(tariff, "model").equals(text(account, "model")) && tariff.get("socho").getAsInt() == account.get("seats").getAsInt()) {
                return tariffFare(tariff, metres);
            }
        }
        return 0;
    }

    private static double tariffFare(JsonObject tariff, double metres) {
        return Math.round(tariff.get("open").getAsDouble() + tariff.get("perKm").getAsDouble() * metres / 1000);
    }

    /**
     * ?model=&idCuoc= with {distance (metres), latFrom, lngFrom, latTo, lngTo}: that distance's fare
     * by each tariff whose model starts with the model sent, as {"data": [{model, socho, price}]}.
     */
    private JsonObject price(Request request) {
        double metres = request.body.get("distance").getAsDouble();
        String model = request.query.getOrDefault("model", "");
        JsonArray prices = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("tariffs")) {
            JsonObject tariff = element.getAsJsonObject();
            if (text(tariff, "model").startsWith(model)) {
                JsonObject price = new JsonObject();
                price.addProperty("model", text(tariff, "model"));
                price.addProperty("socho", tariff.get("socho").getAsInt());
                price.addProperty("price", tariffFare(tariff, metres));
                prices.add(price);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", prices);
        return answer;
    }

    /**
     * With the token: the driver confirms he will pick up the customer of the booking he took
     * (state 5), after which the app shows the customer's phone number.
     */
    private JsonObject confirmPickup(Request request) {
        DriverState car = sessions.get(request.token);
        if (car == null || car.state != 5 || car.booking == null) {
            return status(0, "Không có cuốc xe đang đón");
        }
        return status(1, "Đã xác nhận đón cuốc xe " + car.booking.get("Id").getAsInt());
    }

    /**
     * Google Directions' stand-in: ?origin=lat,lng&destination=lat,lng gets one route of one leg
     * (and one step), the straight line between the two points driven at 30 km/h, with that line
     * as its overview polyline.
     */
    private JsonObject directions(Request request) {
        routesAsked++;
        // Unlike Google Directions, this reads only lat,lng pairs: an address given as origin or
        // destination throws here, and any key sent is ignored.
        String[] from = request.query.getOrDefault("origin", "").split(",");
        String[] to = request.query.getOrDefault("destination", "").split(",");
        double[][] points = {{Double.parseDouble(from[0]), Double.parseDouble(from[1])}, {Double.parseDouble(to[0]), Double.parseDouble(to[1])}};
        // Google follows the roads and their traffic; here the distance is the straight line and
        // the time assumes 30 km/h, e.g. 1,000 m gives 120 s.
        double metres = metres(points[0][0], points[0][1], points[1][0], points[1][1]);
        JsonObject leg = new JsonObject();
        leg.add("distance", value(Math.round(metres)));
        leg.add("duration", value(Math.round(metres / (30 / 3.6))));
        JsonArray steps = new JsonArray();
        steps.add(leg.deepCopy());
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject line = new JsonObject();
        line.addProperty("points", polyline(points));
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", line);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject answer = new JsonObject();
        answer.add("routes", routes);
        // Always OK, where Google can answer ZERO_RESULTS, NOT_FOUND or REQUEST_DENIED.
        answer.addProperty("status", "OK");
        return answer;
    }

    private static JsonObject value(long value) {
        JsonObject json = new JsonObject();
        json.addProperty("value", value);
        return json;
    }

    /**
     * Google's encoded polyline of the points: each coordinate as the change from the previous one
     * in 1e-5 degrees, zig-zag signed, in 5-bit chunks offset by 63.
     */
    private static String polyline(double[][] points) {
        StringBuilder encoded = new StringBuilder();
        long[] last = new long[2];
        for (double[] point : points) {
            for (int k = 0; k < 2; k++) {
                long value = Math.round(point[k] * 1e5);
                long bits = (value - last[k]) << 1;
                bits = value < last[k] ? ~bits : bits;
                last[k] = value;
                while (bits >= 0x20) {
                    encoded.append((char) ((0x20 | (bits & 0x1f)) + 63));
                    bits >>= 5;
                }
                encoded.append((char) (bits + 63));
            }
        }
        return encoded.toString();
    }

    private static JsonObject address(Double lat, Double lng) {
        JsonObject address = new JsonObject();
        address.addProperty("addr", lat == null ? "" : String.format(Locale.US, "%.5f, %.5f", lat, lng));
        return address;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    /**
     * Whether the car's last position lies inside the queue's zone (a circle in the data file).
     */
    private boolean inZone(DriverState car) {
        if (car.lat == null) {
            return false;
        }
        JsonObject zone = data.getAsJsonObject("zone");
        return metres(car.lat, car.lng, zone.get("lat").getAsDouble(), zone.get("lng").getAsDouble()) <= zone.get("radius").getAsDouble();
    }

    /**
     * The car's place in the queue: 1 for the car queued first.
     */
    private int rank(DriverState car) {
        int rank = 1;
        for (DriverState other : sessions.values()) {
            if (other != car && other.state == 3 && other.queuedAt < car.queuedAt) {
                rank++;
            }
        }
        return rank;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The company's own use: {sotai, message} queues a message for that car's next sync; {sotai,
     * notice} gives a JSON message (Type, Content, Time) it sends with every sync until the next.
     */
    private JsonObject queueMessage(Request request) {
        DriverState car = car(text(request.body, "sotai"));
        if (car == null) {
            return status(0, "Xe chưa đăng nhập");
        }
        car.notice = request.body.has("notice") ? request.body.get("notice").toString() : null;
        car.message = car.notice == null ? text(request.body, "message") : null;
        return status(1, "Đã gửi");
    }

    /**
     * The company's own use: {sotai, file} asks that car for one of its log files.
     */
    private JsonObject requestLog(Request request) {
        DriverState car = car(text(request.body, "sotai"));
        if (car == null) {
            return status(0, "Xe chưa đăng nhập");
        }
        car.logRequest = text(request.body, "file");
        return status(1, "Đã yêu cầu");
    }

    /**
     * The company's own use: {sotai} ends that car's session, so its next sync answers State 0.
     */
    private JsonObject logOut(Request request) {
        String sotai = text(request.body, "sotai");
        boolean removed = sessions.values().removeIf(car -> text(car.account, "sotai").equals(sotai));
        return status(removed ? 1 : 0, removed ? "Đã đăng xuất" : "Xe chưa đăng nhập");
    }

    /**
     * The company's own use: a booking with the keys ThongTinKhachHang names (name, phone, note,
     * location and end {lat, lng, addr}, money, distance, isselloff, selloffcode, ispercent,
     * moneyselloff, condition, description, IdBangGiaTuyen, bangGiaTuyen). It gets the next Id
     * and is offered to every free car (state 4) with its next sync; the first to accept takes it.
     */
    private JsonObject booking(Request request) {
        JsonObject booking = request.body.deepCopy();
        synchronized (this) {
            booking.addProperty("Id", ++lastBookingId);
        }
        int offered = 0;
        for (DriverState car : sessions.values()) {
            synchronized (car) {
                if (car.state == 1) {
                    car.offer = booking;
                    car.offered++;
                    car.state = 4;
                    offered++;
                }
            }
        }
        return offered == 0 ? status(0, "Không có xe rỗi") : status(1, booking.get("Id").getAsString());
    }

    /**
     * The driver presses VACANT on the car's meter, {sotai}: its trip ends and the car is free.
     */
    private JsonObject vacant(Request request) {
        DriverState car = car(text(request.body, "sotai"));
        if (car == null) {
            return status(0, "Xe chưa đăng nhập");
        }
        synchronized (car) {
            if (car.trip == null) {
                return status(0, "Đồng hồ không có cuốc");
            }
            endTrip(car);
            car.state = 1;
            car.booking = null;
        }
        return status(1, "Đồng hồ đã về rỗi");
    }

    /**
     * Gives the booking to the car unless another car took it first.
     */
    private static boolean take(JsonObject booking, DriverState car) {
        synchronized (booking) {
            if (booking.has("taxi")) {
                return false;
            }
            booking.addProperty("taxi", text(car.account, "sotai"));
            return true;
        }
    }

    private DriverState car(String sotai) {
        for (DriverState car : sessions.values()) {
            if (text(car.account, "sotai").equals(sotai)) {
                return car;
            }
        }
        return null;
    }

    /**
     * The avatar of ?driverId=: a small PNG in the driver's own colour, made from the id.
     */
    private void avatar(HttpExchange exchange) throws IOException {
        try {
            String id = query(exchange).getOrDefault("driverId", "");
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(0x404040 | (id.hashCode() & 0xBFBFBF)));
            graphics.fillOval(0, 0, 64, 64);
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            reply(exchange, 200, "image/png", png.toByteArray());
        } finally {
            exchange.close();
        }
    }

    /**
     * A log file the car sends (raw bytes, token header): kept with its session.
     */
    private void uploadLog(HttpExchange exchange) throws IOException {
        try {
            DriverState car = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("token")));
            byte[] log = exchange.getRequestBody().readAllBytes();
            if (car == null) {
                reply(exchange, 401, "Xe chưa đăng nhập");
                return;
            }
            car.logs.add(log);
            reply(exchange, 200, status(1, log.length + " bytes").toString());
        } finally {
            exchange.close();
        }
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
