package com.zendetor.net;

import android.net.Uri;
import android.text.TextUtils;

import c.c_2;
import c.f;
import c.t;
import c.u;
import c.v;
import c.y;
import c.z;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.zendetor.MyApplication;
import com.zendetor.tool.Logger;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 封装的Okhttp请求客户端
 */
public class HttpClient {

    /**
     * Shared by every caller. updateTimeouts replaces it with a rebuilt copy, so a reference taken
     * from getClient() may go stale.
     */
    private static v client;
    private static final Charset charset = Charset.forName("UTF-8");
    ClearableCookieJar cookieJar;
    // 私有化构造方法
    private HttpClient() {
        // Cookies are kept in SharedPreferences, so they outlast an app restart. HttpCallback and
        // PersonalCenterPresenter call a() on this jar when the login ends.
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(MyApplication.appContext));
        cacheFile = new File("OKHTTPCacheFile");
        // 1024 * 1024 * 10 = 10,485,760 bytes.
        cache = new c_2(cacheFile, 1024 * 1024 * 10); //10Mb
        client = new v().x().a(cookieJar).a(cache)
                .a(5, TimeUnit.SECONDS)
                .c(30, TimeUnit.SECONDS)
                .b(30, TimeUnit.SECONDS)
                .a();
    }

    private File cacheFile;
    private c_2  cache;

    private String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            // Fallback when the file name map has no entry for the name's extension.
            contentTypeFor = "application/octet-stream"; // */*
        }
        return contentTypeFor;
    }

    // 双重检查加锁
    private volatile static HttpClient instance;

    /**
     * Double-checked locking. instance is volatile, so a second thread never sees a partly built
     * object.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        // This runs on every call, not only the first. Whenever client.a() falls outside
        // 1000..5000, the client is rebuilt with 5000 ms, 30 s and 30 s.
        if(client.a() < 1000 || client.a() > 5000){
            instance.updateTimeouts(5000, 30, 30);
        }
        return instance;
    }

    public v getClient() {
        return client;
    }

    /**
     * 拼接Get请求参数
     */
    public String buildUrl(String url, Map<String, String> params) {
        if (!TextUtils.isEmpty(url)) {
            if (params != null && params.size() != 0) {
                StringBuilder urlBuilder = new StringBuilder(url + "?");
                for (String key : params.keySet()) {
                    urlBuilder.append(key + "=" + params.get(key) + "&");
                }
                url = urlBuilder.substring(0, urlBuilder.length() - 1);
            }
        }
        return url;
    }

    public void updateTimeouts(int writeTimeoutMs, int readTimeoutSec, int connectTimeoutSec) {
        if (client != null) {
            // The rebuilt client keeps the same cookie jar and cache, so cookies and cached
            // responses carry over.
            client = client.x().a(cookieJar).a(cache)
                    .a(writeTimeoutMs, TimeUnit.MILLISECONDS)
                    .c(readTimeoutSec, TimeUnit.SECONDS)
                    .b(connectTimeoutSec, TimeUnit.SECONDS)
                    .a();
        }
    }

    /**
     * Get请求，没有参数
     */
    public void get(String url, HttpCallback callback, LoadListener listener) {
        y request = new y.a_2().a(url).a();
        // onStart fires only after the call has been handed its callback. The same order holds in
        // every request method here.
        client.a(request).a(callback);
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Post请求，含参数
     */
    public void postJson(String url, String json, HttpCallback callback, LoadListener listener) {
        t mediaType = t.a("application/json; charset=utf-8");
        z body = z.a(mediaType, json);
        y request = new y.a_2().a(url).a(body).a();
        client.a(request).a(callback);
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Get请求，含参数
     */
    public void getWithParams(String url, Map<String, String> params, f callback, LoadListener listener) {
        String urlBuilder = buildUrl(url, params);
        y request = new y.a_2().a(urlBuilder).a();
        client.a(request).a(callback);
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * 上传文件，含参数
     */
    public void uploadFiles(String url, Map params, ArrayList<String> fileFullNames, HttpCallback callback, LoadListener listener) {
        // params must not be null. Each key and value goes through String.valueOf, so a null value
        // is sent as "null".
        u.a_2 builder = new u.a_2();
        builder.a(u.e);
        for (Object key : params.keySet()) {
            builder.a(String.valueOf(key), String.valueOf(params.get(key)));
        }

        t mediaType;

        if (fileFullNames != null) {
            for (int i = 0; i < fileFullNames.size(); i++) {
                String fileFullName = fileFullNames.get(i);
                // Empty entries are skipped. The part's file name is the text after the last "/":
                // "/sdcard/dcim/pic.jpg" gives "pic.jpg". A name with no "/" is used whole.
                if (!fileFullName.equals("")) {
                    String fileName = fileFullName.substring(fileFullName.lastIndexOf("/") + 1, fileFullName.length());
                    Logger.log("文件路径： " + fileFullName + "  文件名： " + fileName);
                    mediaType = t.a(guessMimeType(fileName));
                    String filePath = Uri.parse(fileFullName).getPath();
                    builder.a(mediaType.a(), fileName, z.a(mediaType, new File(filePath)));
                }
            }
        }
        y request = new y.a_2().a("Authorization", "Client-ID " + "YOUR_CLIENT_ID")
                .a(url)
                .a(builder.a()).a();
        client.a(request).a(callback);
        if (listener != null) {
            listener.onStart();
        }
    }

    public PersistentCookieJar getCookieJar() {
        // The cast holds because the constructor only ever assigns a PersistentCookieJar.
        return (PersistentCookieJar) cookieJar;
    }
}
