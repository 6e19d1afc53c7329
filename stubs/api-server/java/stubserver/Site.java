// Stand-in for the course site's API server (tests and local runs): the comment and ad calls, and
// the web pages, images under /static/ drawn as solid-colour pictures and lesson video bytes made per video id.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static stubserver.Store.m;
import static stubserver.Store.s;

final class Site {
    private Site() {}

    static Object newVersion(Store s, Map<String, String> p) {
        Map<String, Object> a = s.app;
        return m("flag", "1", "msg", "", "data", m("versionCode", s(a, "versionCode"), "versionName", s(a, "versionName"),
                "address", s(a, "address"), "msg", s(a, "msg")));
    }

    static Object feedbackAdd(Store s, Map<String, String> p) {
        String txt = p.getOrDefault("txt", "").trim();
        if (txt.isEmpty()) return m("flag", "0", "msg", "内容不能为空");
        s.feedback.add(m("uid", p.getOrDefault("uid", ""), "email", p.getOrDefault("email", ""), "phone", p.getOrDefault("phone", ""),
                "txt", txt, "ctime", String.valueOf(System.currentTimeMillis() / 1000)));
        return m("flag", "1", "msg", "提交成功");
    }

    static Object errorLog(Store s, Map<String, String> p) {
        Map<String, Object> e = m("ctime", String.valueOf(System.currentTimeMillis() / 1000));
        e.putAll(p);
        s.errorLogs.add(e);
        return m("flag", "1", "msg", "");
    }

    static Object ads(Store s, Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> b : s.banners) list.add(m("bannertitle", s(b, "bannertitle"), "bannerurl", s(b, "bannerurl"), "bannerimg", s(b, "bannerimg")));
        return list;
    }

    private static String html(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + body + "</body></html>";
    }

    static String page(Store s, String name) {
        Object body = s.pages.get(name);
        return html(body == null ? "<p>页面不存在</p>" : body.toString());
    }

    /** /course/get_video_view?type=1: a text course's html, a video course's intro. */
    static String courseHtml(Store s, String vid) {
        Map<String, Object> c = s.course(vid.trim());
        if (c == null) return html("<p>课程不存在</p>");
        return html(s(c, "html").isEmpty() ? s(c, "video_intro") : s(c, "html"));
    }

    static String type(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".gif") ? "image/gif"
                : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    /** A file the data names under /static/: images are solid pictures in a colour taken from the name; null when unknown. */
    static byte[] staticFile(Store s, String name) {
        if (!s.staticFiles.contains(name)) return null;
        String t = type(name);
        if (!t.startsWith("image/")) return bytes(name, 2048);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Math.floorMod(name.hashCode() * 37, 360) / 360f, 0.55f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, t.substring("image/".length()).replace("jpeg", "jpg"), out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The lesson's video bytes, made from its video id; null when unknown. */
    static byte[] lessonBytes(Store s, String videoId) {
        if (s.lesson(videoId.trim()) == null) return null;
        return bytes(videoId.trim(), 3072 + Math.floorMod(videoId.trim().hashCode(), 2048));
    }

    /** size bytes: an MP4 'ftyp' box, then an 'mdat' box of pseudo-random bytes seeded by the name. */
    private static byte[] bytes(String seed, int size) {
        byte[] b = new byte[size];
        byte[] head = "\0\0\0\u0018ftypisom\0\0\u0002\0isommp41".getBytes(US_ASCII);
        System.arraycopy(head, 0, b, 0, head.length);
        int mdat = size - head.length;
        byte[] box = {(byte) (mdat >>> 24), (byte) (mdat >>> 16), (byte) (mdat >>> 8), (byte) mdat, 'm', 'd', 'a', 't'};
        System.arraycopy(box, 0, b, head.length, box.length);
        byte[] rest = new byte[size - head.length - box.length];
        new Random(seed.hashCode()).nextBytes(rest);
        System.arraycopy(rest, 0, b, head.length + box.length, rest.length);
        return b;
    }
}
