/*
 * Holds one shared OkHttpClient behind a lazily created singleton and offers enqueue helpers for
 * GET, JSON POST, form POST and multipart upload. The client carries a persistent cookie jar, a
 * response cache and an interceptor that can send every request to a host:port stored in
 * preferences. Each helper builds a Request, enqueues it with the caller's callback and then calls
 * the listener's onRequestStart; results arrive later through that callback. The client field is
 * static and set by the constructor, so getInstance must run before getClient or any helper.
 */
package com.zendetor.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.zendetor.MyApplication;
import com.zendetor.tool.Logger;

import java.io.File;
import java.io.IOException;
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
     * Static and replaced by updateTimeouts, so getClient returns whichever client is current; a
     * reference kept from earlier keeps the old timeouts.
     */
    private static OkHttpClient client;
    private static final Charset charset = Charset.forName("UTF-8");
    ClearableCookieJar cookieJar;
    // 私有化构造方法
    private HttpClient() {
        // Cookies are kept in SharedPreferences, so they outlast an app restart. HttpCallback and
        // PersonalCenterPresenter call clear() on this jar when the login ends.
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(MyApplication.appContext));
        cacheFile = new File("OKHTTPCacheFile");
        cache = new Cache(cacheFile, 1024 * 1024 * 10); //10Mb
        // 5 s connect, 30 s write and 30 s read, the same values getInstance restores, so a fresh
        // client passes its range check.
        client = new OkHttpClient().newBuilder().cookieJar(cookieJar).cache(cache)
                .addInterceptor(serverSetting)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * When the preference "server" (host:port) in "setting" is set, every request goes to that
     * host and port instead (the local server); without it requests go where the code says.
     */
    private static final Interceptor serverSetting = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Read on every request, so a change to the preference applies to the next call
            // without rebuilding the client.
            String server = MyApplication.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE)
                    .getString("server", null);
            if (!TextUtils.isEmpty(server)) {
                HttpUrl target = HttpUrl.parse("http://" + server);
                if (target != null) {
                    HttpUrl url = request.url().newBuilder().scheme("http")
                            .host(target.host()).port(target.port()).build();
                    request = request.newBuilder().url(url).build();
                }
            }
            return chain.proceed(request);
        }
    };

    private File cacheFile;
    private Cache  cache;

    private String guessMimeType(String path) {
        // Looked up by file extension; an unknown extension falls back to
        // application/octet-stream, so MediaType.parse in uploadFiles always gets a value.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream"; // */*
        }
        return contentTypeFor;
    }

    // 双重检查加锁
    private volatile static HttpClient instance;

    public static HttpClient getInstance() {
        // volatile on instance makes the fully built object visible to other threads that pass the
        // unlocked outer test.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        // This runs on every call, not only the first. Whenever connectTimeoutMillis() falls outside
        // 1000..5000, the client is rebuilt with 5000 ms, 30 s and 30 s.
        if(client.connectTimeoutMillis() < 1000 || client.connectTimeoutMillis() > 5000){
            instance.updateTimeouts(5000, 30, 30);
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * 拼接Get请求参数
     */
    public String buildUrl(String url, Map<String, String> params) {
        // A null or empty url, or null or empty params, returns url unchanged. Values are
        // percent-encoded but keys are not: {"q":"a b"} on "/s" gives "/s?q=a%20b", with the
        // trailing & cut off by the substring. Pair order follows the map's iteration order.
        if (!TextUtils.isEmpty(url)) {
            if (params != null && params.size() != 0) {
                StringBuilder urlBuilder = new StringBuilder(url + "?");
                for (String key : params.keySet()) {
                    urlBuilder.append(key + "=" + Uri.encode(params.get(key)) + "&");
                }
                url = urlBuilder.substring(0, urlBuilder.length() - 1);
            }
        }
        return url;
    }

    public void updateTimeouts(int connectTimeoutMs, int writeTimeoutSec, int readTimeoutSec) {
        if (client != null) {
            // newBuilder copies the current configuration, including the serverSetting
            // interceptor, so only the timeouts change; the client is replaced, not changed in
            // place.
            client = client.newBuilder().cookieJar(cookieJar).cache(cache)
                    .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeoutSec, TimeUnit.SECONDS)
                    .readTimeout(readTimeoutSec, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * Get请求，没有参数
     */
    public void get(String url, HttpCallback callback, LoadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // onRequestStart fires only after the call has been handed its callback. The same order holds in
        // every request method here.
        client.newCall(request).enqueue(callback);
        if (listener != null) {
            listener.onRequestStart();
        }
    }

    /**
     * Post请求，含参数
     */
    public void postJson(String url, String json, HttpCallback callback, LoadListener listener) {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder().url(url).post(body).build();
        client.newCall(request).enqueue(callback);
        if (listener != null) {
            listener.onRequestStart();
        }
    }

    /**
     * Get请求，含参数
     */
    public void getWithParams(String url, Map<String, String> params, Callback callback, LoadListener listener) {
        // Takes a plain okhttp3.Callback, so a caller may pass one without HttpCallback's
        // main-thread dispatch and status handling.
        Request request = new Request.Builder().url(buildUrl(url, params)).build();
        client.newCall(request).enqueue(callback);
        if (listener != null) {
            listener.onRequestStart();
        }
    }

    /**
     * Post请求，表单参数
     */
    public void sendMap(String url, Map<String, String> params, HttpCallback callback, LoadListener listener) {
        FormBody.Builder builder = new FormBody.Builder(charset);
        if (params != null) {
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(callback);
        if (listener != null) {
            listener.onRequestStart();
        }
    }

    /**
     * 上传文件，含参数
     */
    public void uploadFiles(String url, Map params, ArrayList<String> fileFullNames, HttpCallback callback, LoadListener listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // params must not be null here, unlike sendMap; keys and values are turned into text with
        // String.valueOf, so a null value is sent as "null".
        for (Object key : params.keySet()) {
            builder.addFormDataPart(String.valueOf(key), String.valueOf(params.get(key)));
        }

        MediaType mediaType;

        if (fileFullNames != null) {
            for (int i = 0; i < fileFullNames.size(); i++) {
                String fileFullName = fileFullNames.get(i);
                if (!fileFullName.equals("")) {
                    // The part's file name is the text after the last '/': "/sdcard/pic/a.jpg"
                    // gives "a.jpg", and a name with no '/' is kept whole because lastIndexOf
                    // returns -1.
                    String fileName = fileFullName.substring(fileFullName.lastIndexOf("/") + 1, fileFullName.length());
                    Logger.log("文件路径： " + fileFullName + "  文件名： " + fileName);
                    mediaType = MediaType.parse(guessMimeType(fileName));
                    String filePath = Uri.parse(fileFullName).getPath();
                    // The form field name is the MIME top-level type, such as image for
                    // image/jpeg, so several files of one kind share a field name.
                    builder.addFormDataPart(mediaType.type(), fileName, RequestBody.create(mediaType, new File(filePath)));
                }
            }
        }
        Request request = new Request.Builder().header("Authorization", "Client-ID " + "YOUR_CLIENT_ID")
                .url(url)
                .post(builder.build()).build();
        client.newCall(request).enqueue(callback);
        if (listener != null) {
            listener.onRequestStart();
        }
    }

    public PersistentCookieJar getCookieJar() {
        // The cast holds because the constructor always stores a PersistentCookieJar.
        return (PersistentCookieJar) cookieJar;
    }
}
