/*
 * What users send to the operators: a report on a post (/add_report/,
 * reasons 1..6 of ReportActivity) and feedback (/add_feedback/: description, contact, group_name
 * and up to 4 pictures, stored and served back). Both are kept in Community.reports/feedback.
 */
package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedbackCalls {

    public static void register(LocalServer server) {
        Community c = server.community();

        server.route("/add_report/", r -> {
            User user = r.user();
            Community.Post post = c.posts.get(r.intParam("blog_id", 0));
            int type = r.intParam("type", 0);
            if (post == null || type < 1 || type > 6) return LocalServer.fail(1, "举报失败");
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("id", c.reports.size() + 1);
            report.put("blog_id", post.id);
            report.put("type", type);
            report.put("user_id", user.id);
            report.put("time", Community.now());
            c.reports.add(report);
            return LocalServer.ok(report);
        });

        server.route("/add_feedback/", r -> {
            User user = r.userOrNull();
            List<Request.Upload> uploads = new ArrayList<>();
            for (List<Request.Upload> part : r.files.values()) uploads.addAll(part);
            String description = r.param("description");
            if (description == null || description.trim().isEmpty() || r.param("group_name") == null || uploads.size() > 4) {
                return LocalServer.fail(1, "反馈失败");
            }
            List<String> pictures = new ArrayList<>();
            for (Request.Upload upload : uploads) pictures.add(server.store(upload));
            Map<String, Object> feedback = new LinkedHashMap<>();
            feedback.put("id", c.feedback.size() + 1);
            feedback.put("user_id", user == null ? 0 : user.id);
            feedback.put("description", description);
            feedback.put("contact", r.param("contact"));
            feedback.put("group_name", r.param("group_name"));
            feedback.put("pictures", pictures);
            feedback.put("time", Community.now());
            c.feedback.add(feedback);
            return LocalServer.ok(feedback);
        });
    }
}
