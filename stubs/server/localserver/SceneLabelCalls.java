/*
 * Scene label calls of the local server: /v1/scene_label/ answers the scene labels of the site the
 * app names (each the scene a mark opens: its number, the engine's scene name, layer and share
 * link), seeded from data/scene_labels.json ({site: [label, ...]}).
 */
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SceneLabelCalls {

    public static void register(LocalServer server) throws IOException {
        JsonObject sites = new JsonParser().parse(new String(Files.readAllBytes(
                LocalServer.data("scene_labels.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server.route("/v1/scene_label/", r -> {
            String site = r.param("site");
            if (site == null || !sites.has(site)) {
                return LocalServer.fail(1, "no site " + site);
            }
            return LocalServer.ok(sites.get(site));
        });
    }
}
