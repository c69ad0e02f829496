/*
 * Post calls of the local server: publishing, the feeds (all posts,
 * followed users' posts, one user's posts, a user's collection), one post, like, collect, follow,
 * delete, and the lists of a post's likers and collectors and of a user's follows and fans.
 */
package localserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

public class BlogCalls {

    public static void register(LocalServer server) {
        Community c = server.community();
        Users users = server.users();

        server.route("/blog/", r -> {
            User user = Community.actor(r, "owner_id");
            if (user == null) return LocalServer.fail(1, "只能以自己的名义发布");
            Community.Post post = new Community.Post();
            post.owner = user;
            post.type = r.intParam("type", 0);
            if (r.param("content") != null) post.content = r.param("content");
            post.site = r.param("site");
            post.latitude = number(r, "latitude");
            post.longitude = number(r, "longitude");
            if (post.type != 0 && post.type != 1 || post.type == 1 && r.files.isEmpty()
                    || post.content.isEmpty() && r.files.isEmpty()) {
                return LocalServer.fail(2, "动态内容不对");
            }
            for (List<Request.Upload> uploads : r.files.values()) {
                for (Request.Upload upload : uploads) post.urls.add(Community.picture(server, upload));
            }
            c.add(post);
            return LocalServer.ok(c.post(post, user));
        });

        server.route("/blog_list/", r -> feed(c, r, r.userOrNull(), p -> true));

        server.route("/blog_follow_list/", r -> {
            User user = r.user();
            Set<Integer> following = users.following(user.id);
            return feed(c, r, user, p -> following.contains(p.owner.id));
        });

        server.route("/my_blog_list/", r -> {
            int id = r.intParam("user_id", 0);
            return feed(c, r, r.userOrNull(), p -> p.owner.id == id);
        });

        server.route("/collection_list/", r -> {
            User user = r.user();
            int id = r.intParam("user_id", user.id);
            return feed(c, r, user, p -> p.collects.contains(id));
        });

        server.route("/get_blog/", r -> {
            Community.Post post = c.posts.get(r.intParam("blog_id", 0));
            return post == null ? LocalServer.fail(404, "没有这条动态") : LocalServer.ok(c.post(post, r.userOrNull()));
        });

        server.route("/favor/", r -> {
            User user = Community.actor(r, "user_id");
            Community.Post post = c.posts.get(r.intParam("blog_id", 0));
            return post == null ? LocalServer.fail(404, "没有这条动态") : c.mark(r, user, post.favors, post.owner, post, "赞了你的动态");
        });

        server.route("/collection/", r -> {
            User user = Community.actor(r, "user_id");
            Community.Post post = c.posts.get(r.intParam("blog_id", 0));
            return post == null ? LocalServer.fail(404, "没有这条动态") : c.mark(r, user, post.collects, post.owner, post, "收藏了你的动态");
        });

        server.route("/follow/", r -> {
            User user = Community.actor(r, "user_id");
            User other = users.get(r.intParam("follow_id", 0));
            if (user == null || other == null || other == user) return LocalServer.fail(1, "关注失败");
            Set<Integer> following = users.following(user.id);
            if (r.boolParam("delete")) {
                if (following.remove(other.id)) c.unnotify(user, other);
            } else if (following.add(other.id)) {
                c.notify(other, user, other, null, null, "关注了你");
            }
            return LocalServer.ok(other.detail(users, user));
        });

        server.route("/del_blog/", r -> {
            User user = r.user();
            Community.Post post = c.posts.get(r.intParam("blog_id", 0));
            if (post == null || post.owner != user) return LocalServer.fail(1, "只能删除自己的动态");
            c.remove(post);
            return LocalServer.ok(null);
        });

        server.route("/blog_favor_list/", r -> {
            Community.Post post = c.posts.get(r.intParam("blog_id", 0));
            return post == null ? LocalServer.fail(404, "没有这条动态") : LocalServer.ok(c.users(r, Community.newestFirst(post.favors)));
        });

        server.route("/blog_collect_list/", r -> {
            Community.Post post = c.posts.get(r.intParam("blog_id", 0));
            return post == null ? LocalServer.fail(404, "没有这条动态") : LocalServer.ok(c.users(r, Community.newestFirst(post.collects)));
        });

        // The users user_id follows (shown as "关注"/"好友"), and the users who follow them ("粉丝").
        server.route("/follower_list/", r -> LocalServer.ok(c.users(r, new ArrayList<>(new TreeSet<>(users.following(r.intParam("user_id", 0)))))));
        server.route("/followed_list/", r -> LocalServer.ok(c.users(r, new ArrayList<>(new TreeSet<>(users.followers(r.intParam("user_id", 0)))))));
    }

    private static float number(Request r, String name) {
        String value = r.param(name);
        return value == null || value.isEmpty() ? 0 : Float.parseFloat(value);
    }

    /** A page of the posts that pass, newest first, or the hottest first with type 1. */
    private static Map<String, Object> feed(Community c, Request r, User viewer, Predicate<Community.Post> which) {
        List<Community.Post> list = new ArrayList<>();
        for (Community.Post post : c.posts.values()) {
            if (which.test(post)) list.add(post);
        }
        Comparator<Community.Post> newest = (a, b) -> b.id - a.id;
        list.sort(r.intParam("type", 0) == 1 ? Comparator.comparingInt(Community.Post::hot).reversed().thenComparing(newest) : newest);
        List<Object> data = new ArrayList<>();
        for (Community.Post post : Community.page(list, r)) data.add(c.post(post, viewer));
        return LocalServer.ok(data);
    }
}
