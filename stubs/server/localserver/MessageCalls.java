/*
 * Message calls of the local server: what others did to the caller's
 * posts and comments and to the caller (Community.notify makes them). /message_list/ gives the
 * unread ones and marks what it gives read; /message_history/ gives all.
 */
package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageCalls {

    public static void register(LocalServer server) {
        Community c = server.community();

        server.route("/message_count/", r -> {
            List<Community.Message> unread = c.messages(r.user(), true);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("count", unread.size());
            String image = unread.isEmpty() ? null : unread.get(0).actor.avator;
            data.put("image", image == null ? "" : image);
            return LocalServer.ok(data);
        });

        server.route("/message_list/", r -> {
            List<Object> data = new ArrayList<>();
            for (Community.Message message : Community.page(c.messages(r.user(), true), r)) {
                message.read = true;
                data.add(c.message(message));
            }
            return LocalServer.ok(data);
        });

        server.route("/message_history/", r -> {
            List<Object> data = new ArrayList<>();
            for (Community.Message message : Community.page(c.messages(r.user(), false), r)) data.add(c.message(message));
            return LocalServer.ok(data);
        });

        server.route("/delete_message/", r -> {
            User user = r.user();
            int id = r.intParam("message_id", 0);
            synchronized (c) {
                return c.messages.removeIf(m -> m.to == user && m.id == id) ? LocalServer.ok(null) : LocalServer.fail(404, "没有这条消息");
            }
        });

        server.route("/clear_message/", r -> {
            User user = r.user();
            synchronized (c) {
                c.messages.removeIf(m -> m.to == user);
            }
            return LocalServer.ok(null);
        });
    }
}
