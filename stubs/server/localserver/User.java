/*
 * A user of the local server. detail() gives the app's GBUserDetialInfo shape (it carries the five
 * keys the app stores: name, avator, signature, sex, id), brief() its User shape.
 */
package localserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class User {
    public final int id;
    public String name;
    public String phone;
    public String password;
    public String avator;
    public String signature = "";
    public int sex = -1;
    public String openid;
    public String platform;
    public int power;
    public int groupId;
    public String groupName = "";

    User(int id) {
        this.id = id;
    }

    public Map<String, Object> brief() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("name", name);
        map.put("avator", avator);
        map.put("group_id", groupId);
        map.put("group_name", groupName);
        return map;
    }

    /** The user as seen by viewer (null when nobody is signed in). */
    public Map<String, Object> detail(Users users, User viewer) {
        Map<String, Object> map = brief();
        map.put("signature", signature);
        map.put("sex", sex);
        map.put("openid", openid);
        map.put("power", power);
        // As the app shows them: follower_count under "关注" (whom this user follows),
        // followed_count under "粉丝" (who follows this user).
        map.put("follower_count", users.following(id).size());
        map.put("followed_count", users.followers(id).size());
        map.put("followed", viewer != null && users.following(viewer.id).contains(id));
        map.put("phone", viewer == this ? phone : null);
        return map;
    }
}
