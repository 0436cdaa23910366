// Stand-in for the SDK's back end (the offer wall's ad service at sr/m.appservice.example and
// api.backend.example) and for Weibo's sign-in and posting API, which cannot be had here. One small
// JDK HTTP server: it undoes the client's request encoding, computes each answer from the request,
// its state in memory per user (mid + udid) and stubs/server/data.json, and serves icons, task pages,
// short links and generated APK bytes on its own address.
package com.dalrozo.vj.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer implements HttpHandler {

    private static final String MESSAGE_KEY = "YOUR_MESSAGE_KEY", BODY_KEY = "YOUR_BODY_KEY";

    static class User {
        final String id;
        final List<JSONObject> records = new ArrayList<JSONObject>(), withdrawals = new ArrayList<JSONObject>();
        final Map<String, Integer> levels = new HashMap<String, Integer>();
        final Set<String> shared = new HashSet<String>();
        final Map<String, String> profile = new HashMap<String, String>();
        long earned, withdrawn;

        User(String id) {
            this.id = id;
        }
    }

    private final HttpServer http;
    private final ExecutorService workers;
    private final JSONObject data;
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, Object[]> pbkeys = new HashMap<String, Object[]>();
    private final Map<String, String> shortCodes = new HashMap<String, String>(), shortUrls = new HashMap<String, String>();
    private final Map<String, Integer> counts = new HashMap<String, Integer>();
    private final Set<String> tokens = new HashSet<String>();
    private final List<JSONObject> inbox = new ArrayList<JSONObject>();

    private StandInServer(int port) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(workers);
        http.createContext("/", this);
        http.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(1); // lets the answers under way finish first
        workers.shutdown();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).url());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), low = path.toLowerCase(Locale.ROOT);
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if (low.startsWith("/icon/")) {
                send(ex, 200, "image/png", icon(path.substring(6)));
            } else if (low.startsWith("/apk/")) {
                apk(ex, path.substring(5).replace(".apk", ""));
            } else if (low.startsWith("/s/")) {
                String to;
                synchronized (this) {
                    to = shortUrls.get(path.substring(3));
                }
                if (to != null) ex.getResponseHeaders().set("Location", to);
                send(ex, to == null ? 404 : 302, null, new byte[0]);
            } else if (low.startsWith("/page/")) {
                byte[] page = article(path.substring(6));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : page);
            } else {
                JSONObject o;
                synchronized (this) {
                    o = answer(low, q, body, ex.getRequestHeaders().getFirst("Content-Type"));
                }
                if (o == null) send(ex, 404, null, new byte[0]);
                else send(ex, o.has("error") ? 400 : 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> q, byte[] body, String type) throws Exception {
        Map<String, String> p = q.containsKey("msg") ? form(untranslate(Base64.getDecoder().decode(q.get("msg").replace(" ", "")), MESSAGE_KEY, true)) : q;
        switch (path) {
            case "/oauth2/access_token":
                return token(form(body, type).get("code"));
            case "/2/statuses/upload.json":
                return upload(form(body, type));
            case "/cshorturl/index":
                Map<String, String> f = form(body, type);
                return app(f.get("mid")) == null ? fail("无效的应用ID") : shorten(f.get("url"));
            case "/resultcallback/1":
                return callback(p.get("pbkey"));
            case "/apiv1.0/feedback/add":
            case "/apiv1.0/posts/add":
                return submit(path, new JSONObject(untranslate(body, BODY_KEY, false)));
            case "/imp":
            case "/click":
                inc(path.substring(1) + ":" + p.get("ad"));
                return ok("");
        }
        JSONObject app = app(p.get("mid"));
        if (app == null) return path.startsWith("/c") || path.startsWith("/qdi") || path.startsWith("/aadshare") ? fail("无效的应用ID") : null;
        if (path.equals("/cmidstatus/1")) return obj("result", "1", "midt", app.getString("midt"), "adT", app.getString("adT"));
        User u = user(p.get("mid") + "|" + p.get("udid"));
        JSONObject w = data.getJSONObject("withdraw");
        switch (path) {
            case "/qdi":
            case "/qdi/":
                return qdi(app, u, p, body);
            case "/causer/1":
                if (empty(p.get("wx_account"))) return fail("微信号不能为空");
                for (String k : new String[] {"gender", "age_section", "fds_total", "wx_account", "interest", "nickname", "img", "mobile", "qq", "alipay"}) {
                    u.profile.put(k, p.get(k));
                }
                return ok("保存成功");
            case "/cartical/1":
                JSONObject way = w.optJSONObject(String.valueOf(p.get("atype")));
                if (way == null) return fail("未知的提现方式");
                JSONArray amounts = way.getJSONArray("amounts"), items = new JSONArray();
                for (int i = 0; i < amounts.length(); i++) {
                    items.put(obj("title", amounts.getString(i) + "元", "price", amounts.getString(i), "des", way.getString("name") + amounts.getString(i) + "元"));
                }
                return obj("result", "1", "data", items);
            case "/corder/1":
                return withdraw(u, p, w.optJSONObject(String.valueOf(p.get("wit_type"))));
            case "/aadshare/1":
                return share(u, p);
            case "/cmyablemoney/1":
                return obj("result", "1", "curcash", money(u.earned - u.withdrawn), "listqfb", obj("mobile",
                        w.getJSONObject("3").getString("min"), "qq", w.getJSONObject("1").getString("min"), "zfb", w.getJSONObject("2").getString("min")));
            case "/cuserwitlog/1":
                return obj("result", "1", "data", page(u.withdrawals, num(p.get("page"), 1), 10));
            case "/cuserlv/1":
                JSONArray lv = data.getJSONArray("levels"), out = new JSONArray();
                for (int i = 0; i < lv.length(); i++) {
                    JSONObject l = lv.getJSONObject(i);
                    out.put(obj("lv", l.getString("lv"), "exp", l.getString("exp"), "exp_str", l.getString("exp") + "经验",
                            "exp_reward_percent", l.getString("percent") + "%", "exp_reward_percent_str", "任务收益增加" + l.getString("percent") + "%"));
                }
                return obj("result", "1", "data", out);
            case "/ccashlog/1":
                return cashLog(u, p);
        }
        return null;
    }

    private JSONObject qdi(JSONObject app, User u, Map<String, String> p, byte[] body) throws Exception {
        int size = num(p.get("size"), 10), from = (num(p.get("page"), 1) - 1) * size;
        String type = p.get("requiretype");
        JSONArray tasks = data.getJSONArray("tasks"), offers = data.getJSONArray("offers"), out = new JSONArray(), aliad = new JSONArray();
        for (int i = from; !"1".equals(type) && i < Math.min(from + size, tasks.length()); i++) {
            out.put(task(tasks.getJSONObject(i), u));
        }
        for (int i = from; !"2".equals(type) && i < Math.min(from + size, offers.length()); i++) {
            aliad.put(offer(offers.getJSONObject(i), u));
        }
        JSONArray bd = body.length > 0 ? new JSONObject(new String(body, StandardCharsets.UTF_8)).optJSONArray("bd_sdk_para") : null;
        for (int i = 0; bd != null && i < bd.length(); i++) {
            JSONObject b = bd.getJSONObject(i);
            String ad = "bd" + Integer.toHexString(b.optString("app_name").hashCode()), desc = b.optString("app_desc");
            aliad.put(links(obj("ad", ad, "title", b.optString("app_name"), "adprofile", desc, "taskprofile", desc, "detailprofile", desc,
                    "cpitasklevelprofile", "", "appimgprofile", "", "reward", b.optString("reward_intergal"),
                    "taskrewardlevelinfo", new JSONArray().put(b.optString("reward_intergal")), "schemaURL", b.optString("package_name"),
                    "clickbtnname", "下载", "adtype", "1", "opertype", 1, "curtasklevel", "0", "callbacktype", "0", "is_bd_sdk", "1",
                    "overtasknu", "0", "downloadednu", "0", "pbkey", "", "searchkeyword", "", "overtime", ""), ad)
                    .put("appsize", b.optString("app_size")));
        }
        boolean moreOffers = from + size < offers.length(), more = "1".equals(type) ? moreOffers : from + size < tasks.length();
        return obj("result", "1", "unit", app.getString("unit"), "rid", UUID.randomUUID().toString().replace("-", ""),
                "user_id", u.id, "data", out, "aliad", aliad, "option", obj("isdownloadadnextpage", moreOffers ? 1 : 0),
                "optional_resp", obj("isNextPage", more ? "1" : "0", "is_register", "1", "limitupderno", "0"));
    }

    private JSONObject task(JSONObject t, User u) throws Exception {
        String ad = t.getString("ad");
        JSONObject o = new JSONObject(t.toString()).put("icon", url() + "/icon/" + ad + ".png")
                .put("imapurl", url() + "/imp?ad=" + ad).put("share_link_url", url() + "/page/" + ad)
                .put("shareLink", url() + "/page/" + ad).put("domain", url().substring(7))
                .put("ad_shared_times", String.valueOf(t.getInt("ad_shared_times") + count("share:" + ad)))
                .put("left_times", String.valueOf(left(t)));
        return u.shared.contains(ad) ? o.put("task_status", "1") : o;
    }

    private JSONObject offer(JSONObject a, User u) throws Exception {
        String ad = a.getString("ad"), pbkey = "pb" + u.id + ad;
        JSONArray rewards = a.getJSONArray("taskrewardlevelinfo");
        int done = level(u, ad);
        pbkeys.put(pbkey, new Object[] {u, a});
        return links(new JSONObject(a.toString()), ad)
                .put("appimgprofile", url() + "/icon/" + ad + "-1.png|" + url() + "/icon/" + ad + "-2.png")
                .put("reward", rewards.getString(Math.min(done, rewards.length() - 1))).put("curtasklevel", String.valueOf(done))
                .put("pbkey", pbkey).put("is_bd_sdk", "0")
                .put("overtasknu", String.valueOf(a.getInt("overtasknu") + count("done:" + ad)))
                .put("downloadednu", String.valueOf(a.getInt("downloadednu") + count("dl:" + ad)));
    }

    private JSONObject links(JSONObject o, String ad) throws JSONException {
        return o.put("icon", url() + "/icon/" + ad + ".png").put("apptargeturl", url() + "/apk/" + ad + ".apk")
                .put("appclickurl", url() + "/click?ad=" + ad).put("imapurl", url() + "/imp?ad=" + ad)
                .put("appsize", String.format(Locale.ROOT, "%.1fKB", apkSize(ad) / 1024.0));
    }

    private JSONObject share(User u, Map<String, String> p) throws Exception {
        JSONObject t = find(data.getJSONArray("tasks"), p.get("ad"));
        if (t == null) return fail("未知的任务");
        if (left(t) <= 0) return fail("任务次数已用完");
        inc("share:" + t.getString("ad"));
        u.shared.add(t.getString("ad"));
        long reward = cents(t.getString("share_reveune"));
        if (reward == 0) reward = cents(t.getJSONObject("dtoption").getString("dispathTimeAdReword"));
        JSONObject r = reward > 0 ? credit(u, t.getString("title"), "分享", reward) : null;
        return obj("result", "1", "msg", "分享成功", "ad", t.getString("ad"), "sharechannel", p.get("sharechannel"),
                "rev", r == null ? "0.00" : r.getString("rev"));
    }

    private JSONObject callback(String pbkey) throws Exception {
        Object[] k = pbkeys.get(pbkey);
        if (k == null) return fail("未知的pbkey");
        User u = (User) k[0];
        JSONObject a = (JSONObject) k[1];
        JSONArray rewards = a.getJSONArray("taskrewardlevelinfo");
        int done = level(u, a.getString("ad"));
        if (done >= rewards.length()) return fail("任务已完成");
        u.levels.put(a.getString("ad"), done + 1);
        inc("done:" + a.getString("ad"));
        credit(u, a.getString("title"), "应用体验", cents(rewards.getString(done)));
        return ok("奖励已发放");
    }

    private JSONObject withdraw(User u, Map<String, String> p, JSONObject way) throws Exception {
        if (way == null) return fail("未知的提现方式");
        long amount = cents(p.get("wit_money"));
        if (amount < cents(way.getString("min"))) return fail(way.getString("name") + "最低提现" + way.getString("min") + "元");
        if (amount > u.earned - u.withdrawn) return fail("余额不足");
        String type = p.get("wit_type");
        u.withdrawn += amount;
        u.withdrawals.add(0, obj("wit_type", type, "wit_money", money(amount), "time", now(), "status", "0",
                "account", p.get(type.equals("1") ? "qq" : type.equals("2") ? "alipay" : "mobile")));
        return ok("提交成功");
    }

    private JSONObject cashLog(User u, Map<String, String> p) throws Exception {
        String today = now().substring(0, 10);
        int shares = 0, lv = level(u);
        long todayRev = 0, pending = 0;
        for (JSONObject r : u.records) {
            if (!r.getString("time").startsWith(today)) continue;
            shares += r.getString("source").equals("分享") ? 1 : 0;
            todayRev += cents(r.getString("rev"));
        }
        for (JSONObject w : u.withdrawals) {
            pending += w.getString("status").equals("0") ? cents(w.getString("wit_money")) : 0;
        }
        JSONArray levels = data.getJSONArray("levels");
        return obj("result", "1", "userid", u.id, "taskrevlist", page(u.records, num(p.get("page"), 1), num(p.get("size"), 30)),
                "rev_data", obj("total_rev", money(u.earned), "withdrawed_rev", money(u.withdrawn), "freeze_rev", money(pending),
                        "normal_rev", money(u.earned - u.withdrawn), "lost_rev", "0.00"),
                "current_day_task", obj("share_total", String.valueOf(shares),
                        "normal_rev", money(todayRev), "freeze_rev", "0.00"),
                "exp_data", obj("lv", String.valueOf(lv), "exp_reward_percent", percent(lv) + "%", "exp", String.valueOf(u.earned),
                        "next_lv_exp", lv < levels.length() ? String.valueOf(levels.getJSONObject(lv).getLong("exp") - u.earned) : "0"));
    }

    private JSONObject submit(String path, JSONObject b) throws Exception {
        if (app(b.optString("mid")) == null) return fail("无效的应用ID");
        if (path.endsWith("feedback/add") && b.optString("content").trim().isEmpty()) return fail("反馈内容不能为空");
        if (path.endsWith("posts/add") && cents(b.optString("money")) < 100000) return fail("预算不能低于1000元");
        inbox.add(b);
        return ok("提交成功");
    }

    private JSONObject shorten(String url) throws JSONException {
        if (empty(url)) return fail("链接不能为空");
        String code = shortCodes.get(url);
        if (code == null) {
            code = Integer.toString(shortCodes.size() + 1, 36);
            shortCodes.put(url, code);
            shortUrls.put(code, url);
        }
        return obj("result", "1", "data", obj("shortUrl", url() + "/s/" + code));
    }

    private JSONObject token(String code) throws JSONException {
        // Only a non-empty code is required here, and each one gets a new token; Weibo's endpoint
        // also checks client_id, client_secret, grant_type and redirect_uri.
        if (empty(code)) return obj("error", "invalid_grant", "error_code", 21325);
        String token = "wb" + UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        // Weibo's reply also carries uid and remind_in; this one holds only the token and a fixed
        // expires_in.
        return obj("access_token", token, "expires_in", 157679999L);
    }

    private JSONObject upload(Map<String, String> f) throws JSONException {
        if (!tokens.contains(f.get("access_token"))) return obj("error", "invalid_access_token", "error_code", 21332);
        // A status without a pic part is still posted here, while Weibo's upload endpoint requires
        // the picture.
        if (empty(f.get("status"))) return obj("error", "content is null", "error_code", 20008);
        long id = 4000000000000000L + inc("weibo");
        // Date.toString writes a zone name such as CST, where Weibo's created_at has a numeric
        // offset such as +0800.
        return obj("id", id, "idstr", String.valueOf(id), "text", f.get("status"), "created_at", new Date().toString(), "pic", f.containsKey("pic") ? "1" : "0");
    }

    private byte[] article(String ad) throws Exception {
        JSONObject t = find(data.getJSONArray("tasks"), ad);
        if (t == null) return null;
        return ("<html><head><meta charset=\"utf-8\"><title>" + t.getString("title") + "</title></head><body><h1>" + t.getString("title")
                + "</h1><p>" + t.getString("content") + "</p><p>" + t.getString("task_intro") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private void apk(HttpExchange ex, String ad) throws IOException {
        byte[] file = new byte[apkSize(ad)];
        new Random(ad.hashCode()).nextBytes(file);
        int from = 0, to = file.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0].trim());
            if (!r[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(r[1].trim()));
            ex.getResponseHeaders().set("Content-Range", from > to ? "bytes */" + file.length : "bytes " + from + "-" + to + "/" + file.length);
            if (from > to) {
                send(ex, 416, null, new byte[0]);
                return;
            }
            code = 206;
        } else {
            synchronized (this) {
                inc("dl:" + ad);
            }
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, code, "application/vnd.android.package-archive", Arrays.copyOfRange(file, from, to + 1));
    }

    private static int apkSize(String ad) {
        return 20480 + (ad.hashCode() & 0x7fff);
    }

    private static byte[] icon(String name) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, (x - 24) * (x - 24) + (y - 24) * (y - 24) < 120 ? 0xffffff : name.hashCode() | 0x404040);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // Inverts StringCodec.translate: a byte found in the key came from the key byte i (its first
    // occurrence) with key[(i + cnt) % len] equal to it. Where several fit, the context picks: '_'
    // in a name, a hex digit after '%', a letter elsewhere.
    static String untranslate(byte[] in, String key, boolean names) {
        byte[] k = key.getBytes(StandardCharsets.US_ASCII), out = in.clone();
        int cnt = in.length, hex = 0;
        boolean name = names;
        for (int j = 0; j < in.length; j++) {
            if (in[j] == '&' || in[j] == '=') name = names && in[j] == '&';
            hex = in[j] == '%' ? 3 : Math.max(0, hex - 1);
            if (key.indexOf(in[j]) < 0) continue;
            String want = name ? "_" : hex > 0 ? "ABCDEF" : "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            int pick = -1;
            for (int i = 0; i < k.length; i++) {
                if (key.indexOf(k[i]) == i && k[(i + cnt) % k.length] == in[j] && (pick < 0 || want.indexOf(k[pick]) < 0)) pick = i;
            }
            out[j] = k[pick];
            cnt--;
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    private JSONObject credit(User u, String title, String source, long base) throws JSONException {
        long rev = base + base * percent(level(u)) / 100;
        u.earned += rev;
        JSONObject r = obj("title", title, "rev", money(rev), "time", now(), "source", source);
        u.records.add(0, r);
        return r;
    }

    private int level(User u) throws JSONException {
        JSONArray levels = data.getJSONArray("levels");
        int lv = 0;
        for (int i = 0; i < levels.length(); i++) {
            if (u.earned >= levels.getJSONObject(i).getLong("exp")) lv = levels.getJSONObject(i).getInt("lv");
        }
        return lv;
    }

    private int percent(int lv) throws JSONException {
        return lv == 0 ? 0 : data.getJSONArray("levels").getJSONObject(lv - 1).getInt("percent");
    }

    private static int level(User u, String ad) {
        Integer done = u.levels.get(ad);
        return done == null ? 0 : done;
    }

    private int left(JSONObject t) throws JSONException {
        return Math.max(0, t.getInt("left_times") - count("share:" + t.getString("ad")));
    }

    private JSONObject app(String mid) throws JSONException {
        return find(data.getJSONArray("apps"), "mid", mid);
    }

    private User user(String key) {
        User u = users.get(key);
        if (u == null) {
            u = new User(String.valueOf(10001 + users.size()));
            users.put(key, u);
        }
        return u;
    }

    private int count(String key) {
        Integer v = counts.get(key);
        return v == null ? 0 : v;
    }

    private int inc(String key) {
        counts.put(key, count(key) + 1);
        return count(key);
    }

    private static JSONObject find(JSONArray a, String ad) throws JSONException {
        return find(a, "ad", ad);
    }

    private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getString(key).equals(value)) return a.getJSONObject(i);
        }
        return null;
    }

    private static JSONArray page(List<JSONObject> all, int page, int size) {
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, all.size()); i++) {
            out.put(all.get(i));
        }
        return out;
    }

    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject ok(String msg) throws JSONException {
        return obj("result", "1", "msg", msg);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return obj("result", "0", "msg", msg);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int num(String s, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(s.trim()));
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static long cents(String s) {
        try {
            return new BigDecimal(s.trim()).movePointRight(2).longValue();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String money(long cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static Map<String, String> form(byte[] body, String type) throws IOException {
        if (type == null || !type.startsWith("multipart/")) return form(new String(body, StandardCharsets.UTF_8));
        Map<String, String> m = new HashMap<String, String>();
        String text = new String(body, StandardCharsets.ISO_8859_1), boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head > 0 && name.find() && name.start() < head) {
                m.put(name.group(1), new String(part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
