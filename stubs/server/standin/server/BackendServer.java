/*
 * Stand-in for the app's backend server, which cannot be had. A small in-memory HTTP server on the
 * JDK's com.sun.net.httpserver that answers every URL in pts.lianshangpintai.data.Interfaces from
 * the posted form fields, computing each JSON answer from its state: users, tokens, SMS codes
 * (printed to stdout as the SMS gateway stand-in), forum posts and replies, feedback, addresses,
 * shops and their products, collections, carts, news types and the app version check. Files
 * (shop images, the update APK) are served under files/. No libraries beyond the JDK.
 * Run: java standin.server.BackendServer [port]   (default 8080)
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {
    public static final String APP_KEY = "ls0727app";

    private HttpServer http;
    private final Random random = new Random();
    private String latestVersion = "1.0";

    // name -> {tel, md5 password}
    private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
    private final Map<String, String> tokens = new HashMap<String, String>();      // token -> name
    private final Map<String, String> smsCodes = new HashMap<String, String>();    // tel -> code
    private final List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();   // oldest first
    private final List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>(); // oldest first
    private final Map<String, Map<String, String>> addresses = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, Map<String, Object>> shops = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, List<Map<String, Object>>> products = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, List<Map<String, Object>>> carts = new HashMap<String, List<Map<String, Object>>>();
    private final Set<String> collects = new HashSet<String>();                  // "name/shopId"
    private final List<String> feedbacks = new ArrayList<String>();
    private int nextPostId = 1, nextAddressId = 1;

    private BackendServer() { seed(); }

    // ----- seed data (plain data)

    private void seed() {
        users.put("zhangsan", new String[]{"13800138000", md5("123456")});
        users.put("lisi", new String[]{"13900139000", md5("654321")});

        addPost("zhangsan", "欢迎来到联商论坛", "大家好，我是张三，欢迎交流开店经验。", "2024-05-01 09:30");
        addPost("lisi", "求推荐好用的收纳盒", "家里东西太多，有没有结实便宜的收纳盒推荐？", "2024-05-02 14:10");
        addReply(1, "lisi", "欢迎欢迎，一起交流！", "2024-05-01 10:05");
        addReply(2, "zhangsan", "联商旗舰店的收纳盒不错，可以看看。", "2024-05-02 15:20");

        Map<String, String> a = new LinkedHashMap<String, String>();
        a.put("owner", "zhangsan"); a.put("name", "张三"); a.put("tel", "13800138000");
        a.put("sheng", "440000"); a.put("city", "440300"); a.put("quyu", "440305");
        a.put("address", "科技园路1号"); a.put("code", "518057");
        addresses.put(String.valueOf(nextAddressId++), a);

        addShop("1", "联商旗舰店", "20", "联商平台自营旗舰店，主营粮油副食、家居日用，正品保障，全国包邮。",
                "王经理", "0755-26000001", "广东省深圳市南山区科技园路1号");
        addShop("2", "鲜果坊", "21", "产地直采的新鲜水果，当日采摘，冷链配送。",
                "李店长", "020-38000002", "广东省广州市天河区体育西路2号");
        addShop("3", "书香文具", "22", "学生文具、办公用品一站式采购。",
                "赵老板", "010-62000003", "北京市海淀区中关村大街3号");
        addProducts("1", 100, new String[][]{{"有机大米5kg", "59.00"}, {"橄榄油1L", "88.00"}, {"东北木耳250g", "32.00"},
                {"土鸡蛋30枚", "45.00"}, {"手工挂面1kg", "16.80"}, {"红枣500g", "29.90"},
                {"收纳盒三件套", "39.00"}, {"不锈钢保温杯", "69.00"}, {"纯棉毛巾2条", "25.00"},
                {"竹制砧板", "49.00"}, {"陶瓷餐具套装", "128.00"}, {"洗衣液3kg", "42.50"},
                {"抽纸24包", "55.00"}, {"蜂蜜500g", "58.00"}});
        addProducts("2", 200, new String[][]{{"赣南脐橙5kg", "49.90"}, {"海南香蕉3kg", "26.00"}, {"阿克苏苹果4kg", "45.00"}});
        addProducts("3", 300, new String[][]{{"中性笔12支", "15.00"}, {"A4打印纸500张", "28.00"}});

        List<Map<String, Object>> cart = new ArrayList<Map<String, Object>>();
        cart.add(obj("name", "有机大米5kg", "price", "59.00", "num", 2));
        cart.add(obj("name", "橄榄油1L", "price", "88.00", "num", 1));
        carts.put("zhangsan", cart);
    }

    private static final Object[][] NEWS_TYPES = {{1, "行业资讯"}, {2, "平台公告"}, {3, "促销活动"}};

    private void addPost(String uname, String title, String content, String time) {
        posts.add(obj("id", nextPostId++, "title", title, "content", content, "time", time, "uname", uname));
    }

    private void addReply(int postId, String uname, String content, String time) {
        replies.add(obj("tiezi_id", postId, "content", content, "time", time, "uname", uname));
    }

    private void addShop(String id, String name, String level, String intro, String linkman, String tel, String address) {
        shops.put(id, obj("id", id, "name", name, "level", level, "concent", intro,
                "linkman", linkman, "tel", tel, "address", address));
    }

    private void addProducts(String shopId, int firstId, String[][] list) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < list.length; i++) {
            l.add(obj("id", String.valueOf(firstId + i + 1), "name", list[i][0], "price", list[i][1]));
        }
        products.put(shopId, l);
    }

    // ----- lifecycle and test-facing API

    /** Starts a server on the port (0 = a free port). */
    public static BackendServer start(int port) throws IOException {
        final BackendServer s = new BackendServer();
        s.http = HttpServer.create(new InetSocketAddress(port), 0);
        s.http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                s.serve(ex);
            }
        });
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://localhost:" + s.port() + "/");
        System.out.println("Seeded logins: zhangsan / 123456 (tel 13800138000), lisi / 654321 (tel 13900139000)");
    }

    /** Logs the user in (no password needed) and returns a fresh token, or null for an unknown user. */
    public synchronized String tokenFor(String userName) {
        return users.containsKey(userName) ? newToken(userName) : null;
    }

    /** The SMS code last sent to this phone and not yet used, or null. */
    public synchronized String smsCode(String tel) { return smsCodes.get(tel); }

    /** The version that the version check calls latest (default "1.0"). */
    public synchronized void setLatestVersion(String version) { latestVersion = version; }

    /** The feedback messages received, oldest first. */
    public synchronized List<String> feedbacks() { return new ArrayList<String>(feedbacks); }

    public synchronized boolean hasPost(String title) { return postId(title) > 0; }

    /** Id of the newest post with this title, or -1. */
    public synchronized int postId(String title) {
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (posts.get(i).get("title").equals(title)) return (Integer) posts.get(i).get("id");
        }
        return -1;
    }

    public synchronized boolean hasReply(String content) {
        for (Map<String, Object> r : replies) if (r.get("content").equals(content)) return true;
        return false;
    }

    /** A field (owner, name, tel, sheng, city, quyu, address, code) of an address, or null. */
    public synchronized String addressField(String id, String field) {
        Map<String, String> a = addresses.get(id);
        return a == null ? null : a.get(field);
    }

    /** Id of the first address whose field equals value, or null. */
    public synchronized String addressId(String field, String value) {
        for (Map.Entry<String, Map<String, String>> e : addresses.entrySet()) {
            if (value.equals(e.getValue().get(field))) return e.getKey();
        }
        return null;
    }

    public synchronized boolean isCollected(String userName, String shopId) { return collects.contains(userName + "/" + shopId); }

    // ----- HTTP

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "localhost:" + port()) + "/";
        byte[] body;
        String type;
        int status = 200;
        if (path.startsWith("files/") && (body = file(path.substring(6))) != null) {
            type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
        } else {
            Map<String, String> form = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), form);
            Object answer;
            try {
                answer = path.startsWith("files/") ? null : answer(path, form, base);
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = fail("服务器错误");
            }
            if (answer == null) {
                status = 404;
                answer = fail("接口不存在");
            }
            body = json(answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Form values are URL-decoded as UTF-8; raw (un-encoded) text is kept as it came. */
    private static void parseForm(String s, Map<String, String> form) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ----- the API

    private synchronized Object answer(String path, Map<String, String> f, String base) {
        if (path.equals("app/updata")) {
            if (!APP_KEY.equals(f.get("key"))) return fail("key错误");
            if (compareVersions(str(f, "version"), latestVersion) >= 0) return fail("当前版本是最新版本");
            return obj("returns", 1, "message", "发现新版本", "version", latestVersion,
                    "android_app_url", base + "files/lianshang-" + latestVersion + ".apk",
                    "upinfo", "联商平台 " + latestVersion + " 版：修复已知问题，优化使用体验。");
        }
        if (!APP_KEY.equals(f.get("appkey"))) return fail("appkey错误");
        String user = tokens.get(str(f, "token"));
        if (f.containsKey("token") && user == null) return fail("登录已失效，请重新登录");

        if (path.equals("member/login")) {
            String[] u = users.get(str(f, "name"));
            if (u == null || !u[1].equalsIgnoreCase(str(f, "password"))) return fail("用户名或密码错误");
            return obj("returns", 1, "message", "登录成功", "token", newToken(f.get("name")), "name", f.get("name"));
        } else if (path.equals("member/sms")) {
            String[] u = users.get(str(f, "name"));
            if (u == null || !u[0].equals(str(f, "tel"))) return fail("用户名与手机号不匹配");
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(u[0], code);
            System.out.println("[SMS gateway stand-in] to " + u[0] + ": 您的验证码是 " + code);
            return ok("验证码已发送");
        } else if (path.equals("member/findpwd")) {
            String name = str(f, "name"), tel = str(f, "tel");
            String[] u = users.get(name);
            if (u == null || !u[0].equals(tel)) return fail("用户名与手机号不匹配");
            if (!str(f, "yzm").equals(smsCodes.get(tel))) return fail("验证码错误");
            if (str(f, "newpwd").isEmpty()) return fail("请输入新密码");
            u[1] = str(f, "newpwd").toLowerCase();
            smsCodes.remove(tel);
            tokens.values().removeAll(Collections.singleton(name));
            return ok("密码修改成功，请重新登录");
        } else if (path.equals("news/types")) {
            List<Object> l = new ArrayList<Object>();
            for (Object[] t : NEWS_TYPES) l.add(obj("id", t[0], "name", t[1]));
            return obj("returns", 1, "message", "", "type_list", l);
        } else if (path.equals("tieba/list")) {
            List<Object> l = new ArrayList<Object>();
            for (Map<String, Object> p : page(reversed(posts), f)) {
                Map<String, Object> o = new LinkedHashMap<String, Object>(p);
                o.put("count", repliesOf((Integer) p.get("id")).size());
                l.add(o);
            }
            return obj("returns", 1, "message", "", "tiezi_list", l);
        } else if (path.equals("tieba/follow")) {
            if (post(f.get("tiezi_id")) == null) return fail("帖子不存在");
            List<Object> l = new ArrayList<Object>();
            for (Map<String, Object> r : page(reversed(repliesOf(num(f.get("tiezi_id")))), f)) {
                l.add(obj("content", r.get("content"), "photo", base + "files/head.png",
                        "time", r.get("time"), "uname", r.get("uname")));
            }
            return obj("returns", 1, "message", "", "follow_list", l);
        } else if (path.equals("shop/detail") || path.equals("shop/products")) {
            Map<String, Object> s = shops.get(str(f, "id"));
            if (s == null) return fail("商户不存在");
            if (path.equals("shop/products")) {
                return obj("returns", 1, "message", "", "product_list", page(products.get(s.get("id")), f));
            }
            Map<String, Object> o = obj("returns", 1, "message", "");
            o.putAll(s);
            String pic = base + "files/shop" + s.get("id");
            o.put("logo", pic + "_logo.png");
            o.put("img", new String[]{pic + "_img1.png", pic + "_img2.png"});
            return o;
        }

        // everything below needs a logged-in member
        if (!path.matches("member/(feedback|collect|cart)|tieba/(add|delete|followadd)|address/(detail|add)")) return null;
        if (user == null) return fail("请先登录");
        if (path.equals("member/feedback")) {
            if (str(f, "message").trim().isEmpty()) return fail("反馈内容不能为空");
            feedbacks.add(f.get("message"));
            return ok("反馈成功");
        } else if (path.equals("member/collect")) {
            if (!shops.containsKey(str(f, "id"))) return fail("商户不存在");
            if (!collects.add(user + "/" + f.get("id"))) return fail("您已收藏过该商户");
            return ok("收藏成功");
        } else if (path.equals("member/cart")) {
            List<Map<String, Object>> cart = carts.get(user);
            return obj("returns", 1, "message", "", "cart_list",
                    cart != null ? cart : new ArrayList<Object>());
        } else if (path.equals("tieba/add")) {
            if (str(f, "title").trim().isEmpty() || str(f, "content").trim().isEmpty()) return fail("标题和内容不能为空");
            addPost(user, f.get("title"), f.get("content"), now());
            return obj("returns", 1, "message", "发帖成功", "id", nextPostId - 1);
        } else if (path.equals("tieba/delete")) {
            Map<String, Object> p = post(f.get("id"));
            if (p == null) return fail("帖子不存在");
            if (!user.equals(p.get("uname"))) return fail("只能删除自己的帖子");
            posts.remove(p);
            replies.removeAll(repliesOf((Integer) p.get("id")));
            return ok("删除成功");
        } else if (path.equals("tieba/followadd")) {
            if (post(f.get("tiezi_id")) == null) return fail("帖子不存在");
            if (str(f, "content").trim().isEmpty()) return fail("跟帖内容不能为空");
            addReply(num(f.get("tiezi_id")), user, f.get("content"), now());
            return ok("跟帖成功");
        } else if (path.equals("address/detail")) {
            Map<String, String> a = addresses.get(str(f, "id"));
            if (a == null || !user.equals(a.get("owner"))) return fail("地址不存在");
            Map<String, Object> o = obj("returns", 1, "message", "", "id", f.get("id"));
            o.putAll(a);
            o.remove("owner");
            return o;
        } else { // address/add, or edit when an id is sent
            String id = str(f, "id");
            boolean edit = !id.isEmpty();
            if (edit && (addresses.get(id) == null || !user.equals(addresses.get(id).get("owner")))) {
                return fail("地址不存在");
            }
            Map<String, String> a = new LinkedHashMap<String, String>();
            a.put("owner", user);
            for (String k : new String[]{"name", "tel", "sheng", "city", "quyu", "address", "code"}) {
                a.put(k, str(f, k).trim());
                if (a.get(k).isEmpty()) return fail("请填写完整的地址信息");
            }
            if (!edit) id = String.valueOf(nextAddressId++);
            addresses.put(id, a);
            return obj("returns", 1, "message", edit ? "修改地址成功" : "添加地址成功", "id", id);
        }
    }

    // ----- helpers

    private String newToken(String name) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, name);
        return token;
    }

    private Map<String, Object> post(String id) {
        for (Map<String, Object> p : posts) if (p.get("id").equals(num(id))) return p;
        return null;
    }

    private List<Map<String, Object>> repliesOf(int postId) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : replies) if (r.get("tiezi_id").equals(postId)) l.add(r);
        return l;
    }

    private static <T> List<T> reversed(List<T> l) {
        List<T> r = new ArrayList<T>(l);
        Collections.reverse(r);
        return r;
    }

    /** Page P (from 0) of num items (num defaults to 10). */
    private static <T> List<T> page(List<T> l, Map<String, String> f) {
        int n = num(f.get("num")), p = Math.max(0, num(f.get("P")));
        if (n <= 0) n = 10;
        int from = Math.min(l.size(), p * n);
        return new ArrayList<T>(l.subList(from, Math.min(l.size(), from + n)));
    }

    private static int num(String s) {
        try { return Integer.parseInt(s == null ? "" : s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    private static String str(Map<String, String> f, String k) { return f.get(k) == null ? "" : f.get(k); }

    /** Compares dotted versions numerically ("1.10" > "1.9"); missing or bad parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Math.max(0, i < x.length ? num(x[i]) : 0) - Math.max(0, i < y.length ? num(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()); }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** files/*.png: a small solid PNG whose colour comes from the name; files/*.apk: a small zip. */
    private static byte[] file(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (name.endsWith(".png")) {
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            int rgb = (name.hashCode() & 0xffffff) | 0x202020;
            for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, rgb);
            ImageIO.write(img, "png", out);
        } else if (name.endsWith(".apk")) {
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Stand-in update package " + name + " from the backend stand-in.\n").getBytes(StandardCharsets.UTF_8));
            zip.close();
        } else {
            return null;
        }
        return out.toByteArray();
    }

    private static Map<String, Object> ok(String message) { return obj("returns", 1, "message", message); }

    private static Map<String, Object> fail(String message) { return obj("returns", 0, "message", message); }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Writes maps, lists, arrays, numbers and strings as JSON. */
    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            sb.append('}');
        } else if (v instanceof Collection || v instanceof Object[]) {
            sb.append('[');
            for (Object o : v instanceof Object[] ? Arrays.asList((Object[]) v) : (Collection<?>) v) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(o));
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
        return sb.toString();
    }
}
