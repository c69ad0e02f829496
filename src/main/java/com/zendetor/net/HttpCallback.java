/*
 * Adapts OkHttp's Callback so that each reply is read on OkHttp's callback thread and then handled
 * on the main looper. A 403 signs the user out by clearing the shared client's cookie jar and the
 * stored user info, then opens the login screen; other non-200 codes are logged and toasted.
 * Transport failures go to onError plus a toast chosen by connectivity and exception type. The
 * optional LoadListener gets onRequestFinish on both paths, pairing with the onRequestStart that
 * HttpClient fires.
 */
package com.zendetor.net;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.zendetor.MyApplication;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.Logger;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.mine.LoginActivity;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

/**
 * Moves every outcome onto the main thread through handler, so onSuccess, onError, the toasts and
 * the listener all run on the main looper. onSuccess is reached only when the response code is 200.
 */
public abstract class HttpCallback implements Callback {

    private LoadListener listener = null;
    Handler handler;

    public HttpCallback(LoadListener listener) {
        handler = new Handler(Looper.getMainLooper());
        this.listener = listener;
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        // string() reads and closes the body and can be consumed only once, so it is taken here,
        // off the main thread, and only the text is posted.
        final String body = response.body().string();
        handler.post(new Runnable() {
            @Override
            public void run() {

                Logger.log("CallBackUTF8  response.toString()=" + response.toString());
                // Only transport failures reach onError; a 403 or any other non-200 code is
                // handled here and never reaches the subclass.
                if (response.code() == 200) {
                    onSuccess(response, body);
                } else if(response.code() == 403) {
                    // 未登录：清除cookie和用户信息后跳转登录页
                    ((ClearableCookieJar) (HttpClient.getInstance().getClient().cookieJar())).clear();
                    CommonUtils.clearUserInfo();
                    ToastUtil.getInstance().show("请先登录");
                    Intent intent = new Intent(MyApplication.appContext, LoginActivity.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.appContext.startActivity(intent);
                } else {
                    Logger.log("错误信息：" +  response.message() + " 错误码："+ response.code());
                    ToastUtil.getInstance().show("服务器异常");
                }
                // onRequestFinish runs after every outcome, including 403 and any other code.
                if (listener != null) {
                    listener.onRequestFinish();
                }
            }
        });
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // On failure onRequestFinish comes before onError, the reverse of the order on the
                // response path.
                if (listener != null) {
                    listener.onRequestFinish();
                }
                onError(call, e);
                // When offline, only the network message shows. When online, a timeout or a
                // connection error gets its own toast, and any other IOException shows no toast
                // but is printed.
                if (!CommonUtils.isNetworkConnected(MyApplication.appContext)) {
                    ToastUtil.getInstance().show(CommonUtils.translateFallback("network_wrong"));
                } else {
                    if (e instanceof SocketTimeoutException) {
                        ToastUtil.getInstance().show("请求超时");
                    }
                    if (e instanceof ConnectException) {
                        ToastUtil.getInstance().show("连接异常");
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the main thread with the body text, only for code 200.
     */
    public abstract void onSuccess(final Response response, String result);

    /**
     * Runs on the main thread only when the request itself failed, after onRequestFinish.
     */
    public abstract void onError(final Call call, final IOException e);
}
