// Stand-in for the platform's sign-in, content and billing server (http://api.sdk-service.example),
// which cannot be reached here; it is no defect. A plain HTTP server on 127.0.0.1 that the SDK
// reaches through the JVM's proxy setting. It answers each ct/ac from users, tokens, bindings and
// sub-accounts kept in memory, and never reports a payment: every order it knows stays unpaid.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class PlatformServer {
    // This app's key (the SDK's AppConfig.signKey after initConfig) and the password-reset sign key.
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String PASSWORD_SIGN_KEY = "YOUR_PASSWORD_SIGN_KEY";
    private static final String BASE = "http://api.sdk-service.example/";
    // The one game whose server openings and announcement are held; other appids have none.
    private static final String GAME_ID = "1001";
    // A carrier access token reads "carrier-" and the 11-digit number the carrier vouches for.
    private static final String CARRIER_PREFIX = "carrier-";
    private static final int PAGE_SIZE = 10;
    // Calls that act for the user of the token they carry.
    private static final Set<String> SIGNED_IN = new HashSet<>(Arrays.asList("user_info", "user", "user_login",
            "small_is_login", "get_small_list", "Emailcode", "BindMobile", "RemoveMobile", "Bindemail", "ClearEmail",
            "Idcard", "face", "role", "Coupon", "GetCoupon", "get_lb", "pay", "wallet"));
    private static PlatformServer running;

    public final int port;
    private final HttpServer http;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Sub> subs = new HashMap<>();
    private final Map<String, Sub> tokens = new HashMap<>();
    private final Map<String, Check> checks = new HashMap<>();
    private final Map<String, User> faceTokens = new HashMap<>();
    private final Set<String> carrierPhones = new HashSet<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final List<Map<String, Object>> coupons = new ArrayList<>();
    private final List<Map<String, Object>> gifts = new ArrayList<>();
    private final List<Map<String, Object>> news = new ArrayList<>();
    private String appName;
    private int nextUid;
    private int nextId;

    private static class User {
        String name, passwd, mobile = "", email = "", realName = "", idcard = "";
        boolean verified;
        final List<Sub> subs = new ArrayList<>();
        final Map<String, Integer> couponsLeft = new HashMap<>();
        final Set<String> giftsTaken = new HashSet<>();
        final List<Map<String, Object>> orders = new ArrayList<>();
        final List<Map<String, String>> roles = new ArrayList<>();
    }

    /** A sub-account: the uid a game sees. Every user has at least one. */
    private static class Sub {
        User owner;
        String uid, nickname;
        long lastTime;
    }

    /** A code sent by SMS (kind is the sendsms type) or by email (kind "email"). */
    private static class Check {
        String target, code, kind;
    }

    private PlatformServer() throws IOException {
        System.setProperty("java.awt.headless", "true");
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "platform-standin");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts it, so a daemon
        // starter lets the JVM end while the stand-in still runs.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        port = http.getAddress().getPort();
    }

    /** Starts the stand-in once and points the JVM's HTTP proxy at it. */
    public static synchronized PlatformServer start() {
        if (running == null) {
            try {
                running = new PlatformServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.port));
        return running;
    }

    /** The decoded parameters (value decrypted and merged) of the last request for ac. */
    public synchronized Map<String, String> last(String ac) {
        return lastParams.get(ac);
    }

    public synchronized int count(String ac) {
        return counts.getOrDefault(ac, 0);
    }

    /** The SMS code every session sent to this phone carries. */
    public String smsCode(String phone) {
        return String.format("%06d", Math.floorMod((phone + APP_KEY).hashCode(), 1000000));
    }

    /** The code every session sent to this email carries. */
    public String emailCode(String email) {
        return String.format("%06d", Math.floorMod((email + APP_KEY + "email").hashCode(), 1000000));
    }

    /** The app name game_isupdate reports; a change is what the SDK shows as a new version. */
    public synchronized void setAppName(String name) {
        appName = name;
    }

    /** Back to the seed state; forgets the recorded requests too. */
    public synchronized void reset() {
        users.clear();
        subs.clear();
        tokens.clear();
        checks.clear();
        faceTokens.clear();
        carrierPhones.clear();
        lastParams.clear();
        counts.clear();
        coupons.clear();
        gifts.clear();
        news.clear();
        appName = "星海传说";
        nextUid = 100001;
        nextId = 1;
        User test = newUser("test001", "123456", 1);
        test.verified = true;
        test.orders.add(order("6.00", "2001"));
        test.orders.add(order("30.00", "2002"));
        User multi = newUser("multi001", "123456", 3);
        multi.verified = true;
        multi.mobile = "13700000000";
        newUser("fresh001", "123456", 1);
        User phone = newUser("phone001", "123456", 1);
        phone.verified = true;
        phone.mobile = "13800000000";

        String start = day(0), end = day(30);
        coupons.add(map("id", "1", "name", "满10元减1元", "jian", "1", "limit", 1, "start_time", start, "end_time", end));
        coupons.add(map("id", "2", "name", "满50元减5元", "jian", "5", "limit", 2, "start_time", start, "end_time", end));
        coupons.add(map("id", "3", "name", "满100元减15元", "jian", "15", "limit", 1, "start_time", start, "end_time", end));
        gifts.add(gift("1", "新手礼包", "XS", "金币x1000、经验药水x5"));
        gifts.add(gift("2", "每日礼包", "MR", "体力x50、银两x2000"));
        gifts.add(gift("3", "公测纪念礼包", "GC", "纪念称号、坐骑体验卡x1"));
        news.add(map("id", "1", "title", "公测开启公告", "time", day(-3),
                "html", "<h3>公测开启</h3><p>全平台公测已开启，登录即送新手礼包。</p>"));
        news.add(map("id", "2", "title", "新服开启预告", "time", day(-1),
                "html", "<h3>新服预告</h3><p>新服将于明日10:00开启，敬请期待。</p>"));
        news.add(map("id", "3", "title", "防沉迷系统说明", "time", day(0),
                "html", "<h3>防沉迷</h3><p>未完成实名认证的账号将受到游戏时长限制。</p>"));
    }

    /* ---------------------------------- HTTP ---------------------------------- */

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path != null && path.startsWith("/static/") && path.endsWith(".png")) {
                send(ex, "image/png", picture(path.substring(8, path.length() - 4)));
                return;
            }
            Map<String, String> p = query(ex.getRequestURI().getRawQuery());
            String ac = p.containsKey("ac") ? p.get("ac") : p.getOrDefault("ct", "");
            Object answer;
            synchronized (this) {
                answer = dispatch(ac, p);
            }
            if (answer instanceof String) {
                send(ex, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        if (raw == null) {
            return p;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return p;
    }

    private Object dispatch(String ac, Map<String, String> p) {
        String value = p.remove("value");
        String json = value == null ? null : decrypt(value);
        if (json != null) {
            for (Map.Entry<String, Object> e : JSON.parseObject(json).entrySet()) {
                p.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        lastParams.put(ac, p);
        counts.merge(ac, 1, Integer::sum);
        if (value != null && json == null) {
            return refuse("参数错误");
        }
        Sub me = tokens.get(v(p, "token"));
        if (me == null && SIGNED_IN.contains(ac)) {
            return refuse("登录已失效,请重新登录");
        }
        User u = me == null ? null : me.owner;
        switch (ac) {
            case "sdk_config": return sdkConfig(p);
            case "get_mobile": return getMobile(p);
            case "sendsms": return sendSms(p);
            case "Emailcode": return emailCodeSend(p);
            case "login": return login(p);
            case "reg": return register(p);
            case "shiwan": return guest(p);
            case "AppLogin": return appLogin(p);
            case "Mobile_login_second": return mobileLogin(p);
            case "Retrieve": return retrieve(p);
            case "user_info": return userInfo(me);
            case "user":
            case "user_login": return ball(me);
            case "small_is_login": return ok("已登录", "");
            case "get_small_list": return smallList(u);
            case "BindMobile": return bindMobile(p, u);
            case "RemoveMobile": return removeMobile(p, u);
            case "Bindemail": return bindEmail(p, u);
            case "ClearEmail": return clearEmail(p, u);
            case "Idcard": return idcard(p, u);
            case "face": return face(u);
            case "Coupon": return couponList(u);
            case "GetCoupon": return takeCoupon(p, u);
            case "lb": return list("获取成功", gifts, 1, 1);
            case "get_lb": return takeGift(p, u);
            case "news": return newsList(p);
            case "news_info": return newsInfo(p);
            case "contact": return ok("获取成功", contact());
            case "pay": return payHistory(p, u);
            case "wallet": return ok("获取成功", map("coin", "0.00", "face", BASE + "static/head.png", "bind", "0.00"));
            case "role": return role(p, me);
            case "country_num": return list("获取成功", countries(), 1, 1);
            case "game_isupdate": return update(p);
            case "gonggao_data": return ok("获取成功", GAME_ID.equals(v(p, "appid")) ? announcement() : "");
            case "server_list": return servers(p);
            case "xaunfuqiu": return ok("获取成功", BASE + "static/ball.png");
            case "agreement": return agreementPage(p);
            case "userdelete": return deletePage(p);
            case "facepage": return page("人脸识别", faceTokens.containsKey(v(p, "face_token"))
                    ? "<p>请将面部对准摄像头，账号：" + esc(faceTokens.get(v(p, "face_token")).name) + "</p>"
                    : "<p>人脸识别已失效，请重新发起</p>");
            case "navpage": return navPage(v(p, "type"));
            case "download": return page("下载", "<p>" + esc(appName) + " 最新版本</p>");
            case "h5pay": return payPage(p);
            default: return refuse("未知接口");
        }
    }

    /* ------------------------------ sign-in ------------------------------ */

    private Object sdkConfig(Map<String, String> p) {
        if (v(p, "packageName").isEmpty()) {
            return map("code", 0, "message", "包名不能为空", "data", "");
        }
        return ok("获取成功", Base64.getEncoder().encodeToString(md5Bytes(v(p, "packageName") + APP_KEY)));
    }

    // This call's success code is 0, as PhoneSdk reads it.
    private Object getMobile(Map<String, String> p) {
        String token = v(p, "accessToken");
        String phone = token.startsWith(CARRIER_PREFIX) ? token.substring(CARRIER_PREFIX.length()) : "";
        if (!phone.matches("1\\d{10}")) {
            return map("code", -1, "message", "取号失败,请使用其他方式登录");
        }
        carrierPhones.add(phone);
        Map<String, Object> bean = map("code", "OK", "message", "OK", "requestId", newId("req"),
                "getMobileResultDTO", map("mobile", phone));
        return map("code", 0, "message", "取号成功", "data", bean);
    }

    private Object sendSms(Map<String, String> p) {
        if (!signed(p, "phone", "phoneCode", "time", "type")) {
            return refuse("签名错误");
        }
        String phone = v(p, "phone");
        if (!phone.matches("\\d{5,15}")) {
            return refuse("手机号格式不正确");
        }
        String type = v(p, "type");
        if (!type.matches("[1-4]")) {
            return refuse("参数错误");
        }
        if (type.equals("2") && byMobile(phone) != null) {
            return refuse("该手机号已绑定其他账号");
        }
        if ((type.equals("3") || type.equals("4")) && byMobile(phone) == null) {
            return refuse("该手机号未绑定账号");
        }
        return ok("验证码已发送", newCheck(phone, smsCode(phone), type));
    }

    private Object emailCodeSend(Map<String, String> p) {
        String email = v(p, "email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return refuse("邮箱格式不正确");
        }
        return ok("验证码已发送至邮箱", newCheck(email, emailCode(email), "email"));
    }

    private Object login(Map<String, String> p) {
        if (!signed(p, "user_name", "passwd", "appid")) {
            return refuse("签名错误");
        }
        User u = users.get(v(p, "user_name"));
        if (u == null || !u.passwd.equals(v(p, "passwd"))) {
            return refuse("账号或密码错误");
        }
        return loginAnswer("登录成功", lastUsed(u), "");
    }

    private Object register(Map<String, String> p) {
        if (!signed(p, "user_name", "passwd", "repasswd", "appid", "member_id")) {
            return refuse("签名错误");
        }
        String name = v(p, "user_name"), passwd = v(p, "passwd");
        if (!name.matches("[A-Za-z0-9_]{4,20}")) {
            return refuse("账号须为4-20位字母、数字或下划线");
        }
        if (passwd.length() < 6 || passwd.length() > 20) {
            return refuse("密码须为6-20位");
        }
        if (!passwd.equals(v(p, "repasswd"))) {
            return refuse("两次输入密码不一致");
        }
        if (users.containsKey(name)) {
            return refuse("该账号已被注册");
        }
        return loginAnswer("注册成功", newUser(name, passwd, 1).subs.get(0), "");
    }

    private Object guest(Map<String, String> p) {
        if (!signed(p, "member_id", "appid")) {
            return refuse("签名错误");
        }
        String name;
        do {
            name = "yk" + ThreadLocalRandom.current().nextInt(10000000, 100000000);
        } while (users.containsKey(name));
        String passwd = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
        return loginAnswer("游客账号创建成功", newUser(name, passwd, 1).subs.get(0), passwd);
    }

    private Object appLogin(Map<String, String> p) {
        if (!signed(p, "uid", "appid")) {
            return refuse("签名错误");
        }
        Sub sub = subs.get(v(p, "uid"));
        return sub == null ? refuse("账号不存在") : loginAnswer("登录成功", sub, "");
    }

    private Object mobileLogin(Map<String, String> p) {
        if (!signed(p, "phone", "sessionid", "code", "appid", "member_id")) {
            return refuse("签名错误");
        }
        String phone = v(p, "phone");
        if ("auto".equals(v(p, "login_type"))) {
            if (!carrierPhones.remove(phone)) {
                return refuse("一键登录已失效,请重新登录");
            }
        } else {
            String wrong = checkCode(p, phone, "1");
            if (wrong != null) {
                return refuse(wrong);
            }
        }
        User u = byMobile(phone);
        if (u == null) {
            String name = "sj" + phone;
            while (users.containsKey(name)) {
                name = name + "_";
            }
            u = newUser(name, String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000)), 1);
            u.mobile = phone;
        }
        return loginAnswer("登录成功", lastUsed(u), "");
    }

    private Object retrieve(Map<String, String> p) {
        String phone = v(p, "phone"), passwd = v(p, "passwd");
        String sign = md5(phone + passwd + v(p, "sessionid") + v(p, "code") + v(p, "time") + PASSWORD_SIGN_KEY);
        if (!sign.equals(v(p, "sign"))) {
            return refuse("签名错误");
        }
        User u = byMobile(phone);
        if (u == null) {
            return refuse("该手机号未绑定账号");
        }
        String wrong = checkCode(p, phone, "4");
        if (wrong != null) {
            return refuse(wrong);
        }
        if (passwd.length() < 6 || passwd.length() > 20) {
            return refuse("密码须为6-20位");
        }
        u.passwd = passwd;
        return ok("密码修改成功", "");
    }

    private Object loginAnswer(String message, Sub sub, String passwd) {
        sub.lastTime = System.currentTimeMillis();
        String token = md5(newId("tk") + sub.uid + System.nanoTime());
        tokens.put(token, sub);
        return ok(message, map("login_uid", sub.uid, "user_name", sub.owner.name, "token", token,
                "small_num", sub.owner.subs.size(), "idcard_verify", sub.owner.verified ? 1 : 0, "passwd", passwd));
    }

    /* ------------------------------ account ------------------------------ */

    private Object userInfo(Sub sub) {
        return ok("获取成功", encrypt(JSON.toJSONString(map("uid", sub.uid, "username", sub.owner.name))));
    }

    private Object ball(Sub sub) {
        User u = sub.owner;
        Map<String, Object> user = map("user_name", u.name, "head", BASE + "static/head.png", "pet_name", sub.nickname,
                "email", u.email, "email_verify", flag(!u.email.isEmpty()), "mobile", u.mobile,
                "mobile_verify", flag(!u.mobile.isEmpty()), "idcard_verify", flag(u.verified));
        List<Object> nav = new ArrayList<>();
        nav.add(map("title", "礼包", "icon", BASE + "static/nav_gift.png", "type", 1, "url", BASE + "?ct=zhanwu&ac=navpage&type=1"));
        nav.add(map("title", "代金券", "icon", BASE + "static/nav_coupon.png", "type", 2, "url", BASE + "?ct=zhanwu&ac=navpage&type=2"));
        nav.add(map("title", "资讯", "icon", BASE + "static/nav_news.png", "type", 3, "url", BASE + "?ct=zhanwu&ac=navpage&type=3"));
        return ok("获取成功", encrypt(JSON.toJSONString(map("user", user, "nav", nav))));
    }

    private Object smallList(User u) {
        List<Object> list = new ArrayList<>();
        for (Sub s : u.subs) {
            list.add(map("uid", s.uid, "nickname", s.nickname, "last_time", time(s.lastTime)));
        }
        return list("获取成功", list, 1, 1);
    }

    private Object bindMobile(Map<String, String> p, User u) {
        String phone = v(p, "phone");
        if (byMobile(phone) != null) {
            return refuse("该手机号已绑定其他账号");
        }
        String wrong = checkCode(p, phone, "2");
        if (wrong != null) {
            return refuse(wrong);
        }
        u.mobile = phone;
        return ok("手机号绑定成功", "");
    }

    private Object removeMobile(Map<String, String> p, User u) {
        String phone = v(p, "phone");
        if (u.mobile.isEmpty() || !u.mobile.equals(phone)) {
            return refuse("手机号与账号不符");
        }
        String wrong = checkCode(p, phone, "3");
        if (wrong != null) {
            return refuse(wrong);
        }
        u.mobile = "";
        return ok("手机号解绑成功", "");
    }

    // The email travels in the "phone" field, as ApiActions sends it.
    private Object bindEmail(Map<String, String> p, User u) {
        String email = v(p, "phone");
        for (User other : users.values()) {
            if (other != u && other.email.equals(email)) {
                return refuse("该邮箱已绑定其他账号");
            }
        }
        String wrong = checkCode(p, email, "email");
        if (wrong != null) {
            return refuse(wrong);
        }
        u.email = email;
        return ok("邮箱绑定成功", "");
    }

    private Object clearEmail(Map<String, String> p, User u) {
        String email = v(p, "phone");
        if (u.email.isEmpty() || !u.email.equals(email)) {
            return refuse("邮箱与账号不符");
        }
        String wrong = checkCode(p, email, "email");
        if (wrong != null) {
            return refuse(wrong);
        }
        u.email = "";
        return ok("邮箱解绑成功", "");
    }

    private Object idcard(Map<String, String> p, User u) {
        if (u.verified) {
            return refuse("您已完成实名认证");
        }
        String name = v(p, "name").trim();
        if (name.length() < 2 || name.length() > 20) {
            return refuse("姓名格式不正确");
        }
        if (!validIdcard(v(p, "idcard"))) {
            return refuse("身份证号格式不正确");
        }
        u.realName = name;
        u.idcard = v(p, "idcard").toUpperCase();
        u.verified = true;
        return ok("实名认证成功", "");
    }

    /** GB 11643: 17 digits, a valid birth date and the weighted check character. */
    private static boolean validIdcard(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            if (f.parse(id.substring(6, 14)).after(new Date())) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private Object face(User u) {
        if (!u.verified) {
            return refuse("请先完成实名认证");
        }
        String faceToken = newId("face");
        faceTokens.put(faceToken, u);
        return ok("获取成功", BASE + "?ct=zhanwu&ac=facepage&face_token=" + faceToken);
    }

    private Object role(Map<String, String> p, Sub sub) {
        String sign = md5(sub.uid + v(p, "charid") + v(p, "level") + v(p, "power") + APP_KEY);
        if (!sign.equals(v(p, "sign"))) {
            return refuse("签名错误");
        }
        Map<String, String> r = new LinkedHashMap<>(p);
        r.put("uid", sub.uid);
        sub.owner.roles.add(r);
        return ok("上传成功", "");
    }

    /* ------------------------------ content ------------------------------ */

    private Object couponList(User u) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : coupons) {
            list.add(map("id", c.get("id"), "name", c.get("name"), "start_time", c.get("start_time"),
                    "end_time", c.get("end_time"), "num", String.valueOf(left(u, c)), "jian", c.get("jian")));
        }
        return list("获取成功", list, 1, 1);
    }

    private Object takeCoupon(Map<String, String> p, User u) {
        for (Map<String, Object> c : coupons) {
            if (c.get("id").equals(v(p, "id"))) {
                int left = left(u, c);
                if (left <= 0) {
                    return refuse("已领取");
                }
                u.couponsLeft.put(v(p, "id"), left - 1);
                return ok("领取成功", "");
            }
        }
        return refuse("代金券不存在");
    }

    private static int left(User u, Map<String, Object> coupon) {
        return u.couponsLeft.getOrDefault((String) coupon.get("id"), (Integer) coupon.get("limit"));
    }

    private Object takeGift(Map<String, String> p, User u) {
        for (Map<String, Object> g : gifts) {
            if (g.get("id").equals(v(p, "gid"))) {
                boolean again = !u.giftsTaken.add(v(p, "gid"));
                String code = g.get("style") + md5(v(p, "gid") + u.name + APP_KEY).substring(0, 10).toUpperCase();
                return ok(again ? "您已领取过该礼包" : "领取成功", code);
            }
        }
        return refuse("礼包不存在");
    }

    private Object newsList(Map<String, String> p) {
        int page = Math.max(1, number(v(p, "p")));
        int maxP = Math.max(1, (news.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(news.size(), page * PAGE_SIZE); i++) {
            Map<String, Object> n = news.get(i);
            list.add(map("id", n.get("id"), "title", n.get("title"), "time", n.get("time"), "content", ""));
        }
        return ok("获取成功", map("list", list, "p", page, "max_p", maxP));
    }

    // content is Base64 of the UTF-8 HTML, which KyzhNewsDetailActivity decodes.
    private Object newsInfo(Map<String, String> p) {
        for (Map<String, Object> n : news) {
            if (n.get("id").equals(v(p, "id"))) {
                String content = Base64.getEncoder().encodeToString(((String) n.get("html")).getBytes(StandardCharsets.UTF_8));
                return ok("获取成功", map("id", n.get("id"), "title", n.get("title"), "time", n.get("time"), "content", content));
            }
        }
        return refuse("资讯不存在");
    }

    private static Map<String, Object> contact() {
        return map("qq", "800012345", "email", "service@sdk-service.example", "logo_s", BASE + "static/logo.png",
                "phone", "400-000-1234", "add", "上海市浦东新区示例路1号", "company", "示例网络科技有限公司",
                "weixinhao", "sdkservice", "weixin", BASE + "static/weixin.png", "url", BASE,
                "time", "每天 9:00-21:00", "banquan1", "Copyright © 示例网络科技有限公司", "banquan2", "版权所有");
    }

    private Object servers(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        if (GAME_ID.equals(v(p, "appid"))) {
            long now = System.currentTimeMillis(), dayMs = 24L * 3600 * 1000;
            long[] opens = {now - 3 * dayMs, now - 2 * 3600 * 1000, now + dayMs};
            String[] names = {"S1 烈焰", "S2 寒冰", "S3 雷霆"};
            for (int i = 0; i < opens.length; i++) {
                boolean open = opens[i] <= now;
                list.add(map("id", String.valueOf(i + 1), "game_id", GAME_ID, "server_name", names[i],
                        "create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(opens[i])),
                        "new", flag(now - opens[i] < dayMs), "status", flag(open), "server_status", open ? "已开服" : "即将开服"));
            }
        }
        return list(list.isEmpty() ? "暂无开服信息" : "获取成功", list, 1, 1);
    }

    // The announcement HTML with its angle brackets escaped, which DialogUtils restores.
    private String announcement() {
        return ("<p>亲爱的玩家：</p><p>《" + appName + "》今日10:00停服维护，预计11:00结束。</p>")
                .replace("<", "&lt;").replace(">", "&gt;");
    }

    private Object update(Map<String, String> p) {
        return map("code", "1", "message", "获取成功", "id", v(p, "appid"), "name", appName,
                "aurl_h5", BASE + "?ct=zhanwu&ac=download&appid=" + v(p, "appid"), "ios", "", "ios_plist", "",
                "app_name", appName);
    }

    private static List<Object> countries() {
        List<Object> list = new ArrayList<>();
        String[][] rows = {{"中国大陆", "+86"}, {"中国香港", "+852"}, {"中国澳门", "+853"}, {"中国台湾", "+886"},
                {"新加坡", "+65"}, {"美国", "+1"}};
        for (String[] row : rows) {
            list.add(map("name", row[0], "code", row[1]));
        }
        return list;
    }

    /* ------------------------------ billing ------------------------------ */

    private Object payHistory(Map<String, String> p, User u) {
        int page = Math.max(1, number(v(p, "p")));
        int maxP = Math.max(1, (u.orders.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        double paid = 0;
        for (Map<String, Object> o : u.orders) {
            if ("已支付".equals(o.get("status"))) {
                paid += Double.parseDouble((String) o.get("money"));
            }
        }
        List<Map<String, Object>> list = u.orders.subList(Math.min(u.orders.size(), (page - 1) * PAGE_SIZE),
                Math.min(u.orders.size(), page * PAGE_SIZE));
        return ok("获取成功", map("num", String.valueOf(u.orders.size()), "money", String.format("%.2f", paid),
                "list", new ArrayList<>(list), "p", page, "max_p", maxP));
    }

    // The H5 pay page: it records the order as unpaid and tells the SDK its id; it takes no payment.
    private Object payPage(Map<String, String> p) {
        String sign = md5(v(p, "uid") + v(p, "appid") + v(p, "serverid") + v(p, "amount"));
        Sub sub = subs.get(v(p, "uid"));
        if (!sign.equals(v(p, "sign")) || sub == null) {
            return page("支付", "<p>订单信息有误，请返回游戏重新下单</p>");
        }
        Map<String, Object> order = null;
        for (Map<String, Object> o : sub.owner.orders) {
            if (v(p, "cporderid").equals(o.get("cporderid"))) {
                order = o;
            }
        }
        if (order == null) {
            order = order(v(p, "amount"), v(p, "cporderid"));
            sub.owner.orders.add(0, order);
        }
        return page("支付", "<p>订单号：" + esc((String) order.get("oid")) + "</p><p>金额：" + esc(v(p, "amount"))
                + " 元</p><p>状态：未支付</p><p>暂无可用的支付方式</p><script>alert('order" + order.get("oid") + "');</script>");
    }

    private Map<String, Object> order(String money, String cpOrderId) {
        return map("oid", "P" + System.currentTimeMillis() / 1000 + (nextId++), "money", money, "payment", "",
                "order_time", time(System.currentTimeMillis()), "icon", BASE + "static/pay.png", "status", "未支付",
                "cporderid", cpOrderId);
    }

    /* ------------------------------ pages ------------------------------ */

    private Object agreementPage(Map<String, String> p) {
        return "2".equals(v(p, "id"))
                ? page("隐私政策", "<p>我们仅为提供登录、实名认证与客服服务收集必要的账号信息。</p>")
                : page("用户协议", "<p>使用本平台账号即表示您同意遵守本协议与游戏规则。</p>");
    }

    // Account deletion: the page asks for confirmation; confirming deletes the account and alerts.
    private Object deletePage(Map<String, String> p) {
        Sub sub = tokens.get(v(p, "token"));
        if (sub == null) {
            return page("账号注销", "<p>登录已失效,请重新登录</p>");
        }
        User u = sub.owner;
        if (!"1".equals(v(p, "confirm"))) {
            return page("账号注销", "<p>注销账号：" + esc(u.name) + "</p><p>注销后账号数据将无法恢复。</p><a href=\""
                    + BASE + "?ct=zhanwu&ac=userdelete&confirm=1&token=" + esc(v(p, "token")) + "\">确认注销</a>");
        }
        users.remove(u.name);
        tokens.values().removeIf(s -> s.owner == u);
        subs.values().removeIf(s -> s.owner == u);
        return page("账号注销", "<p>账号已注销</p><script>alert('注销成功');</script>");
    }

    // A ball-menu nav entry's page: the gifts, the coupons or the news titles held, one line each.
    private Object navPage(String type) {
        String title = "1".equals(type) ? "礼包" : "2".equals(type) ? "代金券" : "资讯";
        List<Map<String, Object>> rows = "1".equals(type) ? gifts : "2".equals(type) ? coupons : news;
        String key = "1".equals(type) ? "gname" : "2".equals(type) ? "name" : "title";
        StringBuilder body = new StringBuilder();
        for (Map<String, Object> row : rows) {
            body.append("<p>").append(esc((String) row.get(key))).append("</p>");
        }
        return page(title, body.toString());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>";
    }

    /* ------------------------------ helpers ------------------------------ */

    private User newUser(String name, String passwd, int subCount) {
        User u = new User();
        u.name = name;
        u.passwd = passwd;
        for (int i = 0; i < subCount; i++) {
            Sub s = new Sub();
            s.owner = u;
            s.uid = String.valueOf(nextUid++);
            s.nickname = "小号" + (i + 1);
            s.lastTime = System.currentTimeMillis() - i * 3600 * 1000L;
            u.subs.add(s);
            subs.put(s.uid, s);
        }
        users.put(name, u);
        return u;
    }

    private static Sub lastUsed(User u) {
        return Collections.max(u.subs, Comparator.comparingLong(s -> s.lastTime));
    }

    private User byMobile(String phone) {
        for (User u : users.values()) {
            if (!u.mobile.isEmpty() && u.mobile.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private String newCheck(String target, String code, String kind) {
        Check c = new Check();
        c.target = target;
        c.code = code;
        c.kind = kind;
        String id = newId(kind.equals("email") ? "em" : "sms");
        checks.put(id, c);
        return id;
    }

    /** Null when the session, its target and kind match and the code is right; the session is used up. */
    private String checkCode(Map<String, String> p, String target, String kind) {
        Check c = checks.get(v(p, "sessionid"));
        if (c == null || !c.target.equals(target) || !c.kind.equals(kind)) {
            return "请先获取验证码";
        }
        if (!c.code.equals(v(p, "code"))) {
            return "验证码错误";
        }
        checks.remove(v(p, "sessionid"));
        return null;
    }

    private String newId(String prefix) {
        return prefix + (nextId++) + Long.toHexString(ThreadLocalRandom.current().nextLong() & 0xffffffL);
    }

    private Map<String, Object> gift(String id, String name, String style, String content) {
        return map("id", id, "gid", id, "gname", name, "cardname", name, "type", "1", "cate", "礼包", "content", content,
                "meth", "在游戏内设置-兑换码处输入礼包码", "header", BASE + "static/gift.png", "style", style,
                "start_time", day(0), "end_time", day(30));
    }

    private static boolean signed(Map<String, String> p, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(v(p, k));
        }
        return md5(sb + APP_KEY).equals(v(p, "sign"));
    }

    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 24L * 3600 * 1000));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, Object> ok(String message, Object data) {
        return map("code", 1, "message", message, "data", data);
    }

    private static Map<String, Object> list(String message, List<?> data, int p, int maxP) {
        return map("code", 1, "message", message, "p", p, "max_p", maxP, "data", data);
    }

    private static Map<String, Object> refuse(String message) {
        return map("code", 0, "message", message);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static SecretKeySpec aesKey() {
        return new SecretKeySpec(md5Bytes(APP_KEY), "AES");
    }

    private static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey());
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when the text is not this app's encryption of a JSON object. */
    private static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey());
            String json = new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
            return JSON.parseObject(json) == null ? null : json;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] md5Bytes(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5Bytes(text)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** A small solid picture per name (ball, head, gift, ...), its colour taken from the name. */
    private synchronized byte[] picture(String name) throws IOException {
        byte[] bytes = pictures.get(name);
        if (bytes == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB(Math.floorMod(name.hashCode(), 360) / 360f, 0.65f, 0.9f)));
            g.fillOval(2, 2, 60, 60);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
            pictures.put(name, bytes);
        }
        return bytes;
    }
}
