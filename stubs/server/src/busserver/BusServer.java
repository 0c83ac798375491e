/*
 * Stands in for the bus server behind the app's *.example hosts (port 8980; the About page on port
 * 80), which cannot be had: a small working replacement on the JDK's HttpServer answering
 * shared/server-api.md from its data file (bus-data.json) and each request. Searches, great-circle
 * distances, bus positions along a line, plans with one change and comment pages are computed; users,
 * SMS codes, comments and feedback are kept in memory. The app reaches it through the JVM's proxy
 * setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so it routes by path.
 */
package busserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BusServer {

    private static HttpServer server;
    private static JSONObject data;
    private static final Map<Integer, JSONObject> stops = new HashMap<>(), sStops = new LinkedHashMap<>();
    private static final Map<Integer, Line> lines = new LinkedHashMap<>(), sLines = new LinkedHashMap<>();
    private static final List<JSONObject> buses = new ArrayList<>(), sBuses = new ArrayList<>();
    private static final List<JSONObject> comments = new ArrayList<>(), feedback = new ArrayList<>();
    private static final Map<String, JSONObject> users = new LinkedHashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** Starts the server once per JVM on bus.server.port (default 18980), bound to 127.0.0.1. */
    public static synchronized void ensureStarted() {
        // Robolectric may load this class again in another class loader: the property marks the JVM.
        if (server != null || System.getProperty("bus.server.running") != null) {
            return;
        }
        try {
            load();
            int port = Integer.getInteger("bus.server.port", 18980);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", BusServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "bus-server");
                t.setDaemon(true);
                return t;
            }));
            // started from a daemon thread, its dispatcher thread is a daemon too: a test JVM can end
            Thread t = new Thread(server::start);
            t.setDaemon(true);
            t.start();
            t.join();
            System.setProperty("bus.server.running", String.valueOf(port));
        } catch (IOException | JSONException | InterruptedException e) {
            throw new IllegalStateException("bus server: " + e, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) {
            System.setProperty("bus.server.port", args[0]);
        }
        ensureStarted();
        int port = server.getAddress().getPort();
        System.out.println("[bus-server] listening on 127.0.0.1:" + port + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
        Thread.currentThread().join();
    }

    private static void load() throws IOException, JSONException {
        InputStream in = BusServer.class.getResourceAsStream("/bus-data.json");
        byte[] b = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/data/bus-data.json"));
        data = new JSONObject(new String(b, UTF_8));
        for (JSONObject o : list("stops")) {
            stops.put(o.getInt("id"), o);
        }
        for (JSONObject o : list("shuttleStops")) {
            sStops.put(o.getInt("id"), o);
        }
        for (JSONObject o : list("lines")) {
            lines.put(o.getInt("id"), new Line(o, stops));
        }
        for (JSONObject o : list("shuttleLines")) {
            sLines.put(o.getInt("id"), new Line(o, sStops));
        }
        for (JSONObject o : list("users")) {
            users.put(o.getString("phoneNo"), o);
        }
        buses.addAll(list("buses"));
        sBuses.addAll(list("shuttleBuses"));
        comments.addAll(list("comments"));
    }

    private static List<JSONObject> list(String key) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < data.getJSONArray(key).length(); i++) {
            l.add(data.getJSONArray(key).getJSONObject(i));
        }
        return l;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            Object out;
            synchronized (BusServer.class) {
                out = route(path, p);
            }
            if (out == null) {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(UTF_8));
            } else if (out instanceof byte[]) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", (byte[]) out);
            } else if (out instanceof String) {
                send(ex, 200, "text/html;charset=UTF-8", ((String) out).getBytes(UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", out.toString().getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /** y, form-decoded once, is JSON URL-encoded whole, or JSON whose string values may be URL-encoded: decoded once more. */
    private static JSONObject y(Map<String, String> p) throws JSONException {
        String y = p.get("y") == null ? "" : p.get("y").trim();
        if (y.isEmpty()) {
            return new JSONObject();
        }
        if (!y.startsWith("{")) {
            return new JSONObject(decode(y));
        }
        JSONObject o = new JSONObject(y);
        JSONArray names = o.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            Object v = o.get(names.getString(i));
            if (v instanceof String) {
                o.put(names.getString(i), decode((String) v));
            }
        }
        return o;
    }

    private static JSONObject ok(Object d) throws JSONException {
        JSONObject o = new JSONObject().put("code", "0");
        return d == null ? o : o.put("data", d);
    }

    private static JSONObject reply(String code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static Object route(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/rtb/c":
                return city(String.valueOf(p.get("x")), y(p));
            case "/rtb/s":
                return cityBus(String.valueOf(p.get("x")), y(p));
            case "/rtb/r":
                return shuttle(String.valueOf(p.get("x")), y(p));
            case "/rtb/sys/getAd":
                return data.getJSONObject("ad");
            case "/rtb/app/version.jsp":
                return data.getJSONObject("version");
            case "/home/pages/static/c_about.html":
                return about();
            default:
        }
        if (path.startsWith("/rtb/user/")) {
            return user(path.substring("/rtb/user/".length()), p);
        }
        if (path.equals(URI.create(data.getJSONObject("ad").getString("ad_img_url")).getPath())) {
            return png();
        }
        if (path.equals("/rtb/app/" + data.getJSONObject("version").getString("appName"))) {
            return apk();
        }
        return null;
    }

    private static Object city(String x, JSONObject y) throws JSONException {
        JSONArray a = new JSONArray();
        switch (x) {
            case "lineList":
                for (Line l : lines.values()) {
                    a.put(l.all(pick(l.o, "id", "number", "name", "serTime")));
                }
                return ok(a);
            case "placeList":
                return ok(data.getJSONArray("stops"));
            case "bulletinList":
                return ok(data.getJSONArray("bulletins"));
            case "lineDetail":
                return lineDetail(y);
            case "lineSummary":
                String from = y.optString("from");
                if ("1".equals(y.optString("type"))) {
                    for (Line l : lines.values()) {
                        if (l.pos(from) >= 0) {
                            a.put(new JSONObject().put("lines", new JSONArray().put(leg(l, 0, l.st.length - 1, ""))));
                        }
                    }
                    return ok(a);
                }
                return ok(plans(from, y.optString("to")));
            case "suggest":
                feedback.add(y);
                System.out.println("[bus-server] feedback: " + y);
                return ok(null);
            default:
                return reply("1", "未知操作: " + x);
        }
    }

    /** from is "preStopId-waitStopId": the wait stop's place on the line, the pair telling which visit. */
    private static JSONObject lineDetail(JSONObject y) throws JSONException {
        Line l = lines.get(y.optInt("id"));
        if (l == null) {
            return reply("1", "线路不存在");
        }
        String from = y.optString("from");
        int cut = from.lastIndexOf('-'), pre = toInt(from.substring(0, Math.max(cut, 0))), cur = toInt(from.substring(cut + 1));
        int n = l.st.length, w = -1;
        for (int i = n - 1; i > 0 && w < 0; i--) {
            if (l.id(i) == cur && l.id(i - 1) == pre) {
                w = i;
            }
        }
        for (int i = 0; i < n && w < 0; i++) {
            if (l.id(i) == cur) {
                w = i;
            }
        }
        w = Math.max(w, 0);
        JSONArray places = new JSONArray(), bl = new JSONArray();
        for (JSONObject s : l.st) {
            places.put(s);
        }
        for (JSONObject b : buses) {
            if (b.getInt("line") != l.o.getInt("id") || !"1".equals(b.getString("isGinfoActive"))) {
                continue;
            }
            double pos = b.getDouble("pos"), f = pos - (int) pos;
            double[] ll = l.at(pos);
            int k = (int) pos, s = w - k - (f > 0 ? 1 : 0);
            // metres along the line from the bus to the wait stop; a loop wraps round
            double d = l.off[w] - (l.off[k] + f * (l.off[Math.min(k + 1, n - 1)] - l.off[k]));
            if (l.loop) {
                s = Math.floorMod(s, l.m);
                d = (d % l.len() + l.len()) % l.len();
            } else if (d < 0) {
                continue;
            }
            s += f > 0 ? 1 : 0;
            double speed = b.getDouble("speed");
            // curPlaceId: the stop the bus is at or last left; prePlaceId: the one before it (as the app draws them)
            bl.put(pick(b, "id", "number", "plate", "speed").put("latitude", ll[0]).put("longitude", ll[1])
                    .put("prePlaceId", l.id(k > 0 ? k - 1 : l.loop ? n - 2 : 0)).put("curPlaceId", l.id(k))
                    .put("status", f == 0 && s == 0 ? "3" : "2").put("secToTarget", Math.round(d / (speed > 0 ? speed / 3.6 : 5)))
                    .put("distance", Math.round(d)).put("stations", s).put("percentDrivedToNext", Math.round(f * 100) / 100.0));
        }
        return ok(new JSONArray().put(pick(l.o, "id", "name", "number", "serTime").put("placeList", places).put("busList", bl)));
    }

    /** Direct plans, then plans with one change (the best change stop for each pair of lines), shortest first. */
    private static JSONArray plans(String from, String to) throws JSONException {
        List<JSONArray> direct = new ArrayList<>(), change = new ArrayList<>();
        for (Line l : lines.values()) {
            int p = l.pos(from), q = l.pos(to);
            if (p >= 0 && q >= 0 && l.steps(p, q) > 0) {
                direct.add(new JSONArray().put(leg(l, p, l.steps(p, q), "")));
            }
        }
        for (Line a : lines.values()) {
            int p = a.pos(from);
            if (p < 0 || a.pos(to) >= 0) {
                continue;
            }
            for (Line b : lines.values()) {
                int q = b.pos(to);
                if (b == a || q < 0 || b.pos(from) >= 0) {
                    continue;
                }
                JSONArray best = null;
                for (int i = 0; i < a.m; i++) {
                    String t = a.st[i].getString("number");
                    int r = b.pos(t), s1 = a.steps(p, i), s2 = r < 0 ? 0 : b.steps(r, q);
                    if (s1 > 0 && s2 > 0) {
                        JSONArray plan = new JSONArray().put(leg(a, p, s1, t)).put(leg(b, r, s2, ""));
                        if (best == null || metres(plan) < metres(best)) {
                            best = plan;
                        }
                    }
                }
                if (best != null) {
                    change.add(best);
                }
            }
        }
        Comparator<JSONArray> shortest = Comparator.comparingLong(BusServer::metres);
        direct.sort(shortest);
        change.sort(shortest);
        JSONArray out = new JSONArray();
        for (List<JSONArray> list : List.of(direct, change)) {
            for (JSONArray plan : list) {
                out.put(new JSONObject().put("lines", plan));
            }
        }
        return out;
    }

    private static long metres(JSONArray plan) {
        long d = 0;
        for (int i = 0; i < plan.length(); i++) {
            d += plan.optJSONObject(i).optLong("distance");
        }
        return d;
    }

    /** A ride on line l from place p over the given number of stops; transfer is the stop where it changes. */
    private static JSONObject leg(Line l, int p, int steps, String transfer) throws JSONException {
        int count = 0;
        for (JSONObject b : buses) {
            if (b.getInt("line") == l.o.getInt("id") && "1".equals(b.getString("isGinfoActive"))) {
                count++;
            }
        }
        return pick(l.o, "id", "number", "name", "serTime").put("busCount", count).put("pNumbers", l.join("number", p, steps))
                .put("pNames", l.join("name", p, steps)).put("stations", steps).put("distance", Math.round(l.metres(p, steps)))
                .put("transfer", transfer);
    }

    private static Object cityBus(String x, JSONObject y) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject b : buses) {
            double[] ll = lines.get(b.getInt("line")).at(b.getDouble("pos"));
            JSONObject car = pick(b, "id", "number", "plate", "type", "isGinfoActive", "speed")
                    .put("longitude", ll[1]).put("latitude", ll[0]).put("lastUpdate", now());
            if ("busDetail".equals(x) && b.getInt("id") == y.optInt("id")) {
                return ok(car);
            }
            a.put(car);
        }
        return "busList".equals(x) ? ok(a) : "busDetail".equals(x) ? reply("1", "车辆不存在") : reply("1", "未知操作: " + x);
    }

    private static Object shuttle(String x, JSONObject y) throws JSONException {
        JSONArray a = new JSONArray();
        Set<String> names = new LinkedHashSet<>();
        switch (x) {
            case "busList":
                int size = y.optInt("pageSize", 20), start = (y.optInt("pageNo", 1) - 1) * size;
                for (int i = Math.max(start, 0); i < sBuses.size() && i < start + size; i++) {
                    a.put(shuttleCar(sBuses.get(i)));
                }
                return ok(a);
            case "getBusById":
                for (JSONObject b : sBuses) {
                    if (b.getInt("id") == y.optInt("id")) {
                        JSONObject car = shuttleCar(b);
                        car.remove("speed");
                        return ok(car);
                    }
                }
                return reply("1", "车辆不存在");
            case "pNamesByNameLike":
                for (JSONObject s : sStops.values()) {
                    if (s.getString("name").contains(y.optString("name"))) {
                        names.add(s.getString("name"));
                    }
                }
                return ok(new JSONArray(names));
            case "lineNumsByNumLike":
                for (Line l : sLines.values()) {
                    if (l.o.getString("number").toUpperCase().contains(y.optString("number").toUpperCase())) {
                        names.add(l.o.getString("number"));
                    }
                }
                return ok(new JSONArray(names));
            case "findNearestPlace":
                List<JSONObject> near = new ArrayList<>();
                for (JSONObject s : sStops.values()) {
                    near.add(new JSONObject().put("name", s.getString("name")).put("number", s.getString("number")).put("distance",
                            Math.round(dist(s.getDouble("latitude"), s.getDouble("longitude"), y.optDouble("latitude"), y.optDouble("longitude")))));
                }
                near.sort(Comparator.comparingLong(o -> o.optLong("distance")));
                return ok(new JSONArray(near));
            case "lineSummaryByNumber":
            case "lineSummaryByFrom":
            case "lineList":
                for (Line l : sLines.values()) {
                    boolean match;
                    if (x.equals("lineSummaryByNumber")) {
                        match = l.o.getString("number").toUpperCase().contains(y.optString("number").toUpperCase());
                    } else if (x.equals("lineSummaryByFrom")) {
                        match = false;
                        for (int i = 0; i < l.st.length; i++) {
                            match |= "1".equals(l.type[i]) && l.st[i].getString("name").equals(y.optString("from"));
                        }
                    } else {
                        match = y.optString("isGpsEnabled").isEmpty() || y.optString("isGpsEnabled").equals(l.o.getString("isGpsEnabled"));
                    }
                    if (match) {
                        a.put(x.equals("lineList") ? shuttleLine(l) : new JSONObject().put("lines", new JSONArray().put(shuttleLine(l))));
                    }
                }
                return ok(a);
            case "lineDetail":
                return shuttleDetail(y);
            case "lineCommentList":
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject c : comments) {
                    if (c.getInt("lineId") == y.optInt("lineId")) {
                        list.add(c);
                    }
                }
                list.sort(Comparator.comparing((JSONObject c) -> c.optString("createDate")).thenComparingInt(c -> c.optInt("id")).reversed());
                int pageSize = y.optInt("pageSize", 5), first = (y.optInt("pageNo", 1) - 1) * pageSize;
                for (int i = Math.max(first, 0); i < list.size() && i < first + pageSize; i++) {
                    JSONObject c = list.get(i);
                    a.put(new JSONObject(c.toString()).put("lineUuid", sLines.get(c.getInt("lineId")).uuid()));
                }
                return ok(a);
            case "addLineComment":
                Line l = sLines.get(y.optInt("lineId"));
                if (l == null) {
                    return reply("1", "班线不存在");
                }
                int id = 0;
                for (JSONObject c : comments) {
                    id = Math.max(id, c.getInt("id"));
                }
                comments.add(new JSONObject().put("id", id + 1).put("lineId", y.optInt("lineId")).put("busStar", y.optString("busStar"))
                        .put("driverStar", y.optString("driverStar")).put("nickname", y.optString("nickname"))
                        .put("comContent", y.optString("comContent")).put("createDate", now()));
                return ok(null);
            default:
                return reply("1", "未知操作: " + x);
        }
    }

    private static JSONObject shuttleCar(JSONObject b) throws JSONException {
        double[] ll = sLines.get(b.getInt("line")).at(b.getDouble("pos"));
        return pick(b, "id", "number", "plate", "speed").put("longitude", ll[1]).put("latitude", ll[0]).put("lastUpdate", now());
    }

    private static JSONObject shuttleLine(Line l) throws JSONException {
        return l.all(pick(l.o, "id", "number", "depTime", "serDate", "serBusType", "price", "conNumbe", "duration", "operator", "isGpsEnabled"));
    }

    /** from is the rider's stop number (the first stop when missing); stations count the stops still to it. */
    private static JSONObject shuttleDetail(JSONObject y) throws JSONException {
        Line l = sLines.get(y.optInt("id"));
        if (l == null) {
            return reply("1", "班线不存在");
        }
        int w = Math.max(l.pos(y.optString("from")), 0);
        JSONArray places = new JSONArray(), bl = new JSONArray();
        for (int i = 0; i < l.st.length; i++) {
            places.put(new JSONObject(l.st[i].toString()).put("type", l.type[i]).put("source", "1"));
        }
        for (JSONObject b : sBuses) {
            if (b.getInt("line") != l.o.getInt("id")) {
                continue;
            }
            double pos = b.getDouble("pos"), f = pos - (int) pos;
            double[] ll = l.at(pos);
            int k = (int) pos, s = -1;
            String status = "4";
            if (!"1".equals(b.getString("active"))) {
                status = "-1";
            } else if (k == w && f == 0) {
                status = "3";
                s = 0;
            } else if (k < w) {
                status = k == 0 && f == 0 ? "1" : "2";
                s = w - k;
            }
            bl.put(pick(b, "id", "number", "plate", "speed").put("latitude", ll[0]).put("longitude", ll[1]).put("curPlaceId", l.id(k))
                    .put("status", status).put("stations", s));
        }
        return ok(new JSONArray().put(shuttleLine(l).put("placeList", places).put("busList", bl)));
    }

    private static JSONObject user(String action, Map<String, String> p) throws JSONException {
        String phone = String.valueOf(p.get("phoneNo")), password = p.get("password"), sms = p.get("smsCode");
        JSONObject u = users.get(phone);
        switch (action) {
            case "getRegCode":
                return u != null ? reply("1", "该手机号已注册") : sms(phone, new JSONObject());
            case "register":
                if (u != null) {
                    return reply("1", "该手机号已注册");
                }
                if (sms == null || !sms.equals(codes.get(phone))) {
                    return reply("1", "验证码错误");
                }
                codes.remove(phone);
                int highestId = 0;
                for (JSONObject o : users.values()) {
                    highestId = Math.max(highestId, o.getInt("userId"));
                }
                users.put(phone, new JSONObject().put("userId", highestId + 1).put("phoneNo", phone).put("password", password));
                return reply("0", "注册成功");
            case "getFindPdCode":
                return u == null ? reply("1", "该手机号未注册") : sms(phone, new JSONObject().put("userId", String.valueOf(u.getInt("userId"))));
            case "changePassword":
                for (JSONObject o : users.values()) {
                    if (String.valueOf(o.getInt("userId")).equals(p.get("userId"))) {
                        if (sms == null || !sms.equals(codes.get(o.getString("phoneNo")))) {
                            return reply("1", "验证码错误");
                        }
                        codes.remove(o.getString("phoneNo"));
                        o.put("password", password);
                        return reply("0", "密码已修改");
                    }
                }
                return reply("1", "用户不存在");
            case "login":
                return u != null && u.getString("password").equals(password) ? reply("0", "登录成功") : reply("1", "手机号或密码错误");
            default:
                return null;
        }
    }

    /** The SMS stand-in: a random code for the phone, printed where the person running the server sees it. */
    private static JSONObject sms(String phone, JSONObject o) throws JSONException {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[bus-server] SMS code for " + phone + ": " + code);
        return o.put("code", "0").put("msg", "验证码已发送");
    }

    private static String about() throws JSONException {
        JSONObject a = data.getJSONObject("about");
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(a.getString("title")).append("</title></head><body><h3>").append(a.getString("title")).append("</h3>");
        for (int i = 0; i < a.getJSONArray("text").length(); i++) {
            sb.append("<p>").append(a.getJSONArray("text").getString(i)).append("</p>");
        }
        return sb.append("<p>版本：").append(data.getJSONObject("version").getString("versionName")).append("</p><p>客服电话：")
                .append(a.getString("phone")).append("</p></body></html>").toString();
    }

    /** The start-up ad: a plain banner drawn here, so no picture is shipped. */
    private static byte[] png() throws IOException {
        BufferedImage img = new BufferedImage(480, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1e88e5));
        g.fillRect(0, 0, 480, 80);
        g.setColor(new Color(0xff7206));
        g.fillRect(0, 64, 480, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The update download: a small zip (as an apk is) naming the version it stands for. */
    private static byte[] apk() throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(data.getJSONObject("version").toString().getBytes(UTF_8));
        }
        return out.toByteArray();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject c = new JSONObject();
        for (String k : keys) {
            c.put(k, o.get(k));
        }
        return c;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Great-circle distance in metres. */
    static double dist(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** A line and its stops in order; a city line is a loop when its first stop is also its last. */
    static final class Line {
        final JSONObject o;
        final JSONObject[] st;
        final String[] type;
        final double[] off; // metres along the line to each stop
        final boolean loop;
        final int m; // places a rider can board at: a loop's last stop is its first

        Line(JSONObject o, Map<Integer, JSONObject> stops) throws JSONException {
            this.o = o;
            JSONArray a = o.getJSONArray("stops");
            int n = a.length();
            st = new JSONObject[n];
            type = new String[n];
            off = new double[n];
            for (int i = 0; i < n; i++) {
                JSONArray e = a.optJSONArray(i);
                st[i] = stops.get(e != null ? e.getInt(0) : a.getInt(i));
                type[i] = e != null ? e.getString(1) : "1";
                if (i > 0) {
                    off[i] = off[i - 1] + dist(lat(i - 1), lon(i - 1), lat(i), lon(i));
                }
            }
            loop = n > 2 && st[0] == st[n - 1];
            m = loop ? n - 1 : n;
        }

        double lat(int i) {
            return st[i].optDouble("latitude");
        }

        double lon(int i) {
            return st[i].optDouble("longitude");
        }

        int id(int i) {
            return st[i].optInt("id");
        }

        double len() {
            return off[off.length - 1];
        }

        int pos(String number) {
            for (int i = 0; i < m; i++) {
                if (st[i].optString("number").equals(number)) {
                    return i;
                }
            }
            return -1;
        }

        int steps(int p, int q) {
            return loop ? Math.floorMod(q - p, m) : q - p;
        }

        double metres(int p, int steps) {
            double d = 0;
            for (int i = 0; i < steps; i++) {
                int j = loop ? (p + i) % m : p + i;
                d += off[j + 1] - off[j];
            }
            return d;
        }

        String join(String key, int p, int steps) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= steps; i++) {
                sb.append(i > 0 ? "," : "").append(st[loop ? (p + i) % m : p + i].optString(key));
            }
            return sb.toString();
        }

        JSONObject all(JSONObject c) throws JSONException {
            return c.put("pNumbers", join("number", 0, st.length - 1)).put("pNames", join("name", 0, st.length - 1));
        }

        /** The point at pos: the index of the stop the bus is at or last left, plus the fraction driven on. */
        double[] at(double pos) {
            int k = Math.min((int) pos, st.length - 1), j = Math.min(k + 1, st.length - 1);
            double f = pos - k;
            return new double[] {Math.round((lat(k) + f * (lat(j) - lat(k))) * 1e6) / 1e6, Math.round((lon(k) + f * (lon(j) - lon(k))) * 1e6) / 1e6};
        }

        String uuid() {
            return UUID.nameUUIDFromBytes(("shuttle-line-" + o.optInt("id")).getBytes(UTF_8)).toString();
        }
    }
}
