/*
 * The users, sessions, sign-in codes and follows of the local server, in memory. Other areas reach
 * it through LocalServer.users().
 */
package localserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Users {
    private final Map<Integer, User> byId = new ConcurrentHashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** user id -> ids of the users they follow */
    private final Map<Integer, Set<Integer>> follows = new ConcurrentHashMap<>();
    private int lastId;

    public synchronized User add() {
        User user = new User(++lastId);
        byId.put(user.id, user);
        return user;
    }

    public User get(int id) {
        return byId.get(id);
    }

    public User findByPhone(String phone) {
        for (User user : byId.values()) {
            if (phone != null && phone.equals(user.phone)) return user;
        }
        return null;
    }

    /** The user whose phone this is, else the one whose name it is. */
    public User find(String phoneOrName) {
        User user = findByPhone(phoneOrName);
        if (user != null || phoneOrName == null) return user;
        for (User other : byId.values()) {
            if (phoneOrName.equals(other.name)) return other;
        }
        return null;
    }

    public User findByOpenId(String platform, String openId) {
        for (User user : byId.values()) {
            if (openId != null && openId.equals(user.openid) && String.valueOf(platform).equals(user.platform)) return user;
        }
        return null;
    }

    String newSession(User user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.id);
        return token;
    }

    void endSession(String token) {
        if (token != null) sessions.remove(token);
    }

    User sessionUser(String token) {
        Integer id = token == null ? null : sessions.get(token);
        return id == null ? null : byId.get(id);
    }

    void putCode(String phone, String code) {
        codes.put(phone, code);
    }

    /** The last sign-in code made for the phone and not used yet. */
    public String code(String phone) {
        return codes.get(phone);
    }

    boolean useCode(String phone, String code) {
        return phone != null && code != null && codes.remove(phone, code);
    }

    /** The ids of the users userId follows; the follow calls change this set. */
    public Set<Integer> following(int userId) {
        return follows.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet());
    }

    public List<Integer> followers(int userId) {
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> e : follows.entrySet()) {
            if (e.getValue().contains(userId)) ids.add(e.getKey());
        }
        return ids;
    }
}
