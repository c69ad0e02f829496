/*
 * Result handler for one zip package: on success it deletes the zip and tells the listener the
 * package is ready. On error it deletes the zip and the extraction folder and tells the listener
 * nothing. Progress and cancellation are ignored.
 */
package com.zendetor.tool;

import com.zendetor.ui.callback.MarkListener;

import java.io.File;

public class UnzipCallback implements ZipUtils.ExtractCallback {
    private MarkListener listener;
    private File file;
    private File tempFile;

    public UnzipCallback(File file, File tempFile, MarkListener listener) {
        this.listener = listener;
        this.file = file;
        this.tempFile = tempFile;
    }

    @Override
    public void onSuccess() {
        // 如果解压成功，说明该场景解压在文件夹中
        // 删除zip包
        if (file.exists()) {
            file.delete();
        }
        if (listener != null)
            listener.onPackageReady();
    }

    @Override
    public void onProgress(int percentDone) {

    }

    @Override
    public void onError(String message) {
        // 如果解压失败，zip包和缓存文件夹需要删除
        if (file.exists()) {
            file.delete();
        }
        if (tempFile.exists()) {
            FileUtils.delete(tempFile);
        }
    }

    @Override
    public void onCancel() {

    }
}
