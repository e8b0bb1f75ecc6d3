/*
 * Serves the app's JSON API on the JDK's HTTP server, keeping all data in one in-memory JsonObject
 * that is loaded from the seed file and changed in place by calls; reset reloads it and moves the
 * seeded sessions' start and end times onto today. Each request passes through handle, which picks
 * a handler from the endpoints map by path, reads a form-encoded body for .php paths and JSON
 * otherwise, and, for paths outside OPEN, needs an HMAC-SHA256-signed bearer token whose claims
 * become the handler's second argument. Handlers run under the instance lock, as do reset and db.
 * newSession opens sessions and end closes them: end writes an invoice priced by cost (periods
 * begun, times rate, times slots), then either marks it paid or adds its total to the vehicle's
 * balance. render shapes a stored session for replies, ok and fail wrap every reply, and a
 * RuntimeException from bad input becomes a FAILED reply with status 200.
 */
package parkingapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Stand-in for the parking API that PMIS calls (the real server can't be had here). It answers
 * every path the app uses, on the JDK's HTTP server, from the data in seed.json beside it, which it
 * changes as calls come in: sign-in issues a signed JWT (HS256, claims user_id, app_type and the
 * device), every call but the open ones (those the app sends with no token: the registration
 * check, sign-in, the device flags and the form report) needs it as its bearer token (else 401),
 * sessions start and end, invoices are computed from the tariff, notifications are read, reports
 * are stored. Replies are {"status": "OK" or "FAILED", "details": {"message", "content"}}.
 *
 * Start: java -cp ... parkingapi.ParkingApiServer [port, 8089] [seed file, stubs/server/seed.json]
 */
public class ParkingApiServer {

    private static final DateTimeFormatter LONG_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy 'at' hh:mm a", Locale.ENGLISH);
    private static final Gson GSON = new Gson();
    private static final List<String> OPEN = List.of("config/device/reg/status", "pos/login", "app/online.status",
            "report_wrong_parking.php");

    private final HttpServer http;
    private final Path seed;
    private final Map<String, BiFunction<JsonObject, JsonObject, JsonObject>> endpoints = new HashMap<>();
    private JsonObject db;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json"));
        System.out.println("Parking API stand-in on http://localhost:" + port + "/");
    }

    public static ParkingApiServer start(int port, Path seed) throws IOException {
        return new ParkingApiServer(port, seed);
    }

    private ParkingApiServer(int port, Path seed) throws IOException {
        this.seed = seed;
        reset();
        endpoints.put("config/device/reg/status", (body, me) -> ok(object("config_value", config("device_registration")), "Device registration status"));
        endpoints.put("pos/login", (body, me) -> login(body));
        endpoints.put("app/online.status", (body, me) -> {
            JsonObject flags = object("start", db.getAsJsonObject("config").get("start"));
            flags.add("end", db.getAsJsonObject("config").get("end"));
            flags.add("fallback", db.getAsJsonObject("config").get("fallback"));
            return ok(flags, "Configuration");
        });
        endpoints.put("user/profile", (body, me) -> profile(body));
        endpoints.put("user/auth/password.reset", (body, me) -> resetPassword(body, me));
        endpoints.put("log/online", (body, me) -> {
            if (user(me.get("user_id").getAsString()).get("suspended").getAsBoolean()) {
                JsonObject reply = fail("Your account is suspended");
                reply.addProperty("message", "SUSP001");
                return reply;
            }
            return ok(true, "Online");
        });
        endpoints.put("location/user", (body, me) -> locations(me));
        endpoints.put("description/list", (body, me) -> ok(db.get("descriptions"), "Clamp reasons"));
        endpoints.put("notification/list/recent", (body, me) -> notifications(body, me));
        endpoints.put("notification.read", (body, me) -> readNotification(body, me));
        endpoints.put("session/conductor/active.count", (body, me) -> ok(object("total_c", sessions(body, true).size()), "Active sessions"));
        endpoints.put("session/conductor/today.count", (body, me) -> ok(object("total_c", sessions(body, false).size()), "Sessions today"));
        endpoints.put("session/conductor/active", (body, me) -> activeSessions(body));
        endpoints.put("session/conductor/today", (body, me) -> {
            JsonArray list = new JsonArray();
            sessions(body, false).forEach(s -> list.add(render(s.getAsJsonObject())));
            return ok(list, "Sessions today");
        });
        endpoints.put("session/invoice/info", (body, me) -> invoiceInfo(body));
        endpoints.put("session/cost/estimate", (body, me) -> costEstimate(body));
        endpoints.put("session.start", (body, me) -> startSession(body, me));
        endpoints.put("session.end", (body, me) -> endSession(body, me));
        endpoints.put("vehicle/search", (body, me) -> searchVehicles(body));
        endpoints.put("vehicle.report_wrongparking", (body, me) -> report(body));
        endpoints.put("report_wrong_parking.php", (body, me) -> report(body));
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Back to the seed. Seeded sessions start and end that many minutes ago, scaled down when the
     * day is younger than the oldest of them, so that they all fall on today.
     */
    public synchronized void reset() throws IOException {
        db = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        JsonArray seeded = db.remove("sessions").getAsJsonArray();
        db.add("sessions", new JsonArray());
        db.add("reports", new JsonArray());
        long now = System.currentTimeMillis();
        long sinceMidnight = now - LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        double oldest = 1;
        for (JsonElement e : seeded) {
            oldest = Math.max(oldest, e.getAsJsonObject().get("started_minutes_ago").getAsDouble() * 60000);
        }
        double scale = Math.max(0, Math.min(1, (sinceMidnight - 1000) / oldest));
        for (JsonElement e : seeded) {
            JsonObject s = e.getAsJsonObject();
            JsonObject session = newSession(user(s.get("conductor_id").getAsString()), s.getAsJsonObject("device"),
                    vehicle(s.get("plate_number").getAsString()), location(s.get("location_id").getAsString()),
                    s.get("number_of_slots").getAsString(), now - (long) (s.get("started_minutes_ago").getAsDouble() * 60000 * scale));
            if (s.has("ended_minutes_ago")) {
                long end = now - (long) (s.get("ended_minutes_ago").getAsDouble() * 60000 * scale);
                if (s.has("ended_by_system")) {
                    session.addProperty("end", end);
                } else {
                    end(session, s.getAsJsonObject("device"), s.get("paper_ticket_payment").getAsString(), end);
                }
            }
        }
    }

    /**
     * The server's data as it stands: the seed's lists, with "sessions" and "reports" as stored.
     */
    public synchronized JsonObject db() {
        return db;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        JsonObject reply;
        try {
            JsonObject body = path.endsWith(".php") ? form(text) : text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            JsonObject claims = OPEN.contains(path) ? new JsonObject() : verify(exchange.getRequestHeaders().getFirst("Authorization"));
            BiFunction<JsonObject, JsonObject, JsonObject> endpoint = endpoints.get(path);
            if (endpoint == null) {
                code = 404;
                reply = fail("No such path: " + path);
            } else if (claims == null) {
                code = 401;
                reply = fail("A valid bearer token is required");
            } else {
                synchronized (this) {
                    reply = endpoint.apply(body, claims);
                }
            }
        } catch (RuntimeException e) {
            reply = fail("Bad request: " + e.getMessage());
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject login(JsonObject body) {
        JsonObject user = find("users", "username", text(body, "username"));
        if (user == null || !user.get("password").getAsString().equals(text(body, "password"))) {
            return fail("Wrong username or password");
        }
        JsonObject claims = object("user_id", user.get("user_id").getAsString());
        claims.add("app_type", user.get("app_type"));
        claims.addProperty("device_number", text(body, "device_number"));
        claims.addProperty("tag_number", text(body, "device_tag_number"));
        claims.addProperty("iat", Instant.now().getEpochSecond());
        String token = base64(object("alg", "HS256").toString().getBytes(StandardCharsets.UTF_8)) + "."
                + base64(claims.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject content = object("access_token", token + "." + base64(sign(token)));
        content.add("is_secure", user.get("is_secure"));
        return ok(content, "Welcome " + user.get("first_name").getAsString());
    }

    /**
     * The token's claims when its signature is good, else null.
     */
    private JsonObject verify(String authorization) {
        String[] parts = authorization == null ? new String[0] : authorization.replaceFirst("^Bearer ", "").split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(base64(sign(parts[0] + "." + parts[1])).getBytes(StandardCharsets.UTF_8),
                parts[2].getBytes(StandardCharsets.UTF_8))) {
            return null;
        }
        return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(db.get("secret").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject profile(JsonObject body) {
        JsonObject user = user(text(body, "user_id"));
        if (user == null) {
            return fail("No such user");
        }
        JsonObject content = new JsonObject();
        for (String key : new String[]{"first_name", "last_name", "username", "phone_number", "email"}) {
            content.add(key, user.get(key));
        }
        content.add("user_role", object("role_id", user.get("role_id").getAsString()));
        content.add("profile_photo", object("file_path", user.get("profile_photo").getAsString()));
        return ok(content, "Profile");
    }

    private JsonObject resetPassword(JsonObject body, JsonObject me) {
        if (text(body, "password").isEmpty()) {
            return fail("password is required");
        }
        JsonObject user = user(me.get("user_id").getAsString());
        user.addProperty("password", text(body, "password"));
        user.addProperty("is_secure", "1");
        return ok(true, "Password changed, sign in with the new one");
    }

    private JsonObject locations(JsonObject me) {
        JsonArray list = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("locations")) {
            JsonObject l = e.getAsJsonObject();
            if (l.getAsJsonArray("users").contains(me.get("user_id"))) {
                JsonObject row = location(l);
                row.add("total_slots", object("total_c", l.get("slots").getAsString()));
                row.add("lat", l.get("lat"));
                row.add("lng", l.get("lng"));
                list.add(row);
            }
        }
        return ok(list, "Assigned locations");
    }

    /**
     * The user's notifications, newest first; status 0 keeps the unread ones.
     */
    private JsonObject notifications(JsonObject body, JsonObject me) {
        boolean unreadOnly = body.has("status") && body.get("status").getAsInt() == 0;
        JsonArray list = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("user_id").equals(me.get("user_id")) && (!unreadOnly || n.get("status").getAsString().equals("UNREAD"))) {
                JsonObject row = object("notification_id", n.get("notification_id").getAsString());
                row.add("app_info", object("app_initials", n.get("app_initials").getAsString()));
                row.add("status", n.get("status"));
                row.add("notification", n.get("notification"));
                row.add("created_at", object("long_date", n.get("created_at").getAsString()));
                list.add(row);
            }
        }
        JsonObject content = object("total_records", list.size());
        content.add("notifications", list);
        return ok(content, "Notifications");
    }

    private JsonObject readNotification(JsonObject body, JsonObject me) {
        JsonObject n = find("notifications", "notification_id", text(body, "notification_id"));
        if (n == null || !n.get("user_id").equals(me.get("user_id"))) {
            return fail("No such notification");
        }
        n.addProperty("status", "READ");
        return ok(true, "Notification read");
    }

    /**
     * The conductor's sessions: those still active, or those started today.
     */
    private JsonArray sessions(JsonObject body, boolean active) {
        LocalDate today = LocalDate.now();
        JsonArray list = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject();
            boolean keep = active ? !s.has("end")
                    : Instant.ofEpochMilli(s.get("start").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate().equals(today);
            if (s.get("conductor_id").getAsString().equals(text(body, "conductor_id")) && keep) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Twenty active sessions a page, page 1 first.
     */
    private JsonObject activeSessions(JsonObject body) {
        JsonArray all = sessions(body, true);
        int page = body.has("page") ? body.get("page").getAsInt() : 1;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * 20; i < Math.min(all.size(), page * 20); i++) {
            list.add(render(all.get(i).getAsJsonObject()));
        }
        JsonObject content = object("list", list);
        content.addProperty("page", page);
        content.addProperty("total", all.size());
        return ok(content, "Active sessions");
    }

    private JsonObject invoiceInfo(JsonObject body) {
        JsonObject session = find("sessions", "session_id", text(body, "session_id"));
        if (session == null || !session.has("invoice")) {
            return fail("This session has no invoice");
        }
        JsonObject invoice = session.getAsJsonObject("invoice");
        JsonObject content = object("invoice_id", invoice.get("invoice_id").getAsString());
        content.add("invoice_id_c", invoice.get("invoice_id_c"));
        content.add("invoice_items", object("total", amount(invoice.get("total").getAsLong())));
        content.add("payment", payment(invoice));
        content.add("particulars", object("duration", invoice.get("duration").getAsString()));
        return ok(content, "Invoice");
    }

    private JsonObject costEstimate(JsonObject body) {
        for (JsonElement e : db.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject();
            if (!s.has("end") && s.get("vehicle_id").getAsString().equals(text(body, "vehicle_id"))) {
                return ok(amount(cost(s, minutes(s, System.currentTimeMillis()))), "Cost so far");
            }
        }
        return fail("This vehicle has no active session");
    }

    private JsonObject startSession(JsonObject body, JsonObject me) {
        for (String key : new String[]{"plate_number", "location_id", "number_of_slots"}) {
            if (text(body, key).isEmpty()) {
                return fail(key + " is required");
            }
        }
        JsonObject location = find("locations", "location_id", text(body, "location_id"));
        if (location == null || !location.getAsJsonArray("users").contains(me.get("user_id"))) {
            return fail("This location is not assigned to you");
        }
        if (!text(body, "number_of_slots").matches("[1-9][0-9]*")) {
            return fail("number_of_slots must be a whole number above 0");
        }
        String plate = text(body, "plate_number").toUpperCase(Locale.ENGLISH);
        JsonObject vehicle = vehicle(plate);
        if (vehicle == null) {
            vehicle = object("vehicle_id", String.valueOf(100 + db.getAsJsonArray("vehicles").size()));
            vehicle.addProperty("plate_number", plate);
            vehicle.addProperty("balance", 0);
            db.getAsJsonArray("vehicles").add(vehicle);
        }
        for (JsonElement e : db.getAsJsonArray("sessions")) {
            if (!e.getAsJsonObject().has("end") && e.getAsJsonObject().get("vehicle_id").equals(vehicle.get("vehicle_id"))) {
                return fail(plate + " already has an active session");
            }
        }
        JsonObject session = newSession(user(me.get("user_id").getAsString()), me, vehicle, location,
                text(body, "number_of_slots"), System.currentTimeMillis());
        return ok(render(session), "Session started for " + plate);
    }

    private JsonObject newSession(JsonObject conductor, JsonObject device, JsonObject vehicle, JsonObject location, String slots, long start) {
        JsonArray sessions = db.getAsJsonArray("sessions");
        JsonObject s = object("session_id", String.valueOf(sessions.size() + 1));
        s.addProperty("session_id_c", String.format("SES%05d", sessions.size() + 1));
        s.add("vehicle_id", vehicle.get("vehicle_id"));
        s.add("location_id", location.get("location_id"));
        s.add("conductor_id", conductor.get("user_id"));
        s.addProperty("number_of_slots", slots);
        s.addProperty("start", start);
        s.add("start_device", device(device));
        sessions.add(s);
        return s;
    }

    private JsonObject endSession(JsonObject body, JsonObject me) {
        JsonObject session = find("sessions", "session_id", text(body, "session_id"));
        if (session == null || session.has("end")) {
            return fail("This session is not active");
        }
        String paper = text(body, "paper_ticket_payment");
        if (!paper.equals("1") && !paper.equals("0")) {
            return fail("paper_ticket_payment must be 1 or 0");
        }
        end(session, me, paper, System.currentTimeMillis());
        JsonObject invoice = session.getAsJsonObject("invoice");
        JsonObject vehicle = find("vehicles", "vehicle_id", session.get("vehicle_id").getAsString());
        JsonObject rendered = render(session);
        JsonObject info = new JsonObject();
        for (String key : new String[]{"start_time", "end_time", "location", "number_of_slots"}) {
            info.add(key, rendered.get(key));
        }
        JsonObject particulars = object("duration", invoice.get("duration").getAsString());
        particulars.add("session_info", info);
        JsonObject invoiceOut = object("invoice_id_c", invoice.get("invoice_id_c").getAsString());
        invoiceOut.add("particulars", particulars);
        invoiceOut.add("invoice_items", object("total", amount(invoice.get("total").getAsLong())));
        invoiceOut.add("invoice_type", object("invoice_name", "PARKING SESSION"));
        invoiceOut.add("payment", payment(invoice));
        JsonObject vehicleOut = object("plate_number", vehicle.get("plate_number").getAsString());
        vehicleOut.add("balance", amount(vehicle.get("balance").getAsLong()));
        JsonObject content = object("vehicle", vehicleOut);
        content.add("invoice", invoiceOut);
        content.add("start_device", rendered.get("start_device"));
        content.add("end_device", rendered.get("end_device"));
        return ok(content, "Session ended");
    }

    /**
     * Ends the session on the device and invoices it: a paper ticket ("1") pays the invoice,
     * otherwise ("0") its total is added to the vehicle's balance.
     */
    private void end(JsonObject session, JsonObject device, String paperTicket, long end) {
        long minutes = minutes(session, end);
        long total = cost(session, minutes);
        int number = 1;
        for (JsonElement e : db.getAsJsonArray("sessions")) {
            number += e.getAsJsonObject().has("invoice") ? 1 : 0;
        }
        JsonObject invoice = object("invoice_id", String.valueOf(number));
        invoice.addProperty("invoice_id_c", String.format("INV%05d", number));
        invoice.addProperty("duration", minutes);
        invoice.addProperty("total", total);
        invoice.addProperty("paid", paperTicket.equals("1") ? total : 0);
        invoice.addProperty("status", paperTicket.equals("1") ? "PAID" : "UNPAID");
        if (!paperTicket.equals("1")) {
            JsonObject vehicle = find("vehicles", "vehicle_id", session.get("vehicle_id").getAsString());
            vehicle.addProperty("balance", vehicle.get("balance").getAsLong() + total);
        }
        session.addProperty("end", end);
        session.add("end_device", device(device));
        session.add("invoice", invoice);
    }

    private static long minutes(JsonObject session, long at) {
        return (at - session.get("start").getAsLong()) / 60000;
    }

    /**
     * The tariff's rate for every slot and every period begun, at least one period.
     */
    private long cost(JsonObject session, long minutes) {
        JsonObject tariff = db.getAsJsonObject("tariff");
        long periods = Math.max(1, (minutes + tariff.get("period_minutes").getAsLong() - 1) / tariff.get("period_minutes").getAsLong());
        return periods * tariff.get("rate").getAsLong() * session.get("number_of_slots").getAsLong();
    }

    private JsonObject render(JsonObject s) {
        JsonObject vehicle = find("vehicles", "vehicle_id", s.get("vehicle_id").getAsString());
        JsonObject out = object("session_id", s.get("session_id").getAsString());
        out.add("session_id_c", s.get("session_id_c"));
        out.addProperty("active", s.has("end") ? "0" : "1");
        out.add("number_of_slots", s.get("number_of_slots"));
        JsonObject v = object("plate_number", vehicle.get("plate_number").getAsString());
        v.add("vehicle_id", vehicle.get("vehicle_id"));
        out.add("vehicle", v);
        out.add("location", location(location(s.get("location_id").getAsString())));
        out.add("start_time", object("long_date", longDate(s.get("start").getAsLong())));
        if (s.has("end")) {
            out.add("end_time", object("long_date", longDate(s.get("end").getAsLong())));
        }
        out.add("start_device", s.get("start_device"));
        out.add("end_device", s.has("end_device") ? s.get("end_device") : new JsonPrimitive(false));
        if (s.has("invoice")) {
            JsonObject invoice = object("invoice_id_c", s.getAsJsonObject("invoice").get("invoice_id_c").getAsString());
            invoice.add("vehicle", object("balance", amount(vehicle.get("balance").getAsLong())));
            out.add("invoice", invoice);
        } else {
            out.addProperty("invoice", false);
        }
        return out;
    }

    private JsonObject searchVehicles(JsonObject body) {
        String hint = text(body, "hint").replaceAll("[^a-zA-Z0-9]", "").toUpperCase(Locale.ENGLISH);
        JsonArray list = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("vehicles")) {
            if (e.getAsJsonObject().get("plate_number").getAsString().contains(hint)) {
                JsonObject v = object("plate_number", e.getAsJsonObject().get("plate_number").getAsString());
                v.add("vehicle_id", e.getAsJsonObject().get("vehicle_id"));
                list.add(v);
            }
        }
        return ok(list, list.size() + " vehicles");
    }

    private JsonObject report(JsonObject body) {
        String[] fields = {"plate_number", "reported_by_id", "description", "location_id", "vehicle_photo"};
        JsonObject report = new JsonObject();
        for (String key : fields) {
            if (text(body, key).isEmpty()) {
                return fail(key + " is required");
            }
            report.addProperty(key, text(body, key));
        }
        if (find("locations", "location_id", text(body, "location_id")) == null
                || find("descriptions", "description_id", text(body, "description")) == null) {
            return fail("Unknown location or clamp reason");
        }
        report.addProperty("reported_at", longDate(System.currentTimeMillis()));
        db.getAsJsonArray("reports").add(report);
        return ok(true, "Vehicle " + text(body, "plate_number") + " reported");
    }

    private JsonObject payment(JsonObject invoice) {
        JsonObject payment = object("paid", amount(invoice.get("paid").getAsLong()));
        payment.add("status", invoice.get("status"));
        payment.add("balance", amount(invoice.get("total").getAsLong() - invoice.get("paid").getAsLong()));
        return payment;
    }

    private static JsonObject location(JsonObject l) {
        JsonObject out = object("location_id", l.get("location_id").getAsString());
        out.add("location_name", l.get("location_name"));
        out.add("street", object("street_name", l.get("street_name").getAsString()));
        return out;
    }

    private static JsonObject device(JsonObject claims) {
        JsonObject device = object("device_number", claims.get("device_number").getAsString());
        device.add("tag_number", claims.get("tag_number"));
        return device;
    }

    private static JsonObject amount(long value) {
        return object("amount_c", String.format(Locale.ENGLISH, "%,d", value));
    }

    private static String longDate(long millis) {
        return LONG_DATE.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault())).replace("AM", "am").replace("PM", "pm");
    }

    private String config(String key) {
        return db.getAsJsonObject("config").get(key).getAsString();
    }

    private JsonObject user(String id) {
        return find("users", "user_id", id);
    }

    private JsonObject vehicle(String plate) {
        return find("vehicles", "plate_number", plate);
    }

    private JsonObject location(String id) {
        return find("locations", "location_id", id);
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : db.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString().trim() : "";
    }

    private static JsonObject form(String text) {
        JsonObject body = new JsonObject();
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                body.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return body;
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    private static JsonObject object(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, GSON.toJsonTree(value));
        return o;
    }

    private static JsonObject ok(Object content, String message) {
        JsonObject details = object("message", message);
        details.add("content", content instanceof JsonElement ? (JsonElement) content : GSON.toJsonTree(content));
        JsonObject reply = object("status", "OK");
        reply.add("details", details);
        return reply;
    }

    private static JsonObject fail(String message) {
        JsonObject reply = object("status", "FAILED");
        reply.add("details", object("message", message));
        return reply;
    }
}
