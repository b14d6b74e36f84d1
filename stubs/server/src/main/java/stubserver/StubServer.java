package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stands in for the app's server: every endpoint the app calls, in memory, seeded from data.json.
 */
public class StubServer {

    static class WorkType { long workTypeId; String name; }
    static class Site { long id; String name, address; double latitude, longitude; }
    static class Place { double latitude, longitude; String address; }
    static class User {
        long id; String tel, password, realName, idCardNo, avatar;
        List<Long> jobs = new ArrayList<>();
        boolean isAdministrator, isSpecialPunch; Long specialPunchWorksiteId;
    }
    static class Point { double latitude, longitude; String address; long at; }
    static class Record {
        int id, daysAgo; long userId, worksiteId; String start, end;
        boolean warn; double[][] track;
        long startAt; Long endAt; String startAdr, endAdr, verifyStatus;
        List<Point> points = new ArrayList<>();
    }
    static class Data {
        double radius; Map<String, Object> version;
        List<WorkType> workTypes; List<Site> worksites; List<Place> places;
        List<User> users; List<Record> punchRecords;
    }
    static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }
    interface Handler { Object handle(JsonObject body, User user, String origin); }

    static final Gson GSON = new Gson();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");
    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final SecureRandom RANDOM = new SecureRandom();
    static final Object LOCK = new Object();
    static final Map<String, Handler> ROUTES = new HashMap<>();
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("/app/user/smsCode/send", "/app/user/login",
            "/app/user/register", "/app/user/jobs", "/app/common/android/version/latest",
            "/app/common/token/upload", "/app/common/token/log"));

    static Data data;
    static final Map<String, Long> tokens = new HashMap<>();
    static final Map<String, String> smsCodes = new HashMap<>();
    static final Set<String> uploadTokens = new HashSet<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final List<String> feedback = new ArrayList<>();
    static String origin;

    public static void main(String[] args) throws Exception {
        String o = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server listening on " + o);
        Thread.currentThread().join();
    }

    public static synchronized String start(int port) {
        if (origin != null) return origin;
        try {
            load();
            routes();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", StubServer::serve);
            // started from a daemon thread so the dispatcher thread is a daemon too
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            origin = "http://127.0.0.1:" + server.getAddress().getPort();
            return origin;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void load() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/data.json")) {
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        for (Record r : data.punchRecords) {
            LocalDate day = LocalDate.now().minusDays(r.daysAgo);
            r.startAt = millis(day.atTime(LocalTime.parse(r.start)));
            r.endAt = millis(day.atTime(LocalTime.parse(r.end)));
            for (int i = 0; i < r.track.length; i++) {
                long at = r.startAt + (r.endAt - r.startAt) * i / Math.max(1, r.track.length - 1);
                r.points.add(point(r.track[i][0], r.track[i][1], null, at));
            }
            r.startAdr = r.points.get(0).address;
            r.endAdr = r.points.get(r.points.size() - 1).address;
        }
    }

    // ---------- endpoints ----------

    static void routes() {
        ROUTES.put("/app/user/smsCode/send", (b, u, o) -> {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            smsCodes.put(str(b, "tel"), code);
            System.out.println("SMS code for " + str(b, "tel") + ": " + code);
            return ok();
        });
        ROUTES.put("/app/user/login", (b, u, o) -> {
            User user = userByTel(str(b, "tel"));
            if (str(b, "password") != null) {
                if (user == null || !user.password.equals(str(b, "password"))) throw new ApiError(1001, "手机号或密码错误");
            } else {
                if (user == null) throw new ApiError(1001, "该手机号未注册");
                checkCode(b);
            }
            return userToken(user);
        });
        ROUTES.put("/app/user/register", (b, u, o) -> {
            if (userByTel(str(b, "tel")) != null) throw new ApiError(1002, "该手机号已注册");
            checkCode(b);
            User user = new User();
            user.id = data.users.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
            fill(user, b, o);
            data.users.add(user);
            return userToken(user);
        });
        ROUTES.put("/app/user/register/info/save", (b, u, o) -> {
            User other = userByTel(str(b, "tel"));
            if (other != null && other != u) throw new ApiError(1002, "该手机号已注册");
            checkCode(b);
            String before = u.avatar;
            fill(u, b, o);
            return map("headUrl", u.avatar != null && !u.avatar.equals(before) ? u.avatar : "");
        });
        ROUTES.put("/app/user/basic", (b, u, o) -> userInfo(u));
        ROUTES.put("/app/user/account/close", (b, u, o) -> {
            data.users.remove(u);
            tokens.values().removeIf(id -> id == u.id);
            return ok();
        });
        ROUTES.put("/app/user/special-punch/exit", (b, u, o) -> {
            u.isSpecialPunch = false;
            u.specialPunchWorksiteId = null;
            return ok();
        });
        ROUTES.put("/app/user/feedback/commit", (b, u, o) -> {
            feedback.add(str(b, "content"));
            System.out.println("feedback from " + u.tel + ": " + str(b, "content"));
            return ok();
        });
        ROUTES.put("/app/user/jobs", (b, u, o) -> list(data.workTypes));
        ROUTES.put("/app/worksite/list", (b, u, o) -> list(page(data.worksites, b).stream()
                .map(s -> map("siteId", s.id, "name", s.name, "address", s.address))));
        ROUTES.put("/app/worksite/worker/list", (b, u, o) -> {
            long siteId = num(b, "worksiteId");
            List<User> workers = data.users.stream().filter(w -> Long.valueOf(siteId).equals(w.specialPunchWorksiteId)
                    || data.punchRecords.stream().anyMatch(r -> r.userId == w.id && r.worksiteId == siteId))
                    .collect(Collectors.toList());
            return list(page(workers, b).stream()
                    .map(w -> map("workerId", w.id, "realName", w.realName, "frontHeadImage", w.avatar)));
        });
        ROUTES.put("/app/worksite/details", (b, u, o) -> siteBean(site(num(b, "id"))));
        ROUTES.put("/app/worksite/punch/upload", StubServer::punch);
        ROUTES.put("/app/worksite/worker/traces", (b, u, o) -> {
            List<Point> points = new ArrayList<>();
            if (num(b, "punchRecordId") != null) {
                points.addAll(record(num(b, "punchRecordId")).points);
            } else if (str(b, "date") != null) {
                LocalDate day = LocalDate.parse(str(b, "date"));
                long workerId = num(b, "workerId"), siteId = num(b, "worksiteId");
                for (Record r : data.punchRecords) {
                    if (r.userId != workerId || r.worksiteId != siteId) continue;
                    for (Point p : r.points) {
                        if (Instant.ofEpochMilli(p.at).atZone(ZoneId.systemDefault()).toLocalDate().equals(day)) points.add(p);
                    }
                }
            }
            points.sort(Comparator.comparingLong(p -> p.at));
            return list(points.stream().map(p -> map("latitude", p.latitude, "longitude", p.longitude,
                    "address", p.address, "userAt", fmt(p.at))));
        });
        ROUTES.put("/app/worksite/punch-record/list", (b, u, o) -> {
            long siteId = num(b, "worksiteId"), userId = num(b, "userId");
            List<Record> records = data.punchRecords.stream().filter(r -> r.worksiteId == siteId && r.userId == userId)
                    .sorted(Comparator.comparingInt((Record r) -> r.id).reversed()).collect(Collectors.toList());
            return list(page(records, b).stream().map(StubServer::recordBean));
        });
        ROUTES.put("/app/user/punch-record/list", (b, u, o) -> {
            Long lastId = num(b, "lastId");
            return list(data.punchRecords.stream().filter(r -> r.userId == u.id && (lastId == null || r.id < lastId))
                    .sorted(Comparator.comparingInt((Record r) -> r.id).reversed())
                    .limit(size(b)).map(StubServer::recordBean));
        });
        ROUTES.put("/app/user/warn/info", (b, u, o) -> {
            Record r = record(num(b, "id"));
            User owner = userById(r.userId);
            return map("isSpecialPunch", owner != null && owner.isSpecialPunch,
                    "verified", !r.warn);
        });
        ROUTES.put("/app/worksite/punch-record/verify", (b, u, o) -> {
            if (!u.isAdministrator) throw new ApiError(1005, "只有管理员可以审核");
            Record r = record(num(b, "punchRecordId"));
            boolean special = bool(b, "specialPunch");
            r.verifyStatus = bool(b, "pass") || special ? "Verified" : "PassFailure";
            r.warn = false;
            User worker = userById(r.userId);
            if (special && worker != null) {
                worker.isSpecialPunch = true;
                worker.specialPunchWorksiteId = r.worksiteId;
            }
            return ok();
        });
        ROUTES.put("/app/common/android/version/latest", (b, u, o) -> map("url", o + "/app.apk",
                "code", ((Number) data.version.get("code")).intValue(), "force", data.version.get("force")));
        ROUTES.put("/app/common/token/upload", (b, u, o) -> {
            String token = UUID.randomUUID().toString();
            uploadTokens.add(token);
            return map("uploadToken", token);
        });
        ROUTES.put("/app/common/token/log", (b, u, o) -> map("accessKeyID", "stub-" + UUID.randomUUID(),
                "accessKeySecret", UUID.randomUUID().toString(), "securityToken", UUID.randomUUID().toString(),
                "expiration", fmt(System.currentTimeMillis() + 3600_000L), "project", "stub-project",
                "store", "stub-store", "endPoint", o.replaceFirst("^https?://", "")));
    }

    static Object punch(JsonObject b, User u, String o) {
        JsonObject first = b.has("data") && b.getAsJsonArray("data").size() > 0
                ? b.getAsJsonArray("data").get(0).getAsJsonObject() : null;
        if (bool(b, "punchStart")) {
            Site site = site(num(b, "worksiteId"));
            if (first == null) throw new ApiError(1006, "缺少打卡位置");
            Point p = point(first);
            Record r = new Record();
            r.id = data.punchRecords.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
            r.userId = u.id;
            r.worksiteId = site.id;
            r.startAt = p.at;
            r.startAdr = p.address;
            r.warn = distance(p.latitude, p.longitude, site.latitude, site.longitude) > data.radius;
            r.points.add(p);
            data.punchRecords.add(r);
            return map("punchRecordId", r.id, "warn", r.warn);
        }
        Record r = record(num(b, "punchRecordId"));
        if (bool(b, "punchEnd")) {
            if (first == null) throw new ApiError(1006, "缺少打卡位置");
            Point p = point(first);
            r.endAt = p.at;
            r.endAdr = p.address;
            r.points.add(p);
            return map("punchRecordId", r.id, "warn", r.warn);
        }
        if (b.has("data")) {
            for (JsonElement e : b.getAsJsonArray("data")) r.points.add(point(e.getAsJsonObject()));
        }
        return ok();
    }

    // ---------- beans ----------

    static Map<String, Object> userToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        Map<String, Object> m = map("token", token, "userInfo", userInfo(u));
        Record open = data.punchRecords.stream().filter(r -> r.userId == u.id && r.endAt == null)
                .max(Comparator.comparingInt(r -> r.id)).orElse(null);
        if (u.isSpecialPunch && u.specialPunchWorksiteId != null) {
            m.put("specialPunchWorksite", siteBean(site(u.specialPunchWorksiteId)));
        } else if (open != null) {
            m.put("punchingWorksite", siteBean(site(open.worksiteId)));
        }
        if (open != null) m.put("punchRecord", recordBean(open));
        return m;
    }

    static Map<String, Object> userInfo(User u) {
        return map("id", u.id, "realName", u.realName, "avatar", u.avatar, "tel", u.tel, "idCardNo", u.idCardNo,
                "jobs", data.workTypes.stream().filter(t -> u.jobs.contains(t.workTypeId)).collect(Collectors.toList()),
                "isSpecialPunch", u.isSpecialPunch, "isAdministrator", u.isAdministrator);
    }

    static Map<String, Object> siteBean(Site s) {
        return map("workSiteId", s.id, "name", s.name, "address", s.address, "latitude", s.latitude, "longitude", s.longitude);
    }

    static Map<String, Object> recordBean(Record r) {
        Site s = site(r.worksiteId);
        return map("id", r.id, "worksiteId", r.worksiteId, "worksiteName", s.name, "worksiteAddress", s.address,
                "startAt", fmt(r.startAt), "endAt", r.endAt == null ? null : fmt(r.endAt), "startAdr", r.startAdr,
                "endAdr", r.endAdr, "warn", r.warn, "verifyStatus", r.verifyStatus);
    }

    // ---------- helpers ----------

    static void fill(User u, JsonObject b, String o) {
        u.realName = str(b, "realName");
        u.tel = str(b, "tel");
        u.idCardNo = str(b, "idCardNo");
        String pwd = str(b, "password");
        if (pwd != null && !pwd.isEmpty()) u.password = pwd;
        String key = str(b, "frontHeadImage");
        if (key != null && !key.isEmpty()) u.avatar = o + "/files/" + key;
        if (b.has("jobs")) {
            u.jobs = new ArrayList<>();
            for (JsonElement e : b.getAsJsonArray("jobs")) u.jobs.add((long) e.getAsDouble());
        }
    }

    static void checkCode(JsonObject b) {
        String code = str(b, "code");
        if (code == null || !code.equals(smsCodes.get(str(b, "tel")))) throw new ApiError(1001, "验证码错误");
        smsCodes.remove(str(b, "tel"));
    }

    static User userByTel(String tel) {
        return data.users.stream().filter(u -> u.tel.equals(tel)).findFirst().orElse(null);
    }

    static User userById(long id) {
        return data.users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    static Site site(Long id) {
        return data.worksites.stream().filter(s -> id != null && s.id == id).findFirst()
                .orElseThrow(() -> new ApiError(1003, "工地不存在"));
    }

    static Record record(Long id) {
        return data.punchRecords.stream().filter(r -> id != null && r.id == id).findFirst()
                .orElseThrow(() -> new ApiError(1004, "打卡记录不存在"));
    }

    static Point point(JsonObject e) {
        return point(dbl(e, "latitude"), dbl(e, "longitude"), str(e, "address"), time(str(e, "userAt")));
    }

    static Point point(double lat, double lng, String address, long at) {
        Point p = new Point();
        p.latitude = lat;
        p.longitude = lng;
        p.address = address == null || address.trim().isEmpty() ? nearest(lat, lng).address : address;
        p.at = at;
        return p;
    }

    static Place nearest(double lat, double lng) {
        return data.places.stream().min(Comparator.comparingDouble(p -> distance(lat, lng, p.latitude, p.longitude))).get();
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static <T> List<T> page(List<T> all, JsonObject b) {
        Long offset = num(b, "offset");
        int from = (int) Math.min(all.size(), offset == null ? 0 : offset);
        return all.subList(from, (int) Math.min(all.size(), from + size(b)));
    }

    static long size(JsonObject b) {
        Long size = num(b, "size");
        return size == null ? 10 : size;
    }

    static long millis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String fmt(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).format(ISO);
    }

    static long time(String v) {
        if (v == null || v.trim().isEmpty()) return System.currentTimeMillis();
        try {
            return millis(LocalDateTime.parse(v.trim(), LOCAL));
        } catch (Exception e1) {
            try {
                return OffsetDateTime.parse(v.trim()).toInstant().toEpochMilli();
            } catch (Exception e2) {
                return (long) Double.parseDouble(v.trim());
            }
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Long num(JsonObject o, String k) {
        String v = str(o, k);
        return v == null || v.trim().isEmpty() ? null : (long) Double.parseDouble(v.trim());
    }

    static double dbl(JsonObject o, String k) {
        return Double.parseDouble(str(o, k));
    }

    static boolean bool(JsonObject o, String k) {
        return "true".equals(str(o, k));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> list(Object items) {
        return map("list", items instanceof Stream ? ((Stream<?>) items).collect(Collectors.toList()) : items);
    }

    static Map<String, Object> ok() {
        return map();
    }

    // ---------- HTTP ----------

    static void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String o = host == null ? origin : "http://" + host;
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/upload")) {
                upload(ex, body);
            } else if (path.startsWith("/files/")) {
                byte[] f;
                synchronized (LOCK) { f = files.get(path.substring(7)); }
                String type = f == null ? null : URLConnection.guessContentTypeFromName(path);
                send(ex, f == null ? 404 : 200, type == null ? "application/octet-stream" : type, f == null ? new byte[0] : f);
            } else if (path.equals("/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", readAll(StubServer.class.getResourceAsStream("/app.apk")));
            } else if (path.equals("/v3/geocode/regeo")) {
                String[] loc = query(ex.getRequestURI().getRawQuery()).getOrDefault("location", "").split(",");
                Map<String, Object> m = loc.length < 2 ? map("status", "0", "info", "INVALID_PARAMS")
                        : map("status", "1", "info", "OK", "regeocode", map("formatted_address",
                        nearest(Double.parseDouble(loc[1]), Double.parseDouble(loc[0])).address));
                json(ex, 200, m);
            } else if (PAGES.containsKey(path)) {
                String[] page = PAGES.get(path);
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[0]
                        + "</title></head><body><h2>" + page[0] + "</h2><p>" + page[1] + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                api(ex, path, body, o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static final Map<String, String[]> PAGES = new HashMap<>();
    static {
        PAGES.put("/agreement/service.html", new String[]{"服务协议", "本服务用于工地人员的上下班打卡与考勤记录。使用本服务即表示您同意按实际情况打卡，不得代打卡或伪造位置。"});
        PAGES.put("/agreement/register.html", new String[]{"注册协议", "注册时请填写真实姓名、证件号码与手机号，并上传本人头像照片。注册信息仅用于考勤管理。"});
        PAGES.put("/agreement/privacy.html", new String[]{"隐私协议", "我们在您上班期间收集位置信息与打卡照片，仅用于考勤核验，不会向第三方提供。您可以在设置中注销账号。"});
        PAGES.put("/app/common/help/permission", new String[]{"后台运行设置帮助", "为保证上班期间持续记录位置：请在系统设置中将定位权限设为“始终允许”，关闭本应用的电池优化，并允许应用自启动和后台运行。"});
    }

    static void api(HttpExchange ex, String path, byte[] raw, String o) throws IOException {
        Handler h = ROUTES.get(path);
        if (h == null) {
            json(ex, 404, map("errno", 404, "errmsg", "接口不存在", "data", ok()));
            return;
        }
        Map<String, Object> env;
        synchronized (LOCK) {
            try {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                JsonObject body = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
                Long userId = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("X-APP-TOKEN")));
                User user = userId == null ? null : userById(userId);
                if (user == null && !OPEN.contains(path)) throw new ApiError(501, "登录已失效，请重新登录");
                env = map("errno", 0, "errmsg", "成功", "data", h.handle(body, user, o));
            } catch (ApiError e) {
                env = map("errno", e.code, "errmsg", e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                env = map("errno", 1000, "errmsg", "参数错误：" + e);
            }
        }
        json(ex, 200, env);
    }

    static void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + type.replaceFirst(".*boundary=", "").replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = headers.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (name.equals("file")) file = content.getBytes(StandardCharsets.ISO_8859_1);
            else fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        synchronized (LOCK) {
            if (!uploadTokens.contains(fields.get("token")) || file == null) {
                json(ex, 401, map("error", "bad token"));
                return;
            }
            String key = fields.getOrDefault("key", UUID.randomUUID().toString());
            files.put(key, file);
            json(ex, 200, map("key", key, "hash", Integer.toHexString(Arrays.hashCode(file))));
        }
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        return m;
    }

    static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
