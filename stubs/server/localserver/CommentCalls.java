/*
 * Comment calls of the local server: comments on posts and games,
 * replies under a comment, their lists and likes. Comments and likes by others become messages
 * for the post's, comment's or reply's owner and for the user a reply answers.
 */
package localserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class CommentCalls {

    public static void register(LocalServer server) {
        Community c = server.community();
        Users users = server.users();

        server.route("/blog_comment/", r -> comment(c, r, c.posts.get(r.intParam("blog_id", 0))));
        server.route("/game_comment/", r -> comment(c, r, c.games.get(r.intParam("game_id", 0))));
        server.route("/user_comment/", r -> reply(c, users, r, false));
        server.route("/user_game_comment/", r -> reply(c, users, r, true));

        server.route("/blog_comment_list/", r -> comments(c, r, c.posts.get(r.intParam("blog_id", 0))));
        server.route("/game_comment_list/", r -> comments(c, r, c.games.get(r.intParam("game_id", 0))));

        server.route("/user_comment_list/", r -> {
            Community.Comment comment = c.comments.get(r.intParam("comment_id", 0));
            if (comment == null) return LocalServer.fail(404, "没有这条评论");
            List<Object> data = new ArrayList<>();
            for (Community.Reply reply : Community.page(comment.replies, r)) data.add(c.reply(reply, r.userOrNull()));
            return LocalServer.ok(data);
        });

        server.route("/comment_favor/", r -> {
            User user = Community.actor(r, "user_id");
            Community.Comment comment = c.comments.get(r.intParam("comment_id", 0));
            return comment == null ? LocalServer.fail(404, "没有这条评论")
                    : c.mark(r, user, comment.favors, comment.owner, comment.post, "赞了你的评论");
        });

        server.route("/subcomment_favor/", r -> {
            User user = Community.actor(r, "user_id");
            Community.Reply reply = c.replies.get(r.intParam("subcomment_id", 0));
            return reply == null ? LocalServer.fail(404, "没有这条回复")
                    : c.mark(r, user, reply.favors, reply.owner, reply.comment.post, "赞了你的回复");
        });
    }

    /** A comment by owner_id on a post or a game. */
    private static Map<String, Object> comment(Community c, Request r, Community.Post post) {
        User user = Community.actor(r, "owner_id");
        String content = r.param("content");
        if (user == null || post == null || content == null || content.trim().isEmpty()) {
            return LocalServer.fail(1, "评论失败");
        }
        Community.Comment comment = c.addComment(post, user, content);
        c.notify(post.owner, user, comment, post, null, "评论了你的动态：" + content);
        return LocalServer.ok(c.comment(comment, user));
    }

    /** A reply by owner_id to user_id under comment_id, a post's comment or (game) a game's. */
    private static Map<String, Object> reply(Community c, Users users, Request r, boolean game) {
        User user = Community.actor(r, "owner_id");
        Community.Comment comment = c.comments.get(r.intParam("comment_id", 0));
        String content = r.param("content");
        if (user == null || comment == null || comment.post instanceof Community.Game != game
                || content == null || content.trim().isEmpty()) {
            return LocalServer.fail(1, "回复失败");
        }
        User to = users.get(r.intParam("user_id", comment.owner.id));
        if (to == null) return LocalServer.fail(1, "回复失败");
        Community.Reply reply = c.addReply(comment, user, to, content);
        for (User owner : new LinkedHashSet<>(Arrays.asList(to, comment.owner))) {
            c.notify(owner, user, reply, comment.post, to, content);
        }
        return LocalServer.ok(c.reply(reply, user));
    }

    /** A page of a post's or game's comments, newest first. */
    private static Map<String, Object> comments(Community c, Request r, Community.Post post) {
        if (post == null) return LocalServer.fail(404, "没有这一条");
        List<Community.Comment> list = new ArrayList<>(post.comments);
        Collections.reverse(list);
        List<Object> data = new ArrayList<>();
        for (Community.Comment comment : Community.page(list, r)) data.add(c.comment(comment, r.userOrNull()));
        return LocalServer.ok(data);
    }
}
