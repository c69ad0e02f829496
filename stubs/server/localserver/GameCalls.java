/*
 * Game calls of the local server: the games tab's list, likes and
 * likers. The games are seeded from data/games/games.txt, one a line:
 * name|title|content|page|icon, where page (the HTML page the game plays in) and icon are files of
 * data/games, served as /games/<file>. Game comments are CommentCalls'.
 */
package localserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameCalls {

    public static void register(LocalServer server) throws IOException {
        Community c = server.community();
        File dir = LocalServer.data("games");
        File[] files = dir.listFiles(f -> f.isFile() && !f.getName().equals("games.txt"));
        for (File file : files == null ? new File[0] : files) {
            server.route("/games/" + file.getName(), r -> file);
        }
        File list = new File(dir, "games.txt");
        for (String line : list.isFile() ? Files.readAllLines(list.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>()) {
            String[] fields = line.split("\\|");
            if (line.startsWith("#") || fields.length < 5) continue;
            Community.Game game = new Community.Game();
            game.id = c.games.size() + 1;
            game.name = fields[0].trim();
            game.title = fields[1].trim();
            game.content = fields[2].trim();
            game.page = fields[3].trim();
            game.icon = fields[4].trim();
            int[] size = Community.size(Files.readAllBytes(new File(dir, game.icon).toPath()));
            game.iconWidth = size[0];
            game.iconHeight = size[1];
            c.games.put(game.id, game);
        }

        server.route("/get_game_list/", r -> {
            List<Object> data = new ArrayList<>();
            for (Community.Game game : Community.page(new ArrayList<>(c.games.values()), r)) {
                data.add(game(server, c, game, r.userOrNull()));
            }
            return LocalServer.ok(data);
        });

        server.route("/game_favor/", r -> {
            User user = Community.actor(r, "user_id");
            Community.Game game = c.games.get(r.intParam("game_id", 0));
            return game == null ? LocalServer.fail(404, "没有这个互动") : c.mark(r, user, game.favors, null, game, "赞了互动");
        });

        server.route("/game_favor_user_list/", r -> {
            Community.Game game = c.games.get(r.intParam("game_id", 0));
            return game == null ? LocalServer.fail(404, "没有这个互动") : LocalServer.ok(c.users(r, Community.newestFirst(game.favors)));
        });
    }

    /** A game as the app reads it: a CommubityInfo with h5 (GameInfo). */
    private static Map<String, Object> game(LocalServer server, Community c, Community.Game game, User viewer) {
        Map<String, Object> map = c.post(game, viewer);
        Map<String, Object> h5 = new LinkedHashMap<>();
        h5.put("id", game.id);
        h5.put("title", game.title);
        h5.put("content", game.content);
        h5.put("url", "http://" + server.address() + "/games/" + game.page);
        h5.put("group_name", game.name);
        h5.put("icon", Community.picture("http://" + server.address() + "/games/" + game.icon, game.iconWidth, game.iconHeight));
        map.put("h5", h5);
        return map;
    }
}
