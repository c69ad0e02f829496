/*
 * Loads map data for a MarkListener: annotation templates, nearby mark points, mark details,
 * notices, shortest paths, scene labels, version info and pic-GIS points. It also downloads and
 * unpacks the offline map package. Each fetch builds a parameter map, usually tagged with the
 * site. Its HttpCallback hands the reply to a parse method that expects an errcode/data object and
 * sends a non-zero errcode to onErrorCode. On I/O errors, templates and notices fall back to
 * bundled assets, details to a SharedPreferences cache and pic-GIS data to local config.
 * prepareMap or checkMapUpdate must run before a download, because downloadMap and its callback
 * read the filesDir, mapDir and zipPath they set.
 */
package com.zendetor.presenter;

import okhttp3.Call;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;

import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.MyApplication;
import com.zendetor.bean.AnnotationTemplate;
import com.zendetor.bean.LocationPicPosByGis;
import com.zendetor.bean.MarkDetailInfo;
import com.zendetor.bean.MarkPoint;
import com.zendetor.bean.NewNoticeInfo;
import com.zendetor.net.HttpCallback;
import com.zendetor.net.LoadListener;
import com.zendetor.request.MapDataRequester;
import com.zendetor.request.MapDataRequesterImpl;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.FileUtils;
import com.zendetor.tool.Logger;
import com.zendetor.tool.UnzipCallback;
import com.zendetor.tool.ZipUtils;
import com.zendetor.ui.callback.MarkListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

//Map网络数据获取类
public class MapDataPresenter {

    /**
     * Reused by parseMarkPoints, which clears it on each reply. The same instance goes to
     * onMarksLoaded, so a listener that keeps it sees the next parse clear it.
     */
    private List<MarkPoint> markPoints = new ArrayList<>();
    /**
     * Refilled by parseTemplates and returned as the live list by getTemplates.
     */
    private List<AnnotationTemplate>  templates = new ArrayList<>();
    private MarkListener view;
    /**
     * Holds the call only while the response body is being written to disk, so cancelDownload can
     * stop it. It is reset to null once the file is complete.
     */
    private Call downloadCall;
    /**
     * The path portion of the package URL, set by prepareMap or checkMapUpdate. It is appended to
     * both download hosts, including the retry in onFailure.
     */
    private String zipPath;
    /**
     * mapDir is the unpacked package folder, and its existence counts as "package installed".
     * downloadFile is the zip being written.
     */
    private File mapDir, downloadFile;
    /**
     * Static, so every instance shares whichever files directory was set most recently.
     */
    private static File filesDir;
    private Gson gson;
    /**
     * Holds raw mark-detail replies keyed "id_language" and scene-label replies keyed "sceneLabel"
     * plus the version.
     */
    private SharedPreferences cache;
    private SharedPreferences.Editor cacheEditor;
    public boolean enabled = true;

    private MapDataRequester api = new MapDataRequesterImpl();

    public MapDataPresenter(MarkListener view) {
        this.view = view;
        gson = new Gson();
        // MyApplication.appContext must already be set when a presenter is constructed.
        cache = MyApplication.appContext.getSharedPreferences("cacheData", Context.MODE_PRIVATE);
        cacheEditor = cache.edit();
    }

    //获取模板
    public void fetchLabels(final LoadListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("site", "zendetor");
        params.put("version", "2");

        HttpCallback httpCallback = new HttpCallback(listener) {
            @Override
            public void onSuccess(Response response, String result) {
                Logger.debug("getAllMarkInfoonSuccess  utf8 = " + result);
                parseTemplates(result, false);
            }

            @Override
            public void onError(Call call, IOException e) {
                Logger.debug("onReceiveAllMarkInfo   onError");
                // On an I/O error the bundled template list is parsed instead, on a background
                // thread.
                loadAssetData("data/label_json.json");
            }
        };

        api.loadLabels("http://api.scenic-data.example/v1/label/", params, httpCallback, listener);
    }

    //加载本地数据(模板数据或公告数据)
    private void loadAssetData(final String fileName) {
        // The file name picks the parser. The template asset is a bare array parsed as local, and
        // any other name is parsed as notice JSON with errcode and data. Null or empty content
        // reports nothing.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    inputStream = MyApplication.appContext.getAssets().open(fileName);
                    String result = CommonUtils.readStream(inputStream);
                    if ("data/label_json.json".equals(fileName)) {
                        if (result != null && result.length() > 0) {
                            parseTemplates(result, true);
                        }
                    } else {
                        if (result != null && result.length() > 0) {
                            parseNotices(result);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // Each call creates a new single-thread executor, so parsing and the listener callbacks
        // triggered by an asset run on that thread.
        Executors.newSingleThreadExecutor().submit(runnable);
    }

    //解析模板数据
    private void parseTemplates(String result, boolean isLocal) {
        // Returning before clear() leaves the earlier templates intact once the view is gone.
        if (view == null) return;
        templates.clear();
        JsonParser parser = new JsonParser();
        // The bundled asset is a bare JSON array, while a server reply wraps the array in an
        // errcode/data object.
        if(isLocal) {
            JsonArray array = parser.parse(result).getAsJsonArray();
            for (JsonElement element : array) {
                AnnotationTemplate template = gson.fromJson(element, AnnotationTemplate.class);
                templates.add(template);
            }
        }else {
            JsonObject json = parser.parse(result).getAsJsonObject();
            int errcode = json.get("errcode").getAsInt();
            // The list was already cleared, so on this path it stays empty and gets no exit entry.
            if (errcode != 0) {
                view.onErrorCode(String.valueOf(errcode));
                return;
            }

            JsonArray array = json.getAsJsonArray("data");
            for (JsonElement element : array) {
                AnnotationTemplate template = gson.fromJson(element, AnnotationTemplate.class);
                templates.add(template);
            }
        }

        // Both paths put the exit entry at index 0. A server list of 3 templates becomes 4, with
        // Exit first.
        insertExitTemplate(templates);
        view.onTemplatesLoaded(templates);
    }

    //插入固定模板
    private void insertExitTemplate(List<AnnotationTemplate> templates) {
        // A fixed entry with key "special", built locally and never taken from the server.
        AnnotationTemplate template1 = new AnnotationTemplate();
        template1.name = "出口";
        template1.name_en = "Exit";
        template1.key = "special";
        templates.add(0, template1);
    }

    //获取附近景点
    public void fetchNearestMarkPoint(double gis_x, double gis_y, final LoadListener listener) {

        // Coordinates are sent as Java decimal strings, for example 120.5 becomes "120.5".
        Map<String, String> params = new HashMap<>();
        params.put("gis_x", String.valueOf(gis_x));
        params.put("gis_y", String.valueOf(gis_y));
        params.put("site", "zendetor");
        params.put("version", "2");

        HttpCallback httpCallback = new HttpCallback(listener) {
            @Override
            public void onSuccess(Response response, String result) {
                parseNearestMarkPoint(result);
            }

            // An I/O error here produces no view callback.
            @Override
            public void onError(Call call, IOException e) {

            }
        };

        api.post("http://api.scenic-data.example/v1/markpoint/nearest/", params, httpCallback, listener);
    }

    //解析景点数据
    private void parseMarkPoint(String result) {
        // Shares its parsing with parseNearestMarkPoint but reports through onMarkAdded. It is
        // reached only from fetchNearestMarkPointLogged.
        if (view == null) return;
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(result).getAsJsonObject();
        int errcode = json.get("errcode").getAsInt();
        if (errcode != 0) {
            view.onErrorCode(String.valueOf(errcode));
            return;
        }

        JsonObject object = json.getAsJsonObject("data");
        MarkPoint point = gson.fromJson(object, MarkPoint.class);
        view.onMarkAdded(point);
    }

    //获取详情数据
    public void fetchAnnotationData(final int id, final int language, final LoadListener listener) {
        // The key joins id and language, so id 42 with language 1 gives "42_1". The same key
        // stores the reply and reads it back on failure.
        final String key = String.valueOf(id) + "_" + String.valueOf(language);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("language", String.valueOf(language));
        params.put("site", "zendetor");

        HttpCallback httpCallback = new HttpCallback(listener) {
            @Override
            public void onSuccess(Response response, String result) {
                // Every reply that reaches onSuccess is cached raw before parsing, including
                // replies with a non-zero errcode.
                cacheEditor.putString(key, result).apply();
                parseMarkDetail(result);
            }

            @Override
            public void onError(Call call, IOException e) {
                // On an I/O error the last cached reply for this id and language is replayed. If
                // none was ever stored, nothing is reported.
                String value = cache.getString(key, "");
                if(value.length() > 0)
                    parseMarkDetail(value);
            }
        };

        api.loadAnnotationData("http://api.scenic-data.example/v1/annotation_data/", params, httpCallback, listener);
    }

    //解析详情数据
    private void parseMarkDetail(String result) {
        if (view == null) return;
        // The data member is one object mapped to MarkDetailInfo, unlike the array replies.
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(result).getAsJsonObject();
        int errcode = json.get("errcode").getAsInt();
        if (errcode != 0) {
            view.onErrorCode(String.valueOf(errcode));
            return;
        }

        JsonObject object = json.getAsJsonObject("data");
        MarkDetailInfo info = gson.fromJson(object, MarkDetailInfo.class);
        view.onMarkDetailLoaded(info);
    }

    //获取公告信息
    public void fetchNotices(final int language, final LoadListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("language", String.valueOf(language));
        params.put("site", "zendetor");

        HttpCallback httpCallback = new HttpCallback(listener) {
            @Override
            public void onSuccess(Response response, String result) {
                parseNotices(result);
            }

            @Override
            public void onError(Call call, IOException e) {
                // Language 0 selects the Chinese notice asset and any other value the English one.
                if(language == 0)
                    loadAssetData("data/notice_cn.json");
                else
                    loadAssetData("data/notice_en.json");
            }
        };

        api.loadNotices("http://api.scenic-data.example/v1/notice/", params, httpCallback, listener);
    }

    //解析公告数据
    private void parseNotices(String result) {
        if(view == null) return;
        // The text starts with a newline, and each notice adds "id:notice\n". Two notices give
        // "\n1:A\n2:B\n", and an empty array gives "\n".
        String notices = "\n";
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(result).getAsJsonObject();
        int errcode = json.get("errcode").getAsInt();
        if (errcode != 0) {
            view.onErrorCode(String.valueOf(errcode));
            return;
        }

        JsonArray array = json.getAsJsonArray("data");
        for(int i=0; i<array.size(); i++) {
            JsonElement element = array.get(i);
            NewNoticeInfo info = gson.fromJson(element, NewNoticeInfo.class);
            notices += info.id + ":" + info.notice + "\n";
        }
        view.onNoticesLoaded(notices);
    }


    //获取移动路线图
    public void fetchShortestPath(String source_id, String destination_id, final LoadListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("site", "zendetor");
        params.put("source_id", source_id);
        params.put("destination_id", destination_id);
        params.put("version", "2");

        HttpCallback httpCallback = new HttpCallback(listener) {
            @Override
            public void onSuccess(Response response, String result) {
                // The path comes back as an ordered array of mark points, which replaces
                // markPoints.
                parseMarkPoints(result);
            }

            @Override
            public void onError(Call call, IOException e) {

            }
        };

        api.sendMapWithListener("http://api.scenic-data.example/v1/shortestpath/", params, httpCallback, listener);
    }

    //获取场景标签数据并缓存
    public void fetchSceneLabel(final Map<String, String> params) {
        // The site entry is added to the caller's own map, which is also read in the callback.
        params.put("site", "zendetor");

        HttpCallback httpCallback = new HttpCallback(null) {
            @Override
            public void onSuccess(Response response, String result) {
                // Only 200 replies are cached, under "sceneLabel" plus the version from params, so
                // version "3" gives "sceneLabel3". onSceneLabelFetched fires after any success or
                // I/O error, so the listener goes on in every case and reads whatever is cached.
                if(response.code() == 200)
                    cacheEditor.putString("sceneLabel" + params.get("version"), result).apply();
                if(view != null)
                    view.onSceneLabelFetched();
            }

            @Override
            public void onError(Call call, IOException e) {
                if(view != null)
                    view.onSceneLabelFetched();
            }
        };

        api.sendMap("http://api.scenic-data.example/v1/scene_label/", params, httpCallback);
    }

    //检测数据包改变
    public void fetchVersion(Map<String, String> params, final LoadListener listener) {
        // The caller's parameters are sent unchanged, with no site entry added. A 200 body reaches
        // onVersionLoaded raw and unparsed.
        HttpCallback httpCallback = new HttpCallback(listener) {
            @Override
            public void onSuccess(Response response, String result) {
                if(response.code() == 200) {
                    if (view != null)
                        view.onVersionLoaded(result);
                }
            }

            @Override
            public void onError(Call call, IOException e) {

            }
        };

        api.loadVersion("http://api.scenic-data.example/v1/version/", params, httpCallback, listener);
    }

    //获取最近景点并记录坐标
    public void fetchNearestMarkPointLogged(double gis_x, double gis_y, final LoadListener loadListener) {
        // Sends the same request as fetchNearestMarkPoint, but logs the coordinates and routes the
        // reply to parseMarkPoint and onMarkAdded.
        Map<String, String> params = new HashMap<>();
        params.put("gis_x", String.valueOf(gis_x));
        params.put("gis_y", String.valueOf(gis_y));
        params.put("site", "zendetor");
        params.put("version", "2");
        Logger.debug("getNearestMarkPoint gis_x = " + gis_x + " gis_y = " + gis_y);

        HttpCallback httpCallback = new HttpCallback(loadListener) {
            @Override
            public void onSuccess(Response response, String result) {
                parseMarkPoint(result);
            }

            @Override
            public void onError(Call call, IOException e) {
            }
        };

        api.post("http://api.scenic-data.example/v1/markpoint/nearest/", params, httpCallback, loadListener);
    }

    //解析最近景点数据
    private void parseNearestMarkPoint(String result) {
        if (view == null) return;
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(result).getAsJsonObject();
        int errcode = json.get("errcode").getAsInt();
        if (errcode != 0) {
            view.onErrorCode(String.valueOf(errcode));
            return;
        }

        // The data member is a single point object, reported through onNearestMarkLoaded.
        JsonObject object = json.getAsJsonObject("data");
        MarkPoint point = gson.fromJson(object, MarkPoint.class);
        view.onNearestMarkLoaded(point);
    }

    private void parseMarkPoints(String result) {
        // Returning before clear() leaves the previous points intact once the view is gone.
        if (view == null) return;
        markPoints.clear();
        JsonParser paser = new JsonParser();
        JsonObject object = paser.parse(result).getAsJsonObject();

        int errcode = object.get("errcode").getAsInt();
        if(errcode != 0) {
            view.onErrorCode(String.valueOf(errcode));
            return;
        }

        JsonArray markPointArray = object.getAsJsonArray("data");
        for(JsonElement element: markPointArray) {
            MarkPoint point = gson.fromJson(element, MarkPoint.class);
            markPoints.add(point);
        }

        view.onMarksLoaded(markPoints);
    }

    public void prepareMap(Context appContext, String mapName) {
        // Sets the shared state the download reads. Passing version -1 means no version is stored
        // after the download.
        filesDir = appContext.getFilesDir();
        mapDir = new File(filesDir.getPath() + "/" + mapName);
        zipPath = "/" + mapName + ".zip";
        // A download starts only when the folder is missing, and an existing folder triggers no
        // view callback.
        if (!mapDir.exists()) {
            downloadWithNetworkCheck(appContext, -1, mapName);
        }
    }

    public void checkMapUpdate(Context applicationContext, String folder, int version, String mapName) {
        // The zip path includes the folder, so folder "maps" with mapName "park" gives
        // "/maps/park.zip".
        filesDir = applicationContext.getFilesDir();
        mapDir = new File(filesDir.getPath() + "/" + mapName);
        zipPath = "/" + folder + "/" + mapName + ".zip";
        if (!mapDir.exists()) {
            // onDownloadStarted follows this call even when the user is asked about cellular data
            // or there is no connection and nothing is requested.
            downloadWithNetworkCheck(applicationContext, version, mapName);
            if(view != null)
                view.onDownloadStarted();
            return;
        }

        // The stored version defaults to 0. With stored 2 and version 3 while online, the old
        // folder is deleted and downloaded again. Offline, the old package is reported ready.
        int lastVersion = MyApplication.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt(mapName, 0);
        if(lastVersion < version) {
            if (CommonUtils.isNetworkConnected(applicationContext)) {
                FileUtils.delete(mapDir);
                downloadWithNetworkCheck(applicationContext, version, mapName);
                if(view != null)
                    view.onDownloadStarted();
            } else {
                if(view != null)
                    view.onPackageReady();
            }
        }else {
            if(view != null)
                view.onPackageReady();
        }
    }

    private void downloadWithNetworkCheck(Context context, final int version, final String mapName) {
        // Wi-Fi downloads right away, and another connection asks for confirmation first. With no
        // connection nothing happens and the view gets no callback.
        if (CommonUtils.isWifiConnected(context)) {
            downloadMap(mapName, version);
        } else if (CommonUtils.isNetworkConnected(context)) {
            // Uses the Holo light dialog theme below Lollipop and the Material light alert theme
            // from Lollipop on.
            int theme_dialog = AlertDialog.THEME_HOLO_LIGHT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                theme_dialog = android.R.style.Theme_Material_Light_Dialog_Alert;
            }
            final AlertDialog dialog = new AlertDialog.Builder(context, theme_dialog)
                    .setTitle(CommonUtils.translate("tips_title"))
                    .setMessage(CommonUtils.translate("cellular_data_tips"))
                    .setPositiveButton(
                            CommonUtils.translate("download_continue"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadMap(mapName, version);
                                }
                            }
                    )
                    .setNegativeButton(
                            CommonUtils.translate("download_cancel"),
                            null
                    )
                    .create();
            // Touching outside does not dismiss the dialog, so the user has to pick a button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    //先从内网地址下载地图包, 请求失败时改用外网地址重试
    private void downloadMap(final String mapName, final int version) {
        // Overrides onResponse to stream the body to a file instead of reading it as a string, so
        // onSuccess has nothing to do. The first request goes to the internal host with a timeout
        // of 200.
        HttpCallback callback = new HttpCallback(null) {
            @Override
            public void onSuccess(Response response, String result) {

            }

            @Override
            public void onResponse(final Call call, Response response) {
                // Stored as soon as headers arrive so cancelDownload can interrupt the copy loop.
                downloadCall = call;
                if (response.code() == 200) {
                    // The local file is named after the last path segment of the final request
                    // URL, so a URL ending in "/maps/park.zip" saves as "park.zip" in filesDir.
                    String fileName = fileNameFromUrl(response.request().url().toString());
                    downloadFile = new File(filesDir.getPath() + "/" + fileName);
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        byte[] buf = new byte[2048];
                        int len = 0;
                        is = response.body().byteStream();
                        // OkHttp returns -1 when the length is unknown, and then the computed
                        // percentage is negative.
                        long total = response.body().contentLength();
                        fos = new FileOutputStream(downloadFile);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Progress is a percentage, so 1024 of 4096 bytes gives 25.0.
                            float scale = sum * 1.0f / total * 100;
                            if(view != null)
                                view.onDownloadProgress(scale);
                        }
                        fos.flush();

                        // Version -1 from prepareMap skips this. Otherwise the version is stored
                        // under mapName before extraction starts, and checkMapUpdate compares
                        // against it next time.
                        if (version != -1) {
                            MyApplication.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE)
                                    .edit()
                                    .putInt(mapName, version)
                                    .apply();
                        }
                        downloadCall = null;
                        // Extraction runs asynchronously, and UnzipCallback receives the zip, the
                        // target folder and the view.
                        ZipUtils.extractAsync(downloadFile, filesDir.getPath(), "", new UnzipCallback(downloadFile, mapDir, view));
                    } catch (Exception e) {
                        // Any failure, including a read broken off by cancelDownload, removes the
                        // partial zip and reports onDownloadFailed.
                        FileUtils.delete(downloadFile);
                        if(view != null)
                            view.onDownloadFailed();
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                } else {
                    // A non-200 reply fails at once, without trying the other host.
                    if(view != null)
                        view.onDownloadFailed();
                }
            }

            @Override
            public void onError(Call call, IOException e) {

            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call to the internal host is retried on the public host with the same
                // zipPath and a timeout of 15000. Passing this callback means a second failure, on
                // a different host, ends in onDownloadFailed.
                call.cancel();
                if (call.request().url().host().equals("10.99.24.1"))
                    api.download("http://api.scenic-data.example" + zipPath, 15000, this, null);
                else if (view != null)
                    view.onDownloadFailed();
            }
        };

        api.download("http://10.99.24.1:8080" + zipPath, 200, callback, null);
    }

    @NonNull
    private String fileNameFromUrl(String url) {
        // Takes everything after the last slash. With no slash, lastIndexOf gives -1 and the whole
        // string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    //读取picgis坐标源
    public void fetchPicGisPoints(int version, final LoadListener loadListener) {
        Map<String, String> params = new HashMap<>();
        params.put("site", "zendetor");
        // The server compares data_version with the version passed in to decide what pic_gis data
        // to return.
        params.put("data_version", String.valueOf(version));

        HttpCallback httpCallback = new HttpCallback(loadListener) {
            @Override
            public void onSuccess(Response response, String result) {
                parsePicGisData(result);
            }

            @Override
            public void onError(Call call, IOException e) {
                // On an I/O error the points come from the local configuration instead.
                LocationPicPosByGis.getInstance().readConfigData();
            }
        };

        api.loadPicGisPoints("http://api.scenic-data.example/v1/pic_gis_point/", params, httpCallback, loadListener);
    }

    //解析picGis坐标, 数据无效时读取本地配置
    public void parsePicGisData(String result) {
        if(view == null) return;
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(result).getAsJsonObject();

        int errcode = json.get("errcode").getAsInt();
        if(errcode != 0) {
            view.onErrorCode(String.valueOf(errcode));
            LocationPicPosByGis.getInstance().readConfigData();
            return;
        }

        // data must be an object with data_version. Otherwise the local configuration is loaded
        // and onPicGisLoaded is not called.
        JsonObject object = json.get("data") instanceof JsonObject ? json.getAsJsonObject("data") : null;
        if(object == null || !object.has("data_version")) {
            LocationPicPosByGis.getInstance().readConfigData();
            return;
        }

        int dataVersion = object.get("data_version").getAsInt();
        JsonArray ar = object.getAsJsonArray("pic_gis");

        // A non-empty pic_gis array fills the map, is written to file and marked complete. An
        // empty one loads the local configuration, yet onPicGisLoaded still reports the server's
        // version.
        int start = 0;
        int end = ar.size();
        if(end > start) {
            LocationPicPosByGis.setPicGisMap(gson, end, ar);
            LocationPicPosByGis.writeToFile(ar.toString());
            LocationPicPosByGis.readComplete(1);
        }else {
            LocationPicPosByGis.getInstance().readConfigData();
        }
        view.onPicGisLoaded(dataVersion);
    }

    //取消下载
    public boolean cancelDownload() {
        // Works only while the body is being copied, when downloadCall is set. It deletes the
        // partial zip and returns the call's cancelled state, which is true after cancel().
        if(downloadCall != null) {
            downloadCall.cancel();
            FileUtils.delete(downloadFile);
            return downloadCall.isCanceled();
        }
        return false;
    }

    /**
     * Returns the live list, which parseTemplates refills and which is null after clear().
     */
    public List<AnnotationTemplate> getTemplates() {
        return templates;
    }

    public void clear() {
        // The lists are emptied before being dropped, so a listener still holding them sees them
        // empty. Replies arriving later find a null view and return before touching the null
        // lists.
        markPoints.clear();
        templates.clear();
        markPoints = null;
        templates = null;
        view = null;
    }
}
