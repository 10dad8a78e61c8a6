/*
 * Stand-in for the app's web API server (the /v1 paths of IWebService): a small HTTP server on
 * 127.0.0.1 and a free port, keeping its state in memory. Every reply is the envelope
 * {"status":"ok","result":...} or {"status":"fail","error":{"code":...,"description":...}}.
 * It starts knowing no product code: only POST /v1/products issues one. Member-scoped paths
 * check the digest header "member_id:timestamp:Base64(HMAC-SHA1(secret, urlencode(METHOD+PATH+ts)))".
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WebApiServer {
    public static final int USED_CODE = 101;
    public static final int UNKNOWN_CODE = 102;
    public static final int WRONG_LOGIN = 104;
    public static final int DUPLICATE_EMAIL = 105;
    public static final int NOT_ALLOWED = 106;
    public static final int INVALID_MEMBER = 301;

    /** An issued product code and its activation. */
    public static class Product {
        public final String code;
        public final String type;
        public final String issuedAt;
        public String activatedAt;
        public String activatedBy;

        Product(String code, String type) {
            this.code = code;
            this.type = type;
            this.issuedAt = now();
        }
    }

    /** A member with its user fields, settings, periods (by id) and records (by day). */
    public static class Member {
        public final JsonObject user = new JsonObject();
        public String email;
        public String password;
        public JsonObject setting;
        public final Map<String, JsonObject> periods = new LinkedHashMap<>();
        public final Map<String, JsonObject> records = new LinkedHashMap<>();

        public String get(String field) {
            JsonElement value = user.get(field);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Product> products = new LinkedHashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /** Starts on 127.0.0.1 and a free port; returns the base URL. */
    public String start() throws IOException {
        return start(0);
    }

    /** Starts on 127.0.0.1 and the given port (0: a free one), keeping the state it holds. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Product product(String code) {
        return products.get(code);
    }

    public synchronized Member member(String memberId) {
        return members.get(memberId);
    }

    public synchronized Member memberByEmail(String email) {
        for (Member member : members.values()) {
            if (member.email.equalsIgnoreCase(email)) {
                return member;
            }
        }
        return null;
    }

    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static final Pattern MEMBER_PATH = Pattern.compile("^/v1/members/([^/]+)(/.*)?$");
    private static final Pattern PRODUCT_PATH = Pattern.compile("^/v1/products/([^/]+)(/reset)?$");

    private void handle(HttpExchange exchange) throws IOException {
        JsonElement reply;
        try {
            reply = route(exchange);
        } catch (Fail fail) {
            JsonObject error = new JsonObject();
            error.addProperty("code", fail.code);
            error.addProperty("description", fail.getMessage());
            JsonObject body = new JsonObject();
            body.addProperty("status", "fail");
            body.add("error", error);
            reply = body;
        } catch (RuntimeException e) {
            send(exchange, 400, "{}");
            return;
        }
        send(exchange, 200, gson.toJson(reply));
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "ok");
        body.add("result", result == null ? JsonNull.INSTANCE : result);
        return body;
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private synchronized JsonElement route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        if (path.equals("/v1/status") && method.equals("GET")) {
            JsonObject status = new JsonObject();
            status.addProperty("version", "1");
            status.addProperty("mode", "normal");
            return ok(status);
        }
        if (path.equals("/v1/report") && method.equals("POST")) {
            reports.add(body(exchange));
            return ok(null);
        }
        if (path.equals("/v1/products") && method.equals("POST")) {
            JsonObject request = body(exchange);
            String code = text(request, "code");
            if (code == null || products.containsKey(code)) {
                throw new Fail(USED_CODE, "code exists");
            }
            products.put(code, new Product(code, text(request, "type")));
            return ok(null);
        }
        Matcher productPath = PRODUCT_PATH.matcher(path);
        if (productPath.matches() && method.equals("GET")) {
            String code = decode(decode(productPath.group(1)));
            if (productPath.group(2) != null) {
                Product product = products.get(code);
                if (product == null) {
                    throw new Fail(UNKNOWN_CODE, "product code does not exist");
                }
                product.activatedAt = null;
                product.activatedBy = null;
                return ok(null);
            }
            Product product = usable(code);
            JsonObject status = new JsonObject();
            status.addProperty("code", product.code);
            status.addProperty("type", product.type);
            status.addProperty("issued_at", product.issuedAt);
            status.addProperty("activated_at", product.activatedAt);
            status.addProperty("activated_by", product.activatedBy);
            return ok(status);
        }
        if (path.equals("/v1/members/login") && method.equals("POST")) {
            JsonObject auth = body(exchange);
            Member member = memberByEmail(String.valueOf(text(auth, "email")));
            if (member == null || !member.password.equals(text(auth, "password"))) {
                throw new Fail(WRONG_LOGIN, "wrong email or password");
            }
            return ok(registerInfo(member));
        }
        if (path.equals("/v1/members") && method.equals("POST")) {
            return ok(register(body(exchange)));
        }
        Matcher memberPath = MEMBER_PATH.matcher(path);
        if (memberPath.matches()) {
            String query = exchange.getRequestURI().getRawQuery();
            Member member = authorize(exchange, memberPath.group(1), query == null ? path : path + "?" + query);
            String rest = memberPath.group(2) == null ? "" : memberPath.group(2);
            return ok(memberRoute(exchange, method, rest, member));
        }
        throw new Fail(404, "no such path");
    }

    private JsonElement memberRoute(HttpExchange exchange, String method, String rest, Member member)
            throws IOException {
        switch (method + " " + rest) {
            case "GET ":
                return member.user;
            case "PUT ": {
                JsonObject user = body(exchange);
                for (String field : new String[]{"last_name", "first_name", "birthday"}) {
                    if (text(user, field) != null) {
                        member.user.addProperty(field, text(user, field));
                    }
                }
                return gsonString(now());
            }
            case "PUT /password":
                member.password = text(body(exchange), "password");
                return gsonString(now());
            case "GET /setting":
                return member.setting;
            case "PUT /setting": {
                JsonObject setting = body(exchange);
                setting.addProperty("member_id", member.get("member_id"));
                member.setting = setting;
                return gsonString(now());
            }
            case "GET /periods":
                return gson.toJsonTree(new ArrayList<>(member.periods.values()));
            case "POST /periods":
                merge(member.periods, body(exchange));
                return gsonString(String.valueOf(member.periods.size()));
            case "GET /records":
                return gson.toJsonTree(new ArrayList<>(member.records.values()));
            case "POST /records":
                merge(member.records, body(exchange));
                return gsonString(now());
            case "POST /setting/replace": {
                JsonObject user = body(exchange);
                Product product = usable(decode(text(user, "product_code")));
                activate(product, member);
                member.user.addProperty("product_code", product.code);
                member.user.addProperty("bbt_id", text(user, "bbt_id"));
                return gsonString(now());
            }
            case "POST /migrate": {
                // A product code lets its account move to another phone once.
                if (!member.user.get("is_allow_migrate").getAsBoolean()) {
                    throw new Fail(NOT_ALLOWED, "migration not allowed");
                }
                member.user.addProperty("phone_id", text(body(exchange), "phone_id"));
                member.user.addProperty("is_allow_migrate", false);
                return gsonString(now());
            }
            case "POST /upgrade": {
                // A new product code with its thermometer brings the account to the new phone.
                JsonObject user = body(exchange);
                Product product = usable(text(user, "product_code"));
                activate(product, member);
                member.user.addProperty("product_code", product.code);
                member.user.addProperty("phone_id", text(user, "phone_id"));
                member.user.addProperty("bbt_id", text(user, "bbt_id"));
                member.user.addProperty("is_allow_migrate", true);
                return gsonString(now());
            }
            default:
                throw new Fail(404, "no such path");
        }
    }

    private static JsonElement gsonString(String value) {
        return new com.google.gson.JsonPrimitive(value);
    }

    /** Non-null values are stored under their key; a null value deletes the key. */
    private static void merge(Map<String, JsonObject> store, JsonObject pushed) {
        for (Map.Entry<String, JsonElement> entry : pushed.entrySet()) {
            if (entry.getValue().isJsonNull()) {
                store.remove(entry.getKey());
            } else {
                store.put(entry.getKey(), entry.getValue().getAsJsonObject());
            }
        }
    }

    private static String decode(String value) {
        return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** The product with the code, unless it is unknown (102) or already activated (101). */
    private Product usable(String code) {
        Product product = code == null ? null : products.get(code);
        if (product == null) {
            throw new Fail(UNKNOWN_CODE, "product code does not exist");
        }
        if (product.activatedAt != null) {
            throw new Fail(USED_CODE, "product code is used");
        }
        return product;
    }

    private static void activate(Product product, Member member) {
        product.activatedAt = now();
        product.activatedBy = member.get("member_id");
    }

    private JsonObject register(JsonObject request) {
        String email = text(request, "email");
        if (email == null || memberByEmail(email) != null) {
            throw new Fail(DUPLICATE_EMAIL, "email is registered");
        }
        Product product = usable(text(request, "product_code"));
        Member member = new Member();
        String memberId = UUID.randomUUID().toString().replace("-", "");
        byte[] secret = new byte[20];
        random.nextBytes(secret);
        member.email = email;
        member.password = text(request, "password");
        member.user.addProperty("member_id", memberId);
        member.user.addProperty("secret", Base64.getEncoder().encodeToString(secret));
        member.user.addProperty("registered_at", now());
        member.user.add("last_name", JsonNull.INSTANCE);
        member.user.add("first_name", JsonNull.INSTANCE);
        member.user.add("birthday", JsonNull.INSTANCE);
        member.user.addProperty("product_code", product.code);
        member.user.addProperty("bbt_id", text(request, "bbt_id"));
        member.user.addProperty("phone_id", text(request, "phone_id"));
        member.user.addProperty("is_allow_migrate", true);
        member.setting = new JsonObject();
        member.setting.addProperty("alarm_sound_vol", 0);
        member.setting.addProperty("sync_sound_vol", 3);
        member.setting.addProperty("alarm_at", "09:00:00");
        member.setting.addProperty("is_backlight", true);
        member.setting.addProperty("modified_at", now());
        member.setting.addProperty("member_id", memberId);
        activate(product, member);
        members.put(memberId, member);
        return registerInfo(member);
    }

    private static JsonObject registerInfo(Member member) {
        JsonObject info = new JsonObject();
        info.add("user", member.user);
        info.add("setting", member.setting);
        return info;
    }

    /** Checks the digest header against the member's secret; path is the signed path. */
    private Member authorize(HttpExchange exchange, String memberId, String path) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Member member = members.get(memberId);
        String[] parts = header == null ? new String[0] : header.trim().split(":");
        if (member == null || parts.length != 3 || !parts[0].equals(memberId)) {
            throw new Fail(INVALID_MEMBER, "invalid member id");
        }
        String expected = sign(member.get("secret"), exchange.getRequestMethod() + "+" + path + "+" + parts[1]);
        if (!expected.equals(parts[2])) {
            throw new Fail(INVALID_MEMBER, "bad digest");
        }
        return member;
    }

    private static String sign(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] raw = mac.doFinal(URLEncoder.encode(data, "UTF-8").getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(raw);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
