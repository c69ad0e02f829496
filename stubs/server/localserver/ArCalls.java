/*
 * AR calls of the local server. /v1/arimages/ (form type=android)
 * gives the paths of the banner images seeded in data/ar/images/<type>/, relative to the app's
 * image host, and serves each image under that path. The AR package is the folder data/ar/arAndroid/
 * (only videos: the playback screen takes every file as a video slot), served as /arAndroid.zip
 * under its top folder arAndroid/, the folder the app unzips to <filesDir>/arAndroid.
 */
package localserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArCalls {

    public static void register(LocalServer server) {
        File images = LocalServer.data("ar/images");
        File[] types = images.listFiles(File::isDirectory);
        for (File type : types == null ? new File[0] : types) {
            for (File image : type.listFiles(File::isFile)) {
                server.route("/images/" + type.getName() + "/" + image.getName(), r -> image);
            }
        }

        server.route("/v1/arimages/", r -> {
            String type = r.form.getOrDefault("type", "");
            File[] files = type.isEmpty() ? null : new File(images, type).listFiles(File::isFile);
            if (files == null) {
                return LocalServer.fail(1, "no images for type " + type);
            }
            Arrays.sort(files);
            List<String> paths = new ArrayList<>();
            for (File file : files) {
                paths.add("images/" + type + "/" + file.getName());
            }
            return LocalServer.ok(paths);
        });

        File pack = LocalServer.data("ar/arAndroid");
        server.route("/arAndroid.zip", r -> MapCalls.zip(pack));
    }
}
