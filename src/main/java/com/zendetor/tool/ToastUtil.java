/*
 * Shows styled toasts through one app-wide instance that keeps and reuses a single Toast and its
 * TextView. Every public show method ends in showAtPosition. That method rebuilds or resizes the
 * view depending on whether the previous call used multi-line mode, which is recorded in the
 * view's tag, then positions the toast and shows it. show and showMultiLine place it at the
 * bottom, 70 dp up.
 */
package com.zendetor.tool;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetor.MyApplication;
import com.zendetor.R;

/**
 * 通用Toast提示类
 */
public class ToastUtil {
    public enum ToastPosition {
        TOP,           //顶部
        Center,        //居中
        Bottom         //下方
    }
    /**
     * Public and volatile; getInstance sets it once under the class lock.
     */
    public static volatile ToastUtil instance = null;
    private Toast toast = null;
    private TextView toastView = null;

    public static ToastUtil getInstance() {
        if (instance == null) {
            synchronized (ToastUtil.class) {
                if (instance == null) {
                    instance = new ToastUtil();
                }
            }
        }
        return instance;
    }

    private ToastUtil() {
    }

    public void show(String text) {
        showMultiLine(text, false);
    }

    /**
     * Bottom placement, single-line, with the offset given in dp.
     */
    public void showAtOffset(String text, int offset) {
        showAtPosition(text, ToastPosition.Bottom, offset, false);
    }

    /**
     * TOP uses the offset as raw pixels, Center ignores it, and Bottom converts it from dp.
     */
    private void applyGravity(ToastPosition position, int offset) {
        switch (position) {
            case TOP:
                toast.setGravity(Gravity.TOP, 0, offset);
                break;
            case Center:
                toast.setGravity(Gravity.CENTER, 0, 0);
                break;
            case Bottom:
                toast.setGravity(Gravity.BOTTOM, 0, DensityUtil.dpToPx(offset));
                break;
            default:
                break;
        }
    }




    private void createToast() {
        // Built on the application context, so no Activity is needed; each call replaces both the
        // view and the Toast.
        toastView = new TextView(MyApplication.appContext);
        toastView.setGravity(Gravity.CENTER);
        toastView.setBackgroundResource(R.drawable.global_toast_bg);
        toastView.setTextColor(Color.WHITE);
        toastView.setTextSize(14);
        toast = new Toast(MyApplication.appContext);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_LONG);
    }

    public void showAtPosition(String text, ToastPosition position, int offset, boolean isMultiLine) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int paddingLeftRight = DensityUtil.dpToPx(10.0F);
        int paddingTopBottom = DensityUtil.dpToPx(7.0F);
        // On first use, the multi-line layout fixes the view at 281x55 dp.
        if (toastView == null || toast == null) {
            if(isMultiLine){
                createToast();
                toastView.setWidth(DensityUtil.dpToPx(281.0F));
                toastView.setHeight(DensityUtil.dpToPx(55.0F));
            }else{
                createToast();
            }
            toastView.setText(text);
        } else {
            // The tag holds the mode of the previous call, set below, so it is non-null here. In
            // the same mode only the text changes. Switching to multi-line resizes the current
            // view, and switching back rebuilds it, because a fresh view carries no fixed size.
            if ((Boolean)toastView.getTag()== isMultiLine) {
                toastView.setText(text);
            }else{
                if(isMultiLine){
                    toastView.setWidth(DensityUtil.dpToPx(281.0F));
                    toastView.setHeight(DensityUtil.dpToPx(55.0F));
                    toastView.setText(text);
                }else{
                    createToast();
                    toastView.setText(text);
                }
            }
        }
        // Position, padding, gravity and typeface are applied again on every call, including after
        // a rebuild.
        applyGravity(position, offset);
        toastView.setTag(isMultiLine);
        toastView.setPadding(paddingLeftRight, paddingTopBottom,paddingLeftRight,paddingTopBottom);
        toastView.setGravity(Gravity.CENTER);
        CommonUtils.applyTypeface(toastView);
        toast.show();
        if(toastView == null){

        }
    }

    public void showMultiLine(String text, boolean isMultiLine) {
        showAtPosition(text, ToastPosition.Bottom, 70, isMultiLine);
    }

}
