// Stand-in for the course site's API server (tests and local runs): the passport and ucenter calls.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import static stubserver.Store.m;
import static stubserver.Store.s;

final class Passport {
    private Passport() {}

    private static String p(Map<String, String> p, String k) { return p.getOrDefault(k, "").trim(); }
    private static boolean phoneOk(String phone) { return phone.matches("\\d{11}"); }
    private static Map<String, Object> answer(boolean ok, String msg) { return m("flag", ok ? "1" : "0", "msg", msg); }

    static Object login(Store s, Map<String, String> p) {
        String name = p(p, "loginname"), pwd = p.getOrDefault("password", "");
        for (Map<String, Object> u : s.users) {
            if ((name.equals(s(u, "phone")) || name.equals(s(u, "uname"))) && !pwd.isEmpty() && pwd.equals(s(u, "password"))) {
                Map<String, Object> user = m("uid", s(u, "uid"), "uname", s(u, "uname"), "ctime", s(u, "ctime"), "phone", s(u, "phone"),
                        "email", s(u, "email"), "location", s(u, "location"), "headimg", s(u, "headimg"), "signature", s(u, "signature"));
                return m("flag", "1", "msg", "登录成功", "data", m("token", s.newToken(s(u, "uid")), "user", user));
            }
        }
        return answer(false, "用户名或密码错误");
    }

    static Object reg(Store s, Map<String, String> p) {
        String phone = p(p, "phone"), pwd = p.getOrDefault("password", "");
        if (!phoneOk(phone)) return answer(false, "手机号格式错误");
        if (Store.find(s.users, "phone", phone) != null) return answer(false, "该手机号已注册");
        if (pwd.isEmpty()) return answer(false, "密码不能为空");
        if (!s.useCode(phone, "reg", p(p, "verify"))) return answer(false, "验证码错误");
        s.createUser(phone, pwd);
        return answer(true, "注册成功");
    }

    static Object regVerify(Store s, Map<String, String> p) {
        String phone = p(p, "phone");
        if (!phoneOk(phone)) return answer(false, "手机号格式错误");
        if (Store.find(s.users, "phone", phone) != null) return answer(false, "该手机号已注册");
        s.sendCode(phone, "reg");
        return answer(true, "验证码已发送");
    }

    static Object findpwdVerify(Store s, Map<String, String> p) {
        String phone = p(p, "phone");
        if (Store.find(s.users, "phone", phone) == null) return m("flag", "0", "msg", "该手机号未注册", "data", "该手机号未注册");
        s.sendCode(phone, "findpwd");
        return m("flag", "1", "msg", "", "data", "验证码已发送");
    }

    static Object pwdReset(Store s, Map<String, String> p) {
        String phone = p(p, "phone"), pwd = p.getOrDefault("newpwd", "");
        Map<String, Object> u = Store.find(s.users, "phone", phone);
        String msg = u == null ? "该手机号未注册" : pwd.isEmpty() ? "密码不能为空" : !s.useCode(phone, "findpwd", p(p, "verify")) ? "验证码错误" : null;
        if (msg != null) return m("flag", "0", "msg", msg, "data", "");
        u.put("password", pwd);
        return m("flag", "1", "msg", "密码重置成功", "data", "");
    }

    static Object changePwd(Store s, Map<String, String> p) {
        Map<String, Object> u = s.user(p(p, "uid"));
        if (u == null) return answer(false, "用户不存在");
        if (!p.getOrDefault("oldpassword", "").equals(s(u, "password"))) return answer(false, "原密码错误");
        String pwd = p.getOrDefault("newpassword", "");
        if (pwd.isEmpty()) return answer(false, "新密码不能为空");
        u.put("password", pwd);
        return answer(true, "修改成功");
    }

    static Object changeEmail(Store s, Map<String, String> p) {
        Map<String, Object> u = s.user(p(p, "uid"));
        String email = p(p, "email");
        if (u == null) return answer(false, "用户不存在");
        if (!email.contains("@")) return answer(false, "邮箱格式错误");
        u.put("email", email);
        return answer(true, "修改成功");
    }

    static Object changeMobile(Store s, Map<String, String> p) {
        String phone = p(p, "phone"), uid = p(p, "uid");
        if (!phoneOk(phone)) return answer(false, "手机号格式错误");
        Map<String, Object> owner = Store.find(s.users, "phone", phone);
        if (owner != null && !s(owner, "uid").equals(uid)) return answer(false, "该手机号已被使用");
        if (p(p, "type").equals("0")) {
            s.sendCode(phone, "mobile");
            return answer(true, "验证码已发送");
        }
        Map<String, Object> u = s.user(uid);
        if (u == null) return answer(false, "用户不存在");
        if (!s.useCode(phone, "mobile", p(p, "code"))) return answer(false, "验证码错误");
        u.put("phone", phone);
        return answer(true, "绑定成功");
    }

    static Object userInfo(Store s, Map<String, String> p) {
        Map<String, Object> u = s.user(p(p, "uid"));
        if (u == null) return answer(false, "用户不存在");
        return m("flag", "1", "data", m("uname", s(u, "uname"), "sex", s(u, "sex"), "location", s(u, "location"),
                "intention_college", s(u, "intention_college"), "signature", s(u, "signature")));
    }

    /** Success is flag "0" here. */
    static Object setInfo(Store s, Map<String, String> p) {
        Map<String, Object> u = s.user(p(p, "uid"));
        if (u == null) return m("flag", "1", "msg", "用户不存在");
        for (String k : new String[] {"uname", "sex", "intention_college", "signature"}) if (p.containsKey(k)) u.put(k, p.get(k).trim());
        String location = p(p, "province") + p(p, "city") + p(p, "area");
        if (!location.isEmpty()) u.put("location", location);
        return m("flag", "0", "msg", "修改成功");
    }

    static Object myVideos(Store s, Map<String, String> p) {
        String uid = p(p, "uid");
        if (s.user(uid) == null) return m("flag", "0", "msg", "用户不存在", "data", new ArrayList<>());
        List<String> ids = s.owned(uid);
        int page = Video.num(p, "page", 1);
        List<Object> data = new ArrayList<>();
        for (int k = (page - 1) * 10; k < Math.min(ids.size(), page * 10); k++) data.add(bought(s, ids.get(k), false));
        return m("flag", "1", "data", data);
    }

    static Object myVideosAll(Store s, Map<String, String> p) {
        String uid = p(p, "uid"), token = p(p, "token");
        if (s.user(uid) == null || token.isEmpty() || !token.equals(s.tokens.get(uid))) return m("flag", "0", "msg", "请重新登录", "data", new ArrayList<>());
        List<Object> data = new ArrayList<>();
        for (String id : s.owned(uid)) data.add(bought(s, id, true));
        return m("flag", "1", "data", data);
    }

    private static Map<String, Object> bought(Store s, String id, boolean all) {
        Map<String, Object> c = s.course(id);
        Map<String, Object> r = m("id", id, "imgurl", s(c, "imgurl"), "video_title", s(c, "video_title"), "video_id", Store.firstVideoId(c));
        if (all) {
            r.put("jieNum", Store.jieNum(c));
            r.put("duration_hours", Store.durationHours(c));
        }
        return r;
    }
}
