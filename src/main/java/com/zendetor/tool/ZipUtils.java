/*
 * Extracts a zip archive off the UI thread with an AsyncTask. The background step starts a zip4j
 * extraction on its own thread, polls the monitor until its state leaves 1, and returns the
 * monitor. The UI-thread steps forward progress changes and map the result to one ExtractCallback
 * method. A null monitor, from a ZipException or a missing password, becomes onError with an empty
 * message.
 */
package com.zendetor.tool;

import android.os.AsyncTask;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

import java.io.File;

/**
 * 解压场景包到指定目录下
 */
public class ZipUtils {

    /**
     * 回调解压结果函数
     */
    public interface ExtractCallback {

        /**
         * 当解压成功时回调
         */
        void onSuccess();

        /**
         * 当对压缩文件解压时回调
         *
         * @param percentDone 解压完成百分比(0-100)
         */
        void onProgress(int percentDone);

        /**
         * 回调错误
         *
         * @param message 详细错误描述
         */
        void onError(String message);

        /**
         * 回调取消解压
         */
        void onCancel();
    }

    /**
     * 异步解压指定文件
     *
     * @param file        需要解压的文件路径
     * @param destination 解压后文件输出路径
     * @param zipCode     解压密码
     * @param callback    参考 {@link ExtractCallback}
     */
    public static void extractAsync(final File file, final String destination, final String zipCode, final ExtractCallback callback) {
        // A local class so it can read file, destination, zipCode and callback directly; the
        // string passed to execute is never read.
        final class ExtractTask extends AsyncTask<String, Integer, ProgressMonitor> {

            /**
             * 在UI线程调用的函数
             */
            void onResult(ProgressMonitor result) {
                super.onPostExecute(result);
                if (callback != null) {
                    if (result == null) {
                        callback.onError("");
                        return;
                    }
                    // Any result code other than 0, 2 or 3 falls to default, so no callback method
                    // runs.
                    switch (result.getResult()) {
                        case 0:// 成功
                            callback.onSuccess();
                            break;
                        case 2:// 错误
                            if (result.getException() != null) {
                                callback.onError(result.getException().getMessage());
                            } else {
                                callback.onError("An error occurred without any exception");
                            }
                            break;
                        case 3:// 取消
                            callback.onCancel();
                            break;
                        default:
                            break;
                    }
                }
            }

            public ProgressMonitor extract(String... params) {
                ProgressMonitor result = null;
                try {
                    final ZipFile zipFile = new ZipFile(file);
                    // With run-in-thread set, extractAll returns at once while the unzip continues
                    // on another thread, which is why the loops below wait on the monitor's state.
                    zipFile.setRunInThread(true);
                    // 如果压缩文件需要密码，设置解压密码
                    if (zipFile.isEncrypted()) {
                        // An encrypted archive with no password returns null before extracting
                        // anything, which onResult reports as onError with an empty message.
                        if (zipCode == null || zipCode.equals("")) {
                            return null;
                        }
                        zipFile.setPassword(zipCode);
                    }
                    zipFile.extractAll(destination);
                    result = zipFile.getProgressMonitor();
                    int progress = -1;
                    if (callback != null) {
                        // This loop polls until the value leaves 1, yielding each time: the monitor's
                        // fields are not volatile, so a compiled loop without a call would never see
                        // the unzip thread's change. Progress is published only when it changes, so
                        // repeated polls do not flood the UI thread.
                        while (result.getState() == 1) {
                            int percentDone = result.getPercentDone();
                            // Repeated readings are skipped: polls reading 0, 0, 5, 5, 12 publish
                            // only 0, 5 and 12.
                            if (progress != percentDone) {
                                progress = percentDone;
                                publishProgress(result.getPercentDone());
                            }
                            Thread.yield();
                        }
                    } else {
                        // 对于零个回调不要返回进度
                        while (result.getState() == 1) {
                            Thread.yield();
                        }
                    }
                } catch (ZipException e) {
                    e.printStackTrace();
                    result = null;
                }
                return result;
            }

            /**
             * 解压进度更新时回调
             */
            @Override
            protected void onProgressUpdate(Integer... progress) {
                // Relays to the callback on the UI thread; callback is non-null here, because
                // progress is published only in the branch that checked it.
                this.onProgress(progress[0]);
                super.onProgressUpdate(progress);
            }

            /**
             * 执行解压
             */
            @Override
            protected ProgressMonitor doInBackground(String... params) {
                return this.extract(params);
            }

            /**
             * 当任务完成并且没有被取消时回调
             */
            @Override
            protected void onPostExecute(ProgressMonitor result) {
                this.onResult(result);
            }

            /**
             * 进度回调函数
             */
            protected void onProgress(Integer... progress) {
                callback.onProgress(progress[0]);
            }
        }

        //执行异步任务（解压缩）
        new ExtractTask().execute("");
    }
}
