/*
 * The community's state in the local server, in memory: posts and games (both CommubityInfo rows),
 * their comments and replies, likes, collections, messages, reports and feedback, with the JSON
 * shapes the app reads. Times are seconds since the epoch. The call
 * classes (BlogCalls, CommentCalls, GameCalls, MessageCalls, FeedbackCalls) reach it through
 * LocalServer.community().
 */
package localserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class Community {

    /** A post; a game is a Game. */
    public static class Post {
        public int id;
        public User owner;
        public String content = "";
        public int type;
        public final List<String> urls = new ArrayList<>();
        public String site;
        public float latitude;
        public float longitude;
        public final long time = now();
        public final Set<Integer> favors = new LinkedHashSet<>();
        public final Set<Integer> collects = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();

        /** As the app counts it: the list shows hot - favor_count as the number of comments. */
        int hot() {
            return favors.size() + comments.size();
        }
    }

    /** A game of the games tab, seeded from data/games/games.txt. */
    public static class Game extends Post {
        public String title;
        public String name;
        public String page;
        public String icon;
        public int iconWidth;
        public int iconHeight;
    }

    public static class Comment {
        public int id;
        public Post post;
        public User owner;
        public String content;
        public final long time = now();
        public final Set<Integer> favors = new LinkedHashSet<>();
        public final List<Reply> replies = new ArrayList<>();
    }

    /** A reply under a comment: owner wrote it, to is the user it answers. */
    public static class Reply {
        public int id;
        public Comment comment;
        public User owner;
        public User to;
        public String content;
        public final long time = now();
        public final Set<Integer> favors = new LinkedHashSet<>();
    }

    /** What actor did that concerns user to; about is what an undo looks for. */
    public static class Message {
        public int id;
        public User to;
        public User actor;
        public User replyTo;
        public String text;
        public Post post;
        public Object about;
        public final long time = now();
        public boolean read;
    }

    public final Map<Integer, Post> posts = new LinkedHashMap<>();
    public final Map<Integer, Game> games = new LinkedHashMap<>();
    public final Map<Integer, Comment> comments = new LinkedHashMap<>();
    public final Map<Integer, Reply> replies = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Map<String, Object>> reports = new ArrayList<>();
    public final List<Map<String, Object>> feedback = new ArrayList<>();

    private final Users users;
    private int lastPost;
    private int lastComment;
    private int lastReply;
    private int lastMessage;

    Community(Users users) {
        this.users = users;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public synchronized void add(Post post) {
        post.id = ++lastPost;
        posts.put(post.id, post);
    }

    public synchronized Comment addComment(Post post, User owner, String content) {
        Comment comment = new Comment();
        comment.id = ++lastComment;
        comment.post = post;
        comment.owner = owner;
        comment.content = content;
        comments.put(comment.id, comment);
        post.comments.add(comment);
        return comment;
    }

    public synchronized Reply addReply(Comment comment, User owner, User to, String content) {
        Reply reply = new Reply();
        reply.id = ++lastReply;
        reply.comment = comment;
        reply.owner = owner;
        reply.to = to;
        reply.content = content;
        replies.put(reply.id, reply);
        comment.replies.add(reply);
        return reply;
    }

    /** Removes a post with its comments, their replies and the messages about it. */
    public synchronized void remove(Post post) {
        posts.remove(post.id);
        for (Comment comment : post.comments) {
            comments.remove(comment.id);
            for (Reply reply : comment.replies) replies.remove(reply.id);
        }
        messages.removeIf(m -> m.post == post);
    }

    /** A message for user to about what actor did; nothing when they are the same user. */
    public synchronized void notify(User to, User actor, Object about, Post post, User replyTo, String text) {
        if (to == null || to == actor) return;
        Message message = new Message();
        message.id = ++lastMessage;
        message.to = to;
        message.actor = actor;
        message.about = about;
        message.post = post;
        message.replyTo = replyTo;
        message.text = text;
        messages.add(message);
    }

    /** Takes back the messages an undone action made. */
    public synchronized void unnotify(User actor, Object about) {
        messages.removeIf(m -> m.actor == actor && m.about == about);
    }

    /** The user's messages, newest first; only the unread ones when unread. */
    public synchronized List<Message> messages(User user, boolean unread) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.to == user && !(unread && m.read)) list.add(0, m);
        }
        return list;
    }

    /**
     * user's like (or collection) in set (user is actor(r, "user_id")), undone by delete:1; a new
     * one becomes a message for owner. The reply's data is the new count.
     */
    public synchronized Map<String, Object> mark(Request r, User user, Set<Integer> set, User owner, Post post, String text) {
        if (user == null) return LocalServer.fail(1, "只能以自己的名义操作");
        if (r.boolParam("delete")) {
            if (set.remove(user.id)) unnotify(user, set);
        } else if (set.add(user.id)) {
            notify(owner, user, set, post, null, text);
        }
        return LocalServer.ok(set.size());
    }

    /** The signed-in user when the request's idParam names them (or is absent), else null. */
    public static User actor(Request r, String idParam) {
        User user = r.user();
        return r.intParam(idParam, user.id) == user.id ? user : null;
    }

    /** The request's page: offset is the 0-based page number, limit its size (10). */
    public static <T> List<T> page(List<T> list, Request r) {
        int limit = r.intParam("limit", 10);
        int from = r.intParam("offset", 0) * limit;
        if (from < 0 || limit <= 0 || from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + limit)));
    }

    /** A page of users, as GBUserDetialInfo seen by viewer. */
    public List<Object> users(Request r, List<Integer> ids) {
        List<Object> data = new ArrayList<>();
        for (Integer id : page(ids, r)) {
            User user = users.get(id);
            if (user != null) data.add(user.detail(users, r.userOrNull()));
        }
        return data;
    }

    /** Likes and collections, the latest first. */
    public static List<Integer> newestFirst(Collection<Integer> ids) {
        List<Integer> list = new ArrayList<>(ids);
        Collections.reverse(list);
        return list;
    }

    /** CommubityInfo; viewer (null when signed out) decides favored/collected/followed. */
    public Map<String, Object> post(Post p, User viewer) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", p.id);
        map.put("owner_id", p.owner == null ? 0 : p.owner.id);
        map.put("content", p.content);
        map.put("type", p.type);
        map.put("favor_count", p.favors.size());
        map.put("collect_count", p.collects.size());
        List<Object> first = new ArrayList<>();
        for (int i = p.comments.size() - 1; i >= 0 && first.size() < 2; i--) first.add(comment(p.comments.get(i), viewer));
        map.put("comments", first);
        map.put("urls", p.urls);
        map.put("favored", viewer != null && p.favors.contains(viewer.id));
        map.put("time_now", now());
        map.put("time", p.time);
        if (p.owner != null) map.put("user", p.owner.brief());
        map.put("hot", p.hot());
        map.put("followed", viewer != null && p.owner != null && users.following(viewer.id).contains(p.owner.id));
        map.put("collected", viewer != null && p.collects.contains(viewer.id));
        map.put("longitude", p.longitude);
        map.put("site", p.site);
        map.put("latitude", p.latitude);
        return map;
    }

    /** CommentDetailInfo (also CommubityInfo.Comments) with its first two replies. */
    public Map<String, Object> comment(Comment c, User viewer) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", c.id);
        map.put("blog_id", c.post instanceof Game ? 0 : c.post.id);
        map.put("owner_id", c.owner.id);
        map.put("user", c.owner.brief());
        map.put("content", c.content);
        map.put("time_now", now());
        map.put("time", c.time);
        map.put("comment_count", c.replies.size());
        map.put("favor_count", c.favors.size());
        map.put("favored", viewer != null && c.favors.contains(viewer.id));
        List<Object> first = new ArrayList<>();
        for (Reply reply : c.replies.subList(0, Math.min(2, c.replies.size()))) first.add(reply(reply, viewer));
        map.put("comments", first);
        return map;
    }

    /** DetailComment: owner wrote it, user is the one it answers. */
    public Map<String, Object> reply(Reply r, User viewer) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", r.id);
        map.put("comment_id", r.comment.id);
        map.put("owner_id", r.owner.id);
        map.put("owner", r.owner.brief());
        map.put("user", r.to.brief());
        map.put("content", r.content);
        map.put("time_now", now());
        map.put("time", r.time);
        map.put("favor_count", r.favors.size());
        map.put("favored", viewer != null && r.favors.contains(viewer.id));
        return map;
    }

    /** MessageListInfo, as its recipient sees it; blog is null for follows and games. */
    public Map<String, Object> message(Message m) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", m.id);
        map.put("owner", m.actor.detail(users, m.to));
        map.put("to", m.replyTo == null ? null : m.replyTo.detail(users, m.to));
        map.put("message", m.text);
        map.put("time_now", now());
        map.put("time", m.time);
        map.put("blog", m.post == null || m.post instanceof Game ? null : post(m.post, m.to));
        return map;
    }

    /** A urls[] entry (and h5.icon): the JSON text of a CommubityInfo.PictureInfo. */
    public static String picture(String url, int width, int height) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("small", url);
        map.put("origin", url);
        map.put("width", width);
        map.put("height", height);
        return LocalServer.GSON.toJson(map);
    }

    /** Stores an uploaded picture or video and gives its urls[] entry. */
    public static String picture(LocalServer server, Request.Upload upload) throws IOException {
        int[] size = size(upload.data);
        return picture(server.store(upload), size[0], size[1]);
    }

    /** Width and height of a picture, or of an MP4/3GP video's track; 0, 0 when unknown. */
    public static int[] size(byte[] data) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                try {
                    return new int[]{reader.getWidth(0), reader.getHeight(0)};
                } finally {
                    reader.dispose();
                }
            }
        } catch (IOException e) {
            // not a picture ImageIO reads: try a video below
        }
        // A track header box ("tkhd") ends with the track's width and height, 16.16 fixed point.
        String text = new String(data, StandardCharsets.ISO_8859_1);
        for (int at = text.indexOf("tkhd"); at >= 4; at = text.indexOf("tkhd", at + 4)) {
            ByteBuffer box = ByteBuffer.wrap(data);
            int end = at - 4 + box.getInt(at - 4);
            if (end > data.length || end < at + 8) continue;
            int width = box.getInt(end - 8) >>> 16;
            int height = box.getInt(end - 4) >>> 16;
            if (width > 0 && height > 0) return new int[]{width, height};
        }
        return new int[]{0, 0};
    }
}
