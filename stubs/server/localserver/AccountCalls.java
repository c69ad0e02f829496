/*
 * Account calls of the local server: sign-in by code, password or a third-party account, the
 * profile, its changes and sign-out.
 */
package localserver;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

public class AccountCalls {
    /** errcode of a wrong password; the sign-in screen shows "用户密码不对" for it. */
    static final int WRONG_PASSWORD = 411;

    private static final SecureRandom random = new SecureRandom();

    public static void register(LocalServer server) {
        Users users = server.users();

        server.route("/sendcode/", r -> {
            String phone = r.param("phone");
            if (phone == null || phone.isEmpty()) return LocalServer.fail(1, "请输入手机号");
            boolean known = users.findByPhone(phone) != null;
            if (r.boolParam("regist") && known) return LocalServer.fail(2, "该手机号已注册");
            if (!r.boolParam("regist") && !known) return LocalServer.fail(3, "该手机号未注册");
            String code = String.format("%06d", random.nextInt(1000000));
            users.putCode(phone, code);
            // The six-digit code is only printed to this local server's console and never sent to
            // the phone, unlike a real SMS sign-in service, which texts it; when testing here,
            // read the code from the log.
            System.out.println("LocalServer code for " + phone + ": " + code);
            return LocalServer.ok(null);
        });

        server.route("/identifycode/", r -> {
            String phone = r.param("phone");
            if (!users.useCode(phone, r.param("code"))) return LocalServer.fail(4, "验证码不对");
            User user = users.findByPhone(phone);
            if (user == null) {
                user = users.add();
                user.phone = phone;
                user.name = phone;
            }
            return signIn(r, users, user);
        });

        server.route("/login/", r -> {
            User user = users.find(r.param("name"));
            if (user == null) return LocalServer.fail(410, "用户不存在");
            if (user.password == null || !user.password.equals(r.param("password"))) {
                return LocalServer.fail(WRONG_PASSWORD, "用户密码不对");
            }
            return signIn(r, users, user);
        });

        server.route("/third_login/", r -> {
            String openId = r.param("open_id");
            if (openId == null || openId.isEmpty()) return LocalServer.fail(1, "缺少open_id");
            User user = users.findByOpenId(r.param("platform"), openId);
            if (user == null) {
                user = users.add();
                user.openid = openId;
                user.platform = r.param("platform");
                user.name = r.param("name");
                user.avator = r.param("avator");
                user.sex = r.intParam("sex", -1);
                if (r.param("signature") != null) user.signature = r.param("signature");
            }
            return signIn(r, users, user);
        });

        server.route("/user_detail/", r -> {
            User user = users.get(r.intParam("user_id", 0));
            if (user == null) return LocalServer.fail(404, "用户不存在");
            return LocalServer.ok(user.detail(users, r.userOrNull()));
        });

        server.route("/modify/", r -> {
            User user = own(r);
            if (user == null) return LocalServer.fail(1, "只能修改自己的资料");
            String name = r.param("name");
            if (name != null) {
                User other = users.find(name);
                if (name.isEmpty() || other != null && other != user) return LocalServer.fail(2, "昵称不可用");
                user.name = name;
            }
            if (r.param("sex") != null) user.sex = r.intParam("sex", user.sex);
            if (r.param("signature") != null) user.signature = r.param("signature");
            if (r.param("password") != null) user.password = r.param("password");
            for (List<Request.Upload> uploads : r.files.values()) {
                user.avator = server.store(uploads.get(0));
            }
            return LocalServer.ok(user.detail(users, user));
        });

        server.route("/modifypasswd/", r -> {
            User user = own(r);
            if (user == null) return LocalServer.fail(1, "只能修改自己的密码");
            if (user.password == null || !user.password.equals(r.param("oldpasswd"))) {
                return LocalServer.fail(WRONG_PASSWORD, "原密码不对");
            }
            user.password = r.param("newpasswd");
            return LocalServer.ok(user.detail(users, user));
        });

        server.route("/logout/", r -> {
            r.signOut();
            return LocalServer.ok(null);
        });
    }

    /** The signed-in user when user_id names them (or is absent), else null. */
    private static User own(Request r) {
        User user = r.user();
        return r.intParam("user_id", user.id) == user.id ? user : null;
    }

    private static Map<String, Object> signIn(Request r, Users users, User user) {
        r.signIn(user);
        return LocalServer.ok(user.detail(users, user));
    }
}
