/*
 * Stand-in for the app's web backend (the /pd/*.action server on port 5678, SAConstant.urlProtocolHostPort)
 * and for the photo recogniser behind SAConstant.ocrAction. Not the real service: a small HTTP server on
 * 127.0.0.1 that keeps users, sessions, pools, test values, pool records, device formulas/parameters and
 * logs in memory. The SMS that carries a verification code is stood in for by a line on the console.
 * The recogniser stand-in reads a QR code in the sent image (zxing) and answers with its text.
 * Group users (type 1) with shops and pools, and any other starting users, come from a JSON data file, as does
 * the newest client version (and its download address) that login answers with (none unless set).
 *
 * Run: java -cp "target/test-classes:$(cat target/cp.txt)" stubs.backend.BackendServer 5678 stubs/host/stubs/backend/group-users.json
 * and start the app with -Dchl.server=http://127.0.0.1:5678
 */
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class BackendServer {
    static class User { String id, pwd, nick; int type; }
    static class Pool { int id; String owner, shopId, name; int type; }
    static class Shop { String id, name, owner; }
    static class Value { int id, poolId, it; double iv; long tt; }
    static class Record { int poolId; long time; String poolDesc, drugDesc; }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();          // session -> userId
    private final Map<String, String> codes = new HashMap<>();             // userId:icodeType -> code
    private final Map<String, String> sms = new HashMap<>();               // userId -> last code sent
    private final Map<Integer, Pool> pools = new LinkedHashMap<>();
    private final List<Shop> shops = new ArrayList<>();
    private final List<Value> values = new ArrayList<>();
    private final List<Record> records = new ArrayList<>();
    private final Map<String, String> formulas = new TreeMap<>();          // deviceId:deviceType -> formula
    private final Map<String, String> params = new TreeMap<>();            // deviceId:deviceType -> param
    /** Maintenance operations and running/error logs as received. */
    public final List<JSONObject> maintainLogs = new ArrayList<>(), runningLogs = new ArrayList<>();
    private final Map<String, Function<JSONObject, JSONObject>> actions = new HashMap<>();
    /** Actions answered, untouched, by a Wi-Fi login page (HTML with 200) instead of JSON, as a captive network does. */
    public final Set<String> captive = Collections.synchronizedSet(new HashSet<>());
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    private int newestVersionCode;                                          // the newest client the server offers
    private String newestVersionName = "", clientDownloadUrl;
    private HttpServer http;

    public static BackendServer start(int port, String dataFile) throws IOException {
        BackendServer s = new BackendServer();
        if (dataFile != null) s.load(dataFile);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.createContext("/pd/", s::handle);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The last verification code "sent by SMS" to this number (the console shows the same). */
    public synchronized String smsCode(String userId) { return sms.get(userId); }

    /** The newest client version that login answers with, and where to download it (data file: "client"). */
    public synchronized void setNewestClient(int versionCode, String versionName, String downloadUrl) {
        newestVersionCode = versionCode;
        newestVersionName = versionName;
        clientDownloadUrl = downloadUrl;
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 5678,
                args.length > 1 ? args[1] : null);
        System.out.println("backend stand-in on http://127.0.0.1:" + s.port());
    }

    private BackendServer() {
        actions.put("getiCodeAction", this::getiCode);
        actions.put("regAction", this::register);
        actions.put("loginAction", this::login);
        actions.put("updatepwdAction", this::updatePwd);
        actions.put("resetpwdAction", this::resetPwd);
        actions.put("getPoolListAction", r -> withUser(r, u -> poolList(u, null)));
        actions.put("getGroupShopListAction", r -> withUser(r, this::shopList));
        actions.put("getGroupPoolListAction", r -> withUser(r, u -> poolList(u, r.getString("shopId"))));
        actions.put("addPoolAction", r -> withUser(r, u -> savePool(u, null, r.getString("poolName"))));
        actions.put("updatePoolAction", r -> withUser(r, u -> savePool(u, r.getInteger("poolId"), r.getString("poolName"))));
        actions.put("delPoolAction", r -> withUser(r, u -> delPool(u, r.getIntValue("poolId"))));
        actions.put("addNewDetectLogAction", r -> withUser(r, u -> addValues(u, r)));
        actions.put("getPoolDetectLogAction", r -> withUser(r, u -> getValues(u, r)));
        actions.put("deletePoolDetectLogAction", r -> withUser(r, u -> delValue(u, r.getIntValue("recId"))));
        actions.put("addPoolRecordAction", this::addRecord);
        actions.put("getPoolRecordAction", this::getRecords);
        actions.put("getDeviceFormulaAction", r -> withUser(r, u -> getDeviceData(r, formulas, "formulaList", "formula")));
        actions.put("setDeviceFormulaAction", r -> withUser(r, u -> setDeviceData(r, formulas, r.getString("formula"))));
        actions.put("getDeviceParamsAction", r -> withUser(r, u -> getDeviceData(r, params, "paramsList", "param")));
        actions.put("setDeviceParamsAction", r -> withUser(r, u -> setDeviceData(r, params, r.getString("param"))));
        actions.put("addMaintainOprAction", r -> withUser(r, u -> log(maintainLogs, r)));
        actions.put("runningLogAction", r -> withUser(r, u -> log(runningLogs, r)));
        actions.put("ocrAction", r -> withUser(r, u -> ocr(r.getString("image"))));
    }

    // ---- HTTP: NetUtils posts the URL-encoded JSON as the whole body, OkHttp posts the JSON itself ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring("/pd/".length()).replace(".action", "");
        Function<JSONObject, JSONObject> action = actions.get(name);
        byte[] out;
        int status = 200;
        if (action == null || !"POST".equals(ex.getRequestMethod())) {
            status = 404;
            out = new byte[0];
        } else if (captive.contains(name)) {
            out = "<html><body>请先登录无线网络</body></html>".getBytes(StandardCharsets.UTF_8);
        } else {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!body.startsWith("{"))
                body = URLDecoder.decode(body, StandardCharsets.UTF_8);
            JSONObject reply;
            synchronized (this) {
                reply = action.apply(body.isEmpty() ? new JSONObject() : JSON.parseObject(body));
            }
            out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject res(int resCode) {
        JSONObject o = new JSONObject();
        o.put("resCode", resCode);
        return o;
    }

    private JSONObject withUser(JSONObject req, Function<User, JSONObject> f) {
        String userId = sessions.get(req.getString("session"));
        return userId == null ? res(-1) : f.apply(users.get(userId));
    }

    // ---- users ----

    private JSONObject getiCode(JSONObject r) {
        String userId = r.getString("userId");
        int type = r.getIntValue("icodeType");           // 1: registration, 2: password reset
        if (type == 1 && users.containsKey(userId)) return res(-2);
        if (type != 1 && !users.containsKey(userId)) return res(-1);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(userId + ":" + type, code);
        sms.put(userId, code);
        System.out.println("[SMS to " + userId + "] verification code: " + code);
        return res(1);
    }

    private JSONObject register(JSONObject r) {
        String userId = r.getString("userId");
        if (users.containsKey(userId)) return res(-2);
        if (r.getString("icode") == null || !r.getString("icode").equals(codes.get(userId + ":1"))) return res(-1);
        codes.remove(userId + ":1");
        addUser(userId, r.getString("pwd"), r.getString("nickName"), 0);
        return res(1);
    }

    private JSONObject login(JSONObject r) {
        User u = users.get(r.getString("userId"));
        if (u == null || !u.pwd.equals(r.getString("password"))) return res(-1);
        String session = UUID.randomUUID().toString();
        sessions.put(session, u.id);
        JSONObject o = res(1);
        o.put("session", session);
        o.put("type", u.type);
        o.put("newestVersionCode", newestVersionCode);
        o.put("newestVersionName", newestVersionName);
        o.put("clientDownloadUrl", clientDownloadUrl);
        return o;
    }

    private JSONObject updatePwd(JSONObject r) {
        return withUser(r, u -> {
            if (!u.pwd.equals(r.getString("oldPwd"))) return res(-2);
            if (u.pwd.equals(r.getString("newPwd"))) return res(-3);
            u.pwd = r.getString("newPwd");
            return res(1);
        });
    }

    private JSONObject resetPwd(JSONObject r) {
        User u = users.get(r.getString("userId"));
        if (u == null) return res(-1);
        if (r.getString("icode") == null || !r.getString("icode").equals(codes.get(u.id + ":2"))) return res(-2);
        codes.remove(u.id + ":2");
        u.pwd = r.getString("newPwd");
        return res(1);
    }

    private User addUser(String id, String pwd, String nick, int type) {
        User u = new User();
        u.id = id;
        u.pwd = pwd;
        u.nick = nick;
        u.type = type;
        users.put(id, u);
        return u;
    }

    // ---- shops and pools ----

    private JSONObject shopList(User u) {
        JSONArray list = new JSONArray();
        for (Shop s : shops)
            if (s.owner.equals(u.id)) list.add(new JSONObject().fluentPut("shopId", s.id).fluentPut("shopName", s.name));
        return res(1).fluentPut("shopFormats", list);
    }

    private JSONObject poolList(User u, String shopId) {
        JSONArray list = new JSONArray();
        for (Pool p : pools.values())
            if (p.owner.equals(u.id) && Objects.equals(p.shopId, shopId))
                list.add(new JSONObject().fluentPut("poolId", p.id).fluentPut("poolName", p.name).fluentPut("poolType", p.type));
        return res(1).fluentPut("poolFormats", list);
    }

    private Pool pool(User u, int poolId) {
        Pool p = pools.get(poolId);
        return p != null && p.owner.equals(u.id) ? p : null;
    }

    private JSONObject savePool(User u, Integer poolId, String name) {
        Pool p = poolId == null ? null : pool(u, poolId);
        if (name == null || name.trim().isEmpty() || (poolId != null && p == null)) return res(-3);
        for (Pool o : pools.values())
            if (o != p && o.owner.equals(u.id) && Objects.equals(o.shopId, p == null ? null : p.shopId) && o.name.equals(name))
                return res(-2);
        if (p == null) p = addPool(u.id, null, name, 0);
        p.name = name;
        return res(1).fluentPut("poolId", p.id);
    }

    private Pool addPool(String owner, String shopId, String name, int type) {
        Pool p = new Pool();
        p.id = nextId++;
        p.owner = owner;
        p.shopId = shopId;
        p.name = name;
        p.type = type;
        pools.put(p.id, p);
        return p;
    }

    private JSONObject delPool(User u, int poolId) {
        if (pool(u, poolId) == null) return res(-3);
        pools.remove(poolId);
        values.removeIf(v -> v.poolId == poolId);
        records.removeIf(r -> r.poolId == poolId);
        return res(1);
    }

    // ---- test values: each uploaded value carries its own pool id ----

    private JSONObject addValues(User u, JSONObject r) {
        List<Value> add = new ArrayList<>();
        JSONArray list = r.getJSONArray("valueList");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (pool(u, o.getIntValue("poolId")) == null) return res(-3);
            Value v = new Value();
            v.poolId = o.getIntValue("poolId");
            v.it = o.getIntValue("indexType");
            v.iv = o.getDoubleValue("value");
            v.tt = r.getLongValue("time");
            add.add(v);
        }
        for (Value v : add) {
            v.id = nextId++;
            values.add(v);
        }
        return res(1);
    }

    private JSONObject getValues(User u, JSONObject r) {
        int poolId = r.getIntValue("poolId");
        if (pool(u, poolId) == null) return res(-3);
        long begin = r.getLongValue("beginTime"), end = r.getLongValue("endTime");
        JSONArray list = new JSONArray();
        for (Value v : values)
            if (v.poolId == poolId && v.tt >= begin && v.tt <= end)
                list.add(new JSONObject().fluentPut("id", v.id).fluentPut("tt", v.tt).fluentPut("it", v.it).fluentPut("iv", v.iv));
        return res(1).fluentPut("poolId", poolId).fluentPut("indexValues", list);
    }

    private JSONObject delValue(User u, int recId) {
        return values.removeIf(v -> v.id == recId && pool(u, v.poolId) != null) ? res(1) : res(-3);
    }

    // ---- pool records: BaseResultMsg, result 0 success, 1 session check failed ----

    private JSONObject addRecord(JSONObject r) {
        String userId = sessions.get(r.getString("session"));
        if (userId == null) return new JSONObject().fluentPut("result", 1);
        if (pool(users.get(userId), r.getIntValue("poolId")) == null) return new JSONObject().fluentPut("result", 2);
        Record rec = new Record();
        rec.poolId = r.getIntValue("poolId");
        rec.time = r.getLongValue("maintainTime");
        rec.poolDesc = r.getString("poolDesc");
        rec.drugDesc = r.getString("drugDesc");
        records.add(rec);
        return new JSONObject().fluentPut("result", 0);
    }

    private JSONObject getRecords(JSONObject r) {
        String userId = sessions.get(r.getString("session"));
        if (userId == null) return new JSONObject().fluentPut("result", 1);
        int poolId = r.getIntValue("poolId");
        if (pool(users.get(userId), poolId) == null) return new JSONObject().fluentPut("result", 2);
        long start = r.getLongValue("startTime"), end = r.getLongValue("endTime");
        List<Record> found = new ArrayList<>();
        for (Record rec : records)
            if (rec.poolId == poolId && rec.time >= start && rec.time <= end) found.add(rec);
        found.sort((a, b) -> Long.compare(b.time, a.time));
        JSONArray list = new JSONArray();
        for (Record rec : found)
            list.add(new JSONObject().fluentPut("maintainTime", rec.time).fluentPut("poolDesc", rec.poolDesc).fluentPut("drugDesc", rec.drugDesc));
        return new JSONObject().fluentPut("result", 0).fluentPut("recordList", list);
    }

    // ---- device formulas and parameters, per device id and type ----

    private JSONObject getDeviceData(JSONObject r, Map<String, String> store, String listName, String field) {
        JSONArray list = new JSONArray();
        JSONArray types = r.getJSONArray("deviceTypeList");
        for (int i = 0; types != null && i < types.size(); i++) {
            int type = types.getIntValue(i);
            String v = store.get(r.getString("deviceId") + ":" + type);
            if (v != null) list.add(new JSONObject().fluentPut("deviceType", type).fluentPut(field, v));
        }
        return res(1).fluentPut(listName, list);
    }

    private JSONObject setDeviceData(JSONObject r, Map<String, String> store, String value) {
        if (r.getString("deviceId") == null || value == null) return res(-3);
        store.put(r.getString("deviceId") + ":" + r.getIntValue("deviceType"), value);
        return res(1);
    }

    private JSONObject log(List<JSONObject> logs, JSONObject r) {
        r.remove("session");
        logs.add(r);
        return res(1);
    }

    // ---- recogniser stand-in: {session, image: base64 PNG/JPEG} -> {resCode, text} ----

    private JSONObject ocr(String base64) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
            int w = img.getWidth(), h = img.getHeight();
            int[] rgb = img.getRGB(0, 0, w, h, null, 0, w);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            String text = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, rgb))), hints).getText();
            return res(1).fluentPut("text", text);
        } catch (Exception e) {            // no image, unreadable image or no code found
            return res(-2);
        }
    }

    // ---- starting data: {"client":{versionCode, versionName, downloadUrl},
    //                     "users":[{userId, pwd, nickName, type, pools:[{poolName, poolType, values:[{it, iv, hoursAgo}],
    //                                records:[{poolDesc, drugDesc, hoursAgo}]}], shops:[{shopId, shopName, pools:[...]}]}]}
    //      (hoursAgo: before the server's start) ----

    private void load(String file) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        JSONObject client = data.getJSONObject("client");
        if (client != null)
            setNewestClient(client.getIntValue("versionCode"), client.getString("versionName"), client.getString("downloadUrl"));
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            User u = addUser(o.getString("userId"), o.getString("pwd"), o.getString("nickName"), o.getIntValue("type"));
            loadPools(u.id, null, o.getJSONArray("pools"));
            JSONArray ss = o.getJSONArray("shops");
            for (int j = 0; ss != null && j < ss.size(); j++) {
                Shop s = new Shop();
                s.id = ss.getJSONObject(j).getString("shopId");
                s.name = ss.getJSONObject(j).getString("shopName");
                s.owner = u.id;
                shops.add(s);
                loadPools(u.id, s.id, ss.getJSONObject(j).getJSONArray("pools"));
            }
        }
    }

    private void loadPools(String owner, String shopId, JSONArray ps) {
        long now = System.currentTimeMillis();
        for (int k = 0; ps != null && k < ps.size(); k++) {
            JSONObject o = ps.getJSONObject(k);
            Pool p = addPool(owner, shopId, o.getString("poolName"), o.getIntValue("poolType"));
            JSONArray vs = o.getJSONArray("values"), rs = o.getJSONArray("records");
            for (int i = 0; vs != null && i < vs.size(); i++) {
                Value v = new Value();
                v.id = nextId++;
                v.poolId = p.id;
                v.it = vs.getJSONObject(i).getIntValue("it");
                v.iv = vs.getJSONObject(i).getDoubleValue("iv");
                v.tt = now - vs.getJSONObject(i).getLongValue("hoursAgo") * 3600000L;
                values.add(v);
            }
            for (int i = 0; rs != null && i < rs.size(); i++) {
                Record rec = new Record();
                rec.poolId = p.id;
                rec.time = now - rs.getJSONObject(i).getLongValue("hoursAgo") * 3600000L;
                rec.poolDesc = rs.getJSONObject(i).getString("poolDesc");
                rec.drugDesc = rs.getJSONObject(i).getString("drugDesc");
                records.add(rec);
            }
        }
    }
}
