// Stand-in for the course site's API server, for tests and local runs: http on <stub.host>:80 and https on :443,
// routing by path whatever the host. State is in memory (Store), seeded from /api-data.json on the class path.
// Tests call start(), reset(), lastSmsCode(), markOrderPaid(), payNotices(), askedInClear() and setAppVersion() in-process; main() runs it alone.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiServer {
    interface Route { Object answer(Store s, Map<String, String> p); }

    static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
    private static final Map<String, Route> ROUTES = new HashMap<>();
    static {
        ROUTES.put("/port/passport/login", Passport::login);
        ROUTES.put("/port/passport/reg", Passport::reg);
        ROUTES.put("/port/passport/get_reg_verify", Passport::regVerify);
        ROUTES.put("/port/passport/get_findpwd_verify", Passport::findpwdVerify);
        ROUTES.put("/port/passport/get_findpwd_pwdreset", Passport::pwdReset);
        ROUTES.put("/port/passport/change_pwd", Passport::changePwd);
        ROUTES.put("/port/passport/change_email", Passport::changeEmail);
        ROUTES.put("/port/passport/change_mobile", Passport::changeMobile);
        ROUTES.put("/port/ucenter/get_user_info", Passport::userInfo);
        ROUTES.put("/port/ucenter/set_info", Passport::setInfo);
        ROUTES.put("/port/ucenter/get_myvideo_list", Passport::myVideos);
        ROUTES.put("/port/ucenter/get_myvideo_list_all", Passport::myVideosAll);
        ROUTES.put("/port/video/get_video_list", Video::videoList);
        ROUTES.put("/port/video/get_album_list", Video::albumList);
        ROUTES.put("/port/video/get_video_view", Video::videoView);
        ROUTES.put("/port/video/get_video_view_all", Video::videoViewAll);
        ROUTES.put("/port/video/get_album_info", Video::albumInfo);
        ROUTES.put("/port/video/get_video_watch", Video::videoWatch);
        ROUTES.put("/port/video/get_review_list", Video::reviewList);
        ROUTES.put("/port/video/do_review_add", Video::reviewAdd);
        ROUTES.put("/port/video/verifyCode", Video::verifyCode);
        ROUTES.put("/port/video/createOrder", Video::createOrder);
        ROUTES.put("/port/video/pay_change", Video::payChange);
        ROUTES.put("/port/video/get_libao_list", Video::libaoList);
        ROUTES.put("/port/comment/get_new_version", Site::newVersion);
        ROUTES.put("/port/comment/do_feedback_add", Site::feedbackAdd);
        ROUTES.put("/port/comment/error_log", Site::errorLog);
        ROUTES.put("/port/ad/get_ad", Site::ads);
    }

    private static Store store;
    private static boolean started;

    private ApiServer() {}

    /** Seeds the state and binds http (and https with a keystore) once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        reset();
        String host = System.getProperty("stub.host", "127.0.0.1");
        String ks = System.getProperty("stub.keystore");
        List<HttpServer> servers = new ArrayList<>();
        try {
            servers.add(HttpServer.create(new InetSocketAddress(host, 80), 0));
            if (ks != null && new File(ks).isFile()) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(ks)));
                servers.add(https);
            } else {
                System.err.println("stubserver: no keystore (-Dstub.keystore=" + ks + "), serving http only");
            }
        } catch (Exception e) {
            for (HttpServer s : servers) s.stop(0);
            throw new IllegalStateException("stubserver: cannot listen on " + host, e);
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer s : servers) {
            s.createContext("/", ApiServer::handle);
            s.setExecutor(pool);
            Thread t = new Thread(s::start); // the dispatcher thread inherits daemon status from its creator
            t.setDaemon(true);
            t.start();
            try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        System.err.println("stubserver: listening on " + host + (servers.size() > 1 ? " :80 and :443" : " :80"));
        started = true;
    }

    /** Reseeds all state from the data file. */
    public static synchronized void reset() { store = new Store(); }

    private static synchronized Store state() {
        if (store == null) store = new Store();
        return store;
    }

    /** Latest SMS code sent to phone (any purpose), or null. */
    public static String lastSmsCode(String phone) {
        Store s = state();
        synchronized (s) { return s.lastCode(phone); }
    }

    /** The only way an order becomes paid. */
    public static void markOrderPaid(String rechargeid) {
        Store s = state();
        synchronized (s) {
            Map<String, Object> o = s.order(rechargeid == null ? "" : rechargeid);
            if (o == null) throw new IllegalArgumentException("stubserver: no order " + rechargeid);
            s.markPaid(o);
        }
    }

    /** Pay notices (pay_change: id, uid, pay_type) received so far; they never mark an order paid. */
    public static List<Map<String, Object>> payNotices() {
        Store s = state();
        synchronized (s) { return new ArrayList<>(s.payNotices); }
    }

    /** Crash logs (error_log: the form fields and ctime) received so far. */
    public static List<Map<String, Object>> errorLogs() {
        Store s = state();
        synchronized (s) { return new ArrayList<>(s.errorLogs); }
    }

    /** Whether path was asked for over plain http since the last reset. */
    public static boolean askedInClear(String path) {
        Store s = state();
        synchronized (s) { return s.plainPaths.contains(path); }
    }

    /** The version get_new_version answers, until the next reset. */
    public static void setAppVersion(String versionCode, String versionName) {
        Store s = state();
        synchronized (s) {
            s.app.put("versionCode", versionCode);
            s.app.put("versionName", versionName);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        new CountDownLatch(1).await();
    }

    private static SSLContext sslContext(String path) throws Exception {
        char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
        KeyStore k = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) { k.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        try {
            Map<String, String> p = params(ex);
            Store s = state();
            Reply r;
            synchronized (s) {
                if (!(ex instanceof HttpsExchange)) s.plainPaths.add(path);
                r = answer(s, path, p);
            }
            send(ex, r.status, r.type, r.body);
        } catch (Exception e) {
            System.err.println("stubserver: " + path + ": " + e);
            e.printStackTrace();
            try {
                send(ex, path.startsWith("/port/") ? 200 : 500, JSON, Json.write(Store.m("flag", "0", "msg", "服务器错误: " + e)).getBytes(UTF_8));
            } catch (IOException ignored) {
                // the answer had already begun
            }
        } finally {
            ex.close();
        }
    }

    private record Reply(int status, String type, byte[] body) {}

    private static Reply answer(Store s, String path, Map<String, String> p) {
        if (path.equals("/port/video/file")) return file(Site.lessonBytes(s, p.getOrDefault("videoId", "")), "video/mp4");
        if (path.startsWith("/static/")) {
            String name = path.substring("/static/".length());
            return file(Site.staticFile(s, name), Site.type(name));
        }
        if (path.startsWith("/index/page/")) return new Reply(200, HTML, Site.page(s, path.substring("/index/page/".length())).getBytes(UTF_8));
        if (path.equals("/course/get_video_view")) return new Reply(200, HTML, Site.courseHtml(s, p.getOrDefault("vid", "")).getBytes(UTF_8));
        if (path.startsWith("/port/")) {
            Route r = ROUTES.get(path);
            return new Reply(200, JSON, Json.write(r == null ? Store.m("flag", "0", "msg", "接口不存在: " + path) : r.answer(s, p)).getBytes(UTF_8));
        }
        return file(null, null);
    }

    private static Reply file(byte[] b, String type) {
        return b == null ? new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8)) : new Reply(200, type, b);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    /** Query and urlencoded form parameters (the body wins). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (ct == null || !ct.contains("multipart"))) form(new String(body, ISO_8859_1), p);
        return p;
    }

    private static void form(String q, Map<String, String> p) {
        if (q == null) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Percent-decoding into UTF-8 that keeps raw (unencoded) text as it came. */
    private static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                b.write(' ');
            } else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) && hex(s.charAt(i + 2))) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) {
                b.write(c);
            } else {
                b.writeBytes(String.valueOf(c).getBytes(UTF_8));
            }
        }
        return b.toString(UTF_8);
    }

    private static boolean hex(char c) { return Character.digit(c, 16) >= 0; }
}
