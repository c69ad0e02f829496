/*
 * Plain stand-ins for the sign-in services' own servers, which the app asks for the profile after
 * a third-party sign-in (HttpClient sends them here through the "server" setting, keeping the
 * path): Weibo's users/show.json answered from the uid, WeChat's token and profile calls answered
 * from the code the WeChat app handed back.
 */
package localserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ThirdPartyCalls {

    public static void register(LocalServer server) {
        server.route("/2/users/show.json", r -> {
            String uid = r.param("uid");
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", uid);
            user.put("name", "微博用户" + uid);
            user.put("description", "");
            user.put("profile_image_url", "");
            user.put("gender", "n");
            return user;
        });

        // access_token -> openid
        Map<String, String> tokens = new ConcurrentHashMap<>();
        server.route("/sns/oauth2/access_token", r -> {
            String code = r.param("code");
            Map<String, Object> reply = new LinkedHashMap<>();
            if (code == null || code.isEmpty()) {
                reply.put("errcode", 40029);
                reply.put("errmsg", "invalid code");
                return reply;
            }
            String token = UUID.randomUUID().toString();
            String openId = "wx" + Integer.toHexString(code.hashCode());
            tokens.put(token, openId);
            reply.put("access_token", token);
            reply.put("expires_in", 7200);
            reply.put("openid", openId);
            reply.put("scope", "snsapi_userinfo");
            return reply;
        });

        server.route("/sns/userinfo", r -> {
            String openId = tokens.get(String.valueOf(r.param("access_token")));
            Map<String, Object> reply = new LinkedHashMap<>();
            if (openId == null || !openId.equals(r.param("openid"))) {
                reply.put("errcode", 40001);
                reply.put("errmsg", "invalid credential");
                return reply;
            }
            reply.put("openid", openId);
            reply.put("nickname", "微信用户" + openId);
            reply.put("sex", 0);
            reply.put("headimgurl", "");
            return reply;
        });
    }
}
