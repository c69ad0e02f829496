/*
 * Map package calls of the local server. Each package is a folder
 * data/maps/<folder>/<name>/ of plain files (TileView's tile layout: day/ and night/ tile sets),
 * served as /<folder>/<name>.zip, zipped when asked under the top folder <name>/ that
 * MapDataPresenter unzips to <filesDir>/<name>; /v1/version/ gives each package's current version.
 */
package localserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MapCalls {

    /** The current version of each package by "<folder>/<name>"; a start begins them at 1. */
    public static final Map<String, Integer> versions = new ConcurrentHashMap<>();

    public static void register(LocalServer server) {
        File[] folders = LocalServer.data("maps").listFiles(File::isDirectory);
        for (File folder : folders == null ? new File[0] : folders) {
            for (File dir : folder.listFiles(File::isDirectory)) {
                versions.put(folder.getName() + "/" + dir.getName(), 1);
                server.route("/" + folder.getName() + "/" + dir.getName() + ".zip", r -> zip(dir));
            }
        }

        server.route("/v1/version/", r -> {
            List<Map<String, Object>> packages = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : new TreeMap<>(versions).entrySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("folder", entry.getKey().split("/")[0]);
                item.put("name", entry.getKey().split("/")[1]);
                item.put("version", entry.getValue());
                packages.add(item);
            }
            return LocalServer.ok(packages);
        });
    }

    static File zip(File dir) throws IOException {
        File zip = File.createTempFile(dir.getName(), ".zip");
        zip.deleteOnExit();
        Path top = dir.getParentFile().toPath();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             Stream<Path> walk = Files.walk(dir.toPath())) {
            for (Path path : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                out.putNextEntry(new ZipEntry(top.relativize(path).toString().replace(File.separatorChar, '/')));
                Files.copy(path, out);
                out.closeEntry();
            }
        }
        return zip;
    }
}
