// Stand-in for the course site's API server (tests and local runs): the video calls (lists, course
// pages, albums, reviews, coupons, orders) and the package groups.
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import static stubserver.Store.m;
import static stubserver.Store.s;

final class Video {
    private Video() {}

    private static String p(Map<String, String> p, String k) { return p.getOrDefault(k, "").trim(); }

    static int num(Map<String, String> p, String k, int dflt) {
        try { return Math.max(1, Integer.parseInt(p(p, k))); } catch (NumberFormatException e) { return dflt; }
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static Object videoList(Store s, Map<String, String> p) {
        String type = p(p, "vcattype");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : s.courses) {
            if (!(type.equals("1") || type.equals("2")) || type.equals(s(c, "cattype"))) list.add(s.item(c));
        }
        return m("list", new ArrayList<>(page(list, num(p, "PB_page", 1), num(p, "pagesize", 10))));
    }

    private static Map<String, Object> albumItem(Map<String, Object> a) {
        return m("id", s(a, "id"), "imgurl", s(a, "imgurl"), "album_title", s(a, "album_title"), "album_intro", s(a, "album_intro"), "price", s(a, "price"));
    }

    static Object albumList(Store s, Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> a : page(s.albums, num(p, "page", 1), 10)) list.add(albumItem(a));
        return m("list", list);
    }

    static Object videoView(Store s, Map<String, String> p) {
        Map<String, Object> c = s.course(p(p, "vid"));
        if (c == null) return m("flag", "0", "msg", "课程不存在");
        String study = s.owned(p(p, "uid")).contains(s(c, "id")) ? "1" : "0";
        Map<String, Object> t = s.teacher(c);
        Map<String, Object> video = m("video_title", s(c, "video_title"), "imgurl", s(c, "imgurl"), "t_price", s(c, "t_price"),
                "v_price", s(c, "v_price"), "jieNum", Store.jieNum(c), "duration", Store.duration(c), "video_txt", s(c, "video_txt"),
                "video_intro", s(c, "video_intro"), "teacher", m("name", s(t, "name"), "head_img", s(t, "head_img"), "inro", s(t, "inro")));
        List<Object> dir = new ArrayList<>();
        for (Map<String, Object> ch : Store.<Map<String, Object>>list(c.get("chapters"))) {
            List<Object> jie = new ArrayList<>();
            for (Map<String, Object> l : Store.<Map<String, Object>>list(ch.get("lessons"))) {
                jie.add(m("video_id", s(l, "video_id"), "video_title", s(l, "video_title"), "duration", s(l, "duration"),
                        "isfree", s(l, "isfree"), "isStudy", study, "order", s(l, "order")));
            }
            dir.add(m("video_title", s(ch, "video_title"), "order", s(ch, "order"), "jielist", jie));
        }
        return m("flag", "1", "msg", "", "data", m("video", video, "dir", dir));
    }

    static Object videoViewAll(Store s, Map<String, String> p) {
        String vid = p(p, "vid");
        if (s.course(vid) != null && !s.owned(p(p, "uid")).contains(vid)) return m("flag", "0", "msg", "未购买该课程");
        return videoView(s, p);
    }

    static Object albumInfo(Store s, Map<String, String> p) {
        Map<String, Object> a = s.album(p(p, "aid"));
        if (a == null) return m("flag", "0", "msg", "专辑不存在");
        List<Object> videos = new ArrayList<>();
        for (Object id : Store.list(a.get("courses"))) videos.add(s.item(s.course(id.toString())));
        return m("flag", "1", "data", m("album", albumItem(a), "videos", videos));
    }

    static Object videoWatch(Store s, Map<String, String> p) { return m("flag", "1", "msg", ""); }

    static Object reviewList(Store s, Map<String, String> p) {
        String vid = p(p, "vid");
        if (s.course(vid) == null) return m("flag", "0", "msg", "课程不存在", "data", m("list", new ArrayList<>()));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> r : s.reviews) if (s(r, "vid").equals(vid)) mine.add(0, r); // later entries first
        mine.sort((a, b) -> Long.compare(Long.parseLong(s(b, "ctime")), Long.parseLong(s(a, "ctime"))));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> r : mine) {
            Map<String, Object> u = s.user(s(r, "uid"));
            list.add(m("user", m("headimg", u == null ? s(s.defaults, "headimg") : s(u, "headimg"), "uname", s(u, "uname")),
                    "review_description", s(r, "review_description"), "ctime", s(r, "ctime")));
        }
        if (p.containsKey("page")) list = page(list, num(p, "page", 1), 10); // CourseComments pages by 10
        return m("flag", "1", "msg", "", "data", m("list", list));
    }

    static Object reviewAdd(Store s, Map<String, String> p) {
        String uid = p(p, "uid"), vid = p(p, "vid"), txt = p(p, "txt");
        String msg = s.user(uid) == null ? "请先登录" : s.course(vid) == null ? "课程不存在" : txt.isEmpty() ? "评论内容不能为空" : null;
        if (msg != null) return m("flag", "0", "msg", msg);
        s.reviews.add(m("vid", vid, "uid", uid, "review_description", txt, "ctime", String.valueOf(System.currentTimeMillis() / 1000)));
        return m("flag", "1", "msg", "评论成功");
    }

    static Object verifyCode(Store s, Map<String, String> p) {
        Map<String, Object> c = coupon(s, p);
        if (c == null) return m("flag", "0", "msg", "优惠码无效");
        return m("flag", "1", "msg", "", "data", m("discount", s(c, "discount"), "type", s(c, "type")));
    }

    /** The coupon of param code, if the uid may use it. */
    private static Map<String, Object> coupon(Store s, Map<String, String> p) {
        Map<String, Object> c = Store.find(s.coupons, "code", p(p, "code"));
        return c == null || !(s(c, "uid").isEmpty() || s(c, "uid").equals(p(p, "uid"))) ? null : c;
    }

    /** vids: {"0":{..course ids..},"1":{..a bundle's course ids..}} or [[course ids],[album ids]]; an optional coupon code lowers the price as verifyCode's answer says. */
    static Object createOrder(Store s, Map<String, String> p) {
        String uid = p(p, "uid");
        if (s.user(uid) == null) return orderFail("请先登录");
        Object vids;
        try { vids = Json.parse(p.getOrDefault("vids", "")); } catch (IllegalArgumentException e) { return orderFail("订单参数错误"); }
        Set<String> courses = new LinkedHashSet<>(), bundle = new LinkedHashSet<>(), albums = new LinkedHashSet<>();
        if (vids instanceof Map) {
            ids(((Map<?, ?>) vids).get("0"), courses);
            ids(((Map<?, ?>) vids).get("1"), bundle);
        } else if (vids instanceof List) {
            List<?> l = (List<?>) vids;
            if (l.size() > 0) ids(l.get(0), courses);
            if (l.size() > 1) ids(l.get(1), albums);
        } else {
            return orderFail("订单参数错误");
        }
        for (String id : courses) if (s.course(id) == null) return orderFail("课程不存在");
        for (String id : bundle) if (s.course(id) == null) return orderFail("课程不存在");
        for (String id : albums) if (s.album(id) == null) return orderFail("专辑不存在");
        if (!bundle.isEmpty()) {
            Map<String, Object> match = null;
            for (Map<String, Object> a : s.albums) {
                Set<String> set = new HashSet<>();
                for (Object id : Store.list(a.get("courses"))) set.add(id.toString());
                if (set.equals(bundle)) match = a;
            }
            if (match != null) albums.add(s(match, "id")); else courses.addAll(bundle);
        }
        if (courses.isEmpty() && albums.isEmpty()) return orderFail("请选择课程");
        double price = 0;
        for (String id : courses) price += Double.parseDouble(s(s.course(id), "t_price"));
        for (String id : albums) price += Double.parseDouble(s(s.album(id), "price"));
        if (!p(p, "code").isEmpty()) {
            Map<String, Object> c = coupon(s, p);
            if (c == null) return orderFail("优惠码无效");
            double d = Double.parseDouble(s(c, "discount"));
            price = s(c, "type").equals("0") ? price * d : Math.max(0, price - d);
        }
        Map<String, Object> o = s.addOrder(uid, courses, albums, Store.price(price), p(p, "pay_type"));
        return m("flag", "1", "msg", "订单已生成", "data", m("rechargeid", s(o, "rechargeid"), "price", s(o, "price")));
    }

    private static Map<String, Object> orderFail(String msg) { return m("flag", "0", "msg", msg, "data", m("rechargeid", "", "price", "0.00")); }

    /** Collects ids from a JSON object's values, an array or a text, splitting on "," and dropping null/"null". */
    private static void ids(Object v, Set<String> out) {
        Collection<?> vals = v instanceof Map ? ((Map<?, ?>) v).values() : v instanceof List ? (List<?>) v : v == null ? List.of() : List.of(v);
        for (Object o : vals) {
            if (o instanceof Map || o instanceof List) { ids(o, out); continue; }
            if (o == null) continue;
            for (String id : o.toString().split(",")) if (!id.trim().isEmpty() && !id.trim().equals("null")) out.add(id.trim());
        }
    }

    static Object payChange(Store s, Map<String, String> p) {
        s.payNotices.add(m("id", p(p, "id"), "uid", p(p, "uid"), "pay_type", p(p, "pay_type")));
        Map<String, Object> o = s.order(p(p, "id"));
        boolean paid = o != null && s(o, "uid").equals(p(p, "uid")) && s(o, "paid").equals("1");
        return m("flag", paid ? "1" : "0", "msg", paid ? "已支付" : "未支付");
    }

    static Object libaoList(Store s, Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> g : s.packages) {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> it : Store.<Map<String, Object>>list(g.get("items"))) items.add(m("aid", s(it, "aid"), "image", s(it, "image")));
            list.add(m("title", s(g, "title"), "desc", s(g, "desc"), "items", items));
        }
        return m("flag", "1", "list", list);
    }
}
