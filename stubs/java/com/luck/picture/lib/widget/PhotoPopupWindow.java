/*
 * Stand-in for the PictureSelector 2.x library's camera menu (com.luck.picture.lib.widget): a
 * popup with two items, 0 take a photo and 1 record a video.
 */
package com.luck.picture.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PhotoPopupWindow extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener listener;

    public PhotoPopupWindow(Context context) {
        super(context);
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundColor(Color.WHITE);
        String[] labels = {"拍照", "录像"};
        for (int i = 0; i < labels.length; i++) {
            final int position = i;
            TextView item = new TextView(context);
            item.setText(labels[i]);
            item.setTextColor(Color.parseColor("#1f1f1f"));
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 36, 0, 36);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            items.addView(item);
        }
        setContentView(items);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
