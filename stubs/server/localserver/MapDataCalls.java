/*
 * Map data calls of the local server: the label templates, a mark's
 * details by id and language, the mark point nearest a GIS position and the shortest walk between
 * two mark points, the notices by language and the pic–GIS point pairs. Seeded from data/mapdata/:
 * labels.json (the templates), graph.json (the mark points, the labels' among them, and the
 * walkways joining two of them; the points are also the pic–GIS pairs, data version 1),
 * annotations.json (the details, each text as [Chinese, English], images placed by
 * x/y/width/hight), notices.json (each text as [Chinese, English]) and images/.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;

public class MapDataCalls {

    private static final String[] IMAGES = {"price", "time", "phone", "bottom_image"};

    public static void register(LocalServer server) throws IOException {
        JsonArray labels = read("labels.json").getAsJsonArray();
        Map<Integer, JsonObject> details = new HashMap<>();
        for (JsonElement detail : read("annotations.json").getAsJsonArray()) {
            details.put(detail.getAsJsonObject().get("id").getAsInt(), detail.getAsJsonObject());
        }
        JsonObject graph = read("graph.json").getAsJsonObject();
        Map<Integer, JsonObject> points = new HashMap<>();
        for (JsonElement point : graph.getAsJsonArray("points")) {
            points.put(point.getAsJsonObject().get("id").getAsInt(), point.getAsJsonObject());
        }
        // walkways both ways, each as long as the GIS distance between its ends
        Map<Integer, Map<Integer, Double>> ways = new HashMap<>();
        for (JsonElement way : graph.getAsJsonArray("ways")) {
            int a = way.getAsJsonArray().get(0).getAsInt(), b = way.getAsJsonArray().get(1).getAsInt();
            double length = distance(points.get(a), points.get(b));
            ways.computeIfAbsent(a, k -> new HashMap<>()).put(b, length);
            ways.computeIfAbsent(b, k -> new HashMap<>()).put(a, length);
        }
        JsonArray notices = read("notices.json").getAsJsonArray();
        for (File image : LocalServer.data("mapdata/images").listFiles()) {
            server.route("/mapimages/" + image.getName(), r -> image);
        }

        server.route("/v1/label/", r -> LocalServer.ok(labels));

        server.route("/v1/annotation_data/", r -> {
            JsonObject stored = details.get(r.intParam("id", 0));
            if (stored == null) return LocalServer.fail(1, "no such mark");
            int language = r.intParam("language", 0) == 1 ? 1 : 0;
            JsonObject detail = stored.deepCopy();
            detail.addProperty("title", stored.getAsJsonArray("title").get(language).getAsString());
            detail.addProperty("content", stored.getAsJsonArray("content").get(language).getAsString());
            for (String image : IMAGES) {
                if (detail.has(image)) {
                    detail.getAsJsonObject(image).addProperty("url", "http://" + server.address() + "/mapimages/" + image + ".png");
                }
            }
            return LocalServer.ok(detail);
        });

        server.route("/v1/notice/", r -> {
            int language = r.intParam("language", 0) == 1 ? 1 : 0;
            JsonArray answer = new JsonArray();
            for (JsonElement stored : notices) {
                JsonObject notice = stored.getAsJsonObject().deepCopy();
                notice.addProperty("notice", stored.getAsJsonObject().getAsJsonArray("notice").get(language).getAsString());
                answer.add(notice);
            }
            return LocalServer.ok(answer);
        });

        // the pairs go to a client whose data version is older; an up-to-date one gets no data
        server.route("/v1/pic_gis_point/", r -> {
            JsonObject pairs = new JsonObject();
            if (r.intParam("data_version", 0) < 1) {
                pairs.addProperty("data_version", 1);
                pairs.add("pic_gis", graph.getAsJsonArray("points"));
            }
            return LocalServer.ok(pairs);
        });

        server.route("/v1/markpoint/nearest/", r -> {
            JsonObject here = new JsonObject();
            here.addProperty("gis_x", Double.parseDouble(r.param("gis_x")));
            here.addProperty("gis_y", Double.parseDouble(r.param("gis_y")));
            return LocalServer.ok(Collections.min(points.values(), Comparator.comparingDouble(p -> distance(p, here))));
        });

        server.route("/v1/shortestpath/", r -> {
            int from = r.intParam("source_id", 0), to = r.intParam("destination_id", 0);
            if (!points.containsKey(from) || !points.containsKey(to)) return LocalServer.fail(1, "no such mark point");
            // Dijkstra over the walkways
            Map<Integer, Double> walked = new HashMap<>();
            Map<Integer, Integer> previous = new HashMap<>();
            PriorityQueue<double[]> queue = new PriorityQueue<>(Comparator.comparingDouble((double[] e) -> e[0]));
            walked.put(from, 0.0);
            queue.add(new double[]{0, from});
            while (!queue.isEmpty()) {
                double[] head = queue.poll();
                int at = (int) head[1];
                if (head[0] > walked.get(at)) continue;
                for (Map.Entry<Integer, Double> way : ways.getOrDefault(at, Collections.emptyMap()).entrySet()) {
                    double length = head[0] + way.getValue();
                    if (length < walked.getOrDefault(way.getKey(), Double.MAX_VALUE)) {
                        walked.put(way.getKey(), length);
                        previous.put(way.getKey(), at);
                        queue.add(new double[]{length, way.getKey()});
                    }
                }
            }
            if (!walked.containsKey(to)) return LocalServer.fail(2, "no way between these mark points");
            LinkedList<JsonObject> path = new LinkedList<>();
            for (Integer at = to; at != null; at = previous.get(at)) path.addFirst(points.get(at));
            return LocalServer.ok(path);
        });
    }

    private static JsonElement read(String name) throws IOException {
        File file = LocalServer.data("mapdata/" + name);
        return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** Metres between two points by their gis_x (longitude) and gis_y (latitude). */
    private static double distance(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("gis_y").getAsDouble()), lat2 = Math.toRadians(b.get("gis_y").getAsDouble());
        double dLon = Math.toRadians(a.get("gis_x").getAsDouble() - b.get("gis_x").getAsDouble());
        return 2 * 6378137 * Math.asin(Math.sqrt(Math.pow(Math.sin((lat1 - lat2) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2)));
    }
}
