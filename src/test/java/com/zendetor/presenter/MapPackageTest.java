/*
 * Drives MapDataPresenter against a LocalServer on a free port and checks what reaches the Screen
 * listener and the files directory. Robolectric's connectivity shadow reports a connected Wi-Fi
 * network. Each test goes through download, which clears the recorded events, asks the presenter
 * to check the 'guzhen' package at a given version and blocks until 'ready' or 'failed' is
 * recorded. The saved version is read back from the 'setting' preferences under the 'guzhen' key.
 * Some tests point the app's requests at a raw ServerSocket to send a cut-off body or a chosen
 * JSON reply, and tearDown stops whichever server the field holds.
 */
package com.zendetor.presenter;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.google.gson.JsonParser;
import com.zendetor.TestSupport;
import com.zendetor.bean.LocationPicPosByGis;
import com.zendetor.net.LoadListener;
import com.zendetor.tool.UnzipCallback;
import com.zendetor.tool.ZipUtils;
import com.zendetor.ui.callback.EmptyMarkListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.LocalServer;
import localserver.MapCalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map package: MapDataPresenter downloading and unzipping it from the local server. */
@RunWith(RobolectricTestRunner.class)
public class MapPackageTest {

    /**
     * Replaced with a fresh server at the end of the failed-download test, so tearDown stops a
     * server that was actually started.
     */
    private LocalServer server;
    private Application app;
    private File mapDir;
    /**
     * JUnit makes a new test instance per test, so each test has its own Screen; download also
     * clears its events before every check, so assertions see only the latest check.
     */
    private final Screen screen = new Screen();

    /** Stands for the map screen: records what the presenter reports. */
    private static class Screen extends EmptyMarkListener {
        /**
         * Copy-on-write so the test thread can poll it in waitFor while presenter callbacks add to
         * it.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onDownloadStarted() { events.add("started"); }
        @Override
        public void onDownloadProgress(float percent) { events.add("progress " + percent); }
        @Override
        public void onPackageReady() { events.add("ready"); }
        @Override
        public void onDownloadFailed() { events.add("failed"); }
        /**
         * Records the raw version reply as an event; aNewerVersionReplacesTheOldFolder parses it
         * as JSON.
         */
        @Override
        public void onVersionLoaded(String body) { events.add(body); }
    }

    @Before
    public void setUp() throws IOException {
        // Reset first, then port 0 picks any free port, and the server's address is handed to
        // TestSupport so the app's requests go there.
        TestSupport.reset();
        server = LocalServer.start(0);
        TestSupport.useServer(server.address());
        app = RuntimeEnvironment.getApplication();
        // The package unzips into files/guzhen, and the download sits beside it as
        // files/guzhen.zip, as the assertions below check.
        mapDir = new File(app.getFilesDir(), "guzhen");
        // A connected Wi-Fi network is the default; versionCompare removes it to test the offline
        // path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts a check of package 'guzhen' at the given version, then waits for either outcome.
     */
    private void download(int version) {
        screen.events.clear();
        new MapDataPresenter(screen).checkMapUpdate(app, "map", version, "guzhen");
        TestSupport.waitFor(() -> screen.events.contains("ready") || screen.events.contains("failed"));
    }

    /**
     * Version saved after a successful unzip, or 0 when nothing has been saved yet.
     */
    private int savedVersion() {
        return app.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("guzhen", 0);
    }

    @Test
    public void freshInstallFetchesThePackageOnceWithProgress() {
        // First check on an empty directory: it downloads, reports 100% progress before ready,
        // unpacks day and night tiles, deletes the zip and saves version 1.
        download(1);
        List<String> events = screen.events;
        assertTrue(events.contains("started"));
        int lastProgress = events.lastIndexOf("progress 100.0");
        assertTrue(lastProgress >= 0 && lastProgress < events.indexOf("ready"));
        assertTrue(new File(mapDir, "day/4/0_0.png").isFile());
        assertTrue(new File(mapDir, "night/2/3_1.png").isFile());
        assertFalse(new File(app.getFilesDir(), "guzhen.zip").exists());
        assertEquals(1, savedVersion());

        // The same version again gives only 'ready': no download is started.
        download(1);
        assertEquals("[ready]", screen.events.toString());
    }

    @Test
    public void aNewerVersionReplacesTheOldFolder() throws IOException {
        download(1);
        File old = new File(mapDir, "old.png");
        // A file the new package doesn't contain, to prove the folder is replaced rather than
        // merged.
        Files.write(old.toPath(), new byte[]{1});

        // Raises the server's version for map/guzhen; fetchVersion's reply body then becomes the
        // first event.
        MapCalls.versions.put("map/guzhen", 2);
        screen.events.clear();
        new MapDataPresenter(screen).fetchVersion(new HashMap<String, String>(), null);
        TestSupport.waitFor(() -> !screen.events.isEmpty());
        // Reads data[0].version from the reply, e.g. {"data":[{"version":2}]} gives 2.
        int version = new JsonParser().parse(screen.events.get(0)).getAsJsonObject().getAsJsonArray("data")
                .get(0).getAsJsonObject().get("version").getAsInt();
        assertEquals(2, version);

        download(version);
        assertTrue(screen.events.contains("started"));
        assertTrue(screen.events.contains("ready"));
        assertFalse(old.exists());
        assertTrue(new File(mapDir, "day/2/0_0.png").isFile());
        assertEquals(2, savedVersion());
    }

    @Test
    public void versionCompare() throws IOException {
        // Local state newer than requested: the folder exists and the saved version is 3.
        assertTrue(new File(mapDir, "day").mkdirs());
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("guzhen", 3).commit();

        // Requested 2 is below saved 3, so the result is ready without a download.
        download(2);
        assertEquals("[ready]", screen.events.toString());

        // a newer version without a network keeps the old package
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the active network and every registered one, so the presenter sees no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        // Requested 4 is above saved 3, but offline the result is still 'ready', with the folder
        // and version 3 kept.
        download(4);
        assertEquals("[ready]", screen.events.toString());
        assertTrue(new File(mapDir, "day").isDirectory());
        assertEquals(3, savedVersion());
    }

    @Test
    public void aFailedDownloadReportsFailureAndLeavesNoHalfPackage() throws Exception {
        // the body breaks off after half of its length
        try (ServerSocket broken = new ServerSocket(0)) {
            // Reads the request, promises 8192 bytes, sends 4096 and closes, so progress reaches
            // 4096 / 8192 = 50% before the read fails.
            new Thread(() -> {
                try (Socket socket = broken.accept(); OutputStream out = socket.getOutputStream()) {
                    socket.getInputStream().read(new byte[8192]);
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 8192\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.write(new byte[4096]);
                } catch (IOException ignored) {
                }
            }).start();
            TestSupport.useServer("127.0.0.1:" + broken.getLocalPort());
            download(1);
        }
        // Failure is the last event, and neither the partial zip nor the map folder remains.
        assertTrue(screen.events.contains("progress 50.0"));
        assertEquals("failed", screen.events.get(screen.events.size() - 1));
        assertFalse(new File(app.getFilesDir(), "guzhen.zip").exists());
        assertFalse(mapDir.exists());

        // no server: the request and its one retry fail, then failure is reported
        server.stop();
        // Same address, now with nothing listening.
        TestSupport.useServer(server.address());
        download(1);
        // Only two events, started and failed: no progress, and no extra event from the retry.
        assertEquals(2, screen.events.size());
        assertTrue(screen.events.contains("started") && screen.events.contains("failed"));
        assertFalse(mapDir.exists());
        // A new server so tearDown has a running one to stop.
        server = LocalServer.start(0);
    }

    /** Answers one request with this JSON body, from a socket the app's requests are pointed at. */
    private ServerSocket answerOnce(String json) throws IOException {
        // Port 0 gives a free port; the caller closes the socket with try-with-resources once the
        // reply is handled.
        ServerSocket socket = new ServerSocket(0);
        new Thread(() -> {
            try (Socket client = socket.accept(); OutputStream out = client.getOutputStream()) {
                // Reads up to 8192 bytes of the request before answering; Content-Length is the
                // UTF-8 byte count, not the string length.
                client.getInputStream().read(new byte[8192]);
                byte[] body = json.getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
            } catch (IOException ignored) {
            }
        }).start();
        TestSupport.useServer("127.0.0.1:" + socket.getLocalPort());
        return socket;
    }

    @Test
    public void aWayArrivingAfterTheScreenClosedAndPicGisPointsWithoutDataAreTakenQuietly() throws Exception {
        // Counts onRequestFinish calls, so the test can wait for the path request to end even
        // after clear detached the screen.
        AtomicInteger finished = new AtomicInteger();
        LoadListener requests = new LoadListener() {
            @Override
            public void onRequestStart() { }
            @Override
            public void onRequestFinish() { finished.incrementAndGet(); }
        };
        MapDataPresenter presenter = new MapDataPresenter(screen);
        presenter.fetchShortestPath("1", "3", requests);
        presenter.clear(); // the map screen closes before the way arrives
        // The request still finishes after clear, as the listener's count shows.
        TestSupport.waitFor(() -> finished.get() == 1);

        // a reply without pic–GIS data falls back to the points stored on the device
        List<Integer> read = new CopyOnWriteArrayList<>();
        // Records each message the store sends when it reads positions; any message means the
        // device-side fallback ran.
        LocationPicPosByGis.getInstance().setOnReadPicPosSucHandler(new Handler(msg -> read.add(msg.what)));
        try (ServerSocket socket = answerOnce("{\"errcode\":0,\"data\":null}")) {
            new MapDataPresenter(screen).fetchPicGisPoints(0, requests);
            TestSupport.waitFor(() -> !read.isEmpty());
        } finally {
            // Detaches the handler from the singleton so later tests don't post to it.
            LocationPicPosByGis.getInstance().clear();
        }
    }

    @Test
    public void aFailedUnzipRemovesTheZipAndTheFolder() throws IOException {
        File zip = new File(app.getFilesDir(), "guzhen.zip");
        // Text that isn't a zip, next to an existing map folder.
        Files.write(zip.toPath(), "not a zip".getBytes(StandardCharsets.US_ASCII));
        assertTrue(new File(mapDir, "day").mkdirs());

        // extractAsync runs off the test thread, so the test waits until the zip is gone.
        ZipUtils.extractAsync(zip, app.getFilesDir().getPath(), "", new UnzipCallback(zip, mapDir, screen));
        TestSupport.waitFor(() -> !zip.exists());
        assertFalse(mapDir.exists());
        // The failed unzip deletes the zip and the folder but reports nothing to the screen.
        assertTrue(screen.events.isEmpty());
    }
}
