/*
 * A popup anchored to the bottom of the screen, with one action row and one cancel row. show
 * decides whether the action row deletes or reports the given post. A click on either row
 * dismisses the popup, and only the action row then calls the listener with the stored info.
 */
package com.zendetor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.ui.callback.CommunityActionListener;

/**
 * 动态的操作菜单，从底部弹出：自己的动态可删除（onDelete），别人的动态可举报（onReport）
 */
public class CommentPopupMenu extends PopupWindow implements View.OnClickListener {
    private View anchor;
    private CommunityActionListener listener;
    private CommubityInfo info;
    private int menuType;
    private TextView actionText;

    public CommentPopupMenu(Context context, View anchor, CommunityActionListener listener, CommubityInfo info) {
        // Width matches the parent, height wraps the content, and focusable is true, so the popup
        // takes key input such as back.
        super(LayoutInflater.from(context).inflate(R.layout.layout_comment_popup_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.anchor = anchor;
        this.listener = listener;
        this.info = info;
        actionText = (TextView) getContentView().findViewById(R.id.tv_menu_action);
        actionText.setOnClickListener(this);
        getContentView().findViewById(R.id.tv_menu_cancel).setOnClickListener(this);
        // An outside-touchable popup with a transparent background is closed by a tap outside it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * @param menuType 0 自己的动态：删除；1 别人的动态：举报
     */
    public void show(int menuType, CommubityInfo info) {
        this.menuType = menuType;
        // This replaces the info from the constructor, so onClick acts on the post passed to the
        // latest show.
        this.info = info;
        actionText.setText(menuType == 0 ? "删除" : "举报");
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed first, so the cancel row only closes it.
        dismiss();
        if (v.getId() == R.id.tv_menu_action) {
            if (menuType == 0) {
                listener.onDelete(info);
            } else {
                listener.onReport(info);
            }
        }
    }
}
