// Stand-in for the course site's API server (tests and local runs): the in-memory state, seeded from
// /api-data.json on the class path, and the values derived from it (course items, lesson counts, purchases).
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
final class Store {
    private static final AtomicLong ORDER_IDS = new AtomicLong(100000); // unique in the JVM, across resets
    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, Object> app, defaults, teachers, pages;
    final List<Map<String, Object>> users, courses, albums, banners, packages, coupons, reviews, orders;
    final List<Map<String, Object>> feedback = new ArrayList<>(), errorLogs = new ArrayList<>(), payNotices = new ArrayList<>();
    final List<String[]> outbox = new ArrayList<>(); // {phone, purpose, code, used "0"/"1"}
    final Map<String, String> tokens = new LinkedHashMap<>(); // uid -> token of the last login
    final Set<String> staticFiles = new LinkedHashSet<>();
    final Set<String> plainPaths = new LinkedHashSet<>(); // paths asked for over http, not https
    private long paidSeq;

    Store() {
        String text;
        try (InputStream in = Store.class.getResourceAsStream("/api-data.json")) {
            if (in == null) throw new IllegalStateException("/api-data.json is not on the class path");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> d = (Map<String, Object>) Json.parse(text);
        app = obj(d.get("app"));
        defaults = obj(d.get("defaults"));
        teachers = obj(d.get("teachers"));
        pages = obj(d.get("pages"));
        users = list(d.get("users"));
        courses = list(d.get("courses"));
        albums = list(d.get("albums"));
        banners = list(d.get("banners"));
        packages = list(d.get("packages"));
        coupons = list(d.get("coupons"));
        reviews = list(d.get("reviews"));
        orders = list(d.get("orders"));
        Matcher m = Pattern.compile("/static/([A-Za-z0-9._-]+)").matcher(text);
        while (m.find()) staticFiles.add(m.group(1));
    }

    static Map<String, Object> obj(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }
    static <T> List<T> list(Object o) { return o instanceof List ? (List<T>) o : new ArrayList<>(); }
    static String s(Map<String, ?> m, String key) { Object v = m == null ? null : m.get(key); return v == null ? "" : v.toString(); }

    /** Builds an ordered map from key, value pairs. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) r.put((String) kv[k], kv[k + 1]);
        return r;
    }

    static Map<String, Object> find(List<Map<String, Object>> l, String key, String value) {
        for (Map<String, Object> e : l) if (!value.isEmpty() && value.equals(s(e, key))) return e;
        return null;
    }

    Map<String, Object> user(String uid) { return find(users, "uid", uid); }
    Map<String, Object> course(String id) { return find(courses, "id", id); }
    Map<String, Object> album(String id) { return find(albums, "id", id); }
    Map<String, Object> order(String id) { return find(orders, "rechargeid", id); }

    Map<String, Object> createUser(String phone, String password) {
        long max = 0;
        for (Map<String, Object> u : users) max = Math.max(max, Long.parseLong(s(u, "uid")));
        Map<String, Object> u = m("uid", String.valueOf(max + 1), "phone", phone, "uname", phone, "password", password,
                "email", "", "sex", "1", "location", "", "intention_college", "", "signature", "",
                "headimg", s(defaults, "headimg"), "ctime", String.valueOf(System.currentTimeMillis() / 1000));
        users.add(u);
        return u;
    }

    String newToken(String uid) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(uid, t);
        return t;
    }

    /** Puts a new 4-digit code for phone into the SMS outbox. */
    void sendCode(String phone, String purpose) {
        outbox.add(new String[] {phone, purpose, String.format("%04d", RANDOM.nextInt(10000)), "0"});
    }

    String lastCode(String phone) {
        for (int k = outbox.size() - 1; k >= 0; k--) if (outbox.get(k)[0].equals(phone)) return outbox.get(k)[2];
        return null;
    }

    /** True and the code consumed when code is the latest unused code of that purpose sent to phone. */
    boolean useCode(String phone, String purpose, String code) {
        for (int k = outbox.size() - 1; k >= 0; k--) {
            String[] e = outbox.get(k);
            if (!e[0].equals(phone) || !e[1].equals(purpose)) continue;
            if (e[3].equals("1") || !e[2].equals(code)) return false;
            e[3] = "1";
            return true;
        }
        return false;
    }

    Map<String, Object> addOrder(String uid, Collection<String> courseIds, Collection<String> albumIds, String price, String payType) {
        Map<String, Object> o = m("rechargeid", String.valueOf(ORDER_IDS.incrementAndGet()), "uid", uid,
                "courses", new ArrayList<>(courseIds), "albums", new ArrayList<>(albumIds), "price", price,
                "pay_type", payType, "paid", "0", "ctime", String.valueOf(System.currentTimeMillis() / 1000));
        orders.add(o);
        return o;
    }

    void markPaid(Map<String, Object> o) {
        o.put("paid", "1");
        o.put("paidseq", String.valueOf(++paidSeq));
    }

    /** Course ids bought by uid through paid orders (albums count as their courses), newest purchase first. */
    List<String> owned(String uid) {
        List<Map<String, Object>> paid = new ArrayList<>();
        for (Map<String, Object> o : orders) if (s(o, "paid").equals("1") && s(o, "uid").equals(uid)) paid.add(o);
        paid.sort((a, b) -> Long.compare(seq(b), seq(a)));
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> o : paid) {
            for (Object c : list(o.get("courses"))) ids.add(c.toString());
            for (Object a : list(o.get("albums"))) for (Object c : list(obj(album(a.toString())).get("courses"))) ids.add(c.toString());
        }
        return new ArrayList<>(ids);
    }

    private static long seq(Map<String, Object> o) { return s(o, "paidseq").isEmpty() ? 0 : Long.parseLong(s(o, "paidseq")); }

    static List<Map<String, Object>> lessons(Map<String, Object> course) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> ch : Store.<Map<String, Object>>list(course.get("chapters"))) r.addAll(list(ch.get("lessons")));
        return r;
    }

    Map<String, Object> lesson(String videoId) {
        for (Map<String, Object> c : courses) {
            Map<String, Object> l = find(lessons(c), "video_id", videoId);
            if (l != null) return l;
        }
        return null;
    }

    /** Total lesson minutes, or -1 for a course without lessons. */
    static int minutes(Map<String, Object> course) {
        List<Map<String, Object>> ls = lessons(course);
        if (ls.isEmpty()) return -1;
        int sec = 0;
        for (Map<String, Object> l : ls) {
            String[] p = s(l, "duration").split(":");
            sec += Integer.parseInt(p[0].trim()) * 60 + (p.length > 1 ? Integer.parseInt(p[1].trim()) : 0);
        }
        return (sec + 30) / 60;
    }

    static String jieNum(Map<String, Object> c) { return String.valueOf(lessons(c).size()); }
    static String duration(Map<String, Object> c) { int mi = minutes(c); return mi < 0 ? "" : String.valueOf(mi); }
    static String durationHours(Map<String, Object> c) { return String.format(Locale.ROOT, "%.1f", Math.max(0, minutes(c)) / 60.0); }
    static String firstVideoId(Map<String, Object> c) { List<Map<String, Object>> l = lessons(c); return l.isEmpty() ? "" : s(l.get(0), "video_id"); }

    Map<String, Object> teacher(Map<String, Object> c) { return obj(teachers.get(s(c, "teacher"))); }

    /** A course as a list item (get_video_list, get_album_info). */
    Map<String, Object> item(Map<String, Object> c) {
        return m("id", s(c, "id"), "imgurl", s(c, "imgurl"), "video_title", s(c, "video_title"), "teacher_name", s(teacher(c), "name"),
                "jieNum", jieNum(c), "duration", duration(c), "t_price", s(c, "t_price"));
    }

    static String price(double v) { return String.format(Locale.ROOT, "%.2f", v); }
}
