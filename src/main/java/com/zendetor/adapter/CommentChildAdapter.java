/*
 * Shows the replies under one parent comment as rows of a refreshable RecyclerView, through the
 * hooks BaseRecyclerAdapter calls to count, create and bind rows. The caller must supply the
 * parent with setParentComment and the list with setChildComments before binding, because each
 * bind compares the reply's target with the parent's owner. Taps on a row or on its like area go
 * to ChildCommentClickListener, and the tapped DetailComment is stored as that view's tag.
 * addComment and refreshChildren change the shared list through the base class's insert and clear.
 */
package com.zendetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.bean.CommentDetailInfo;
import com.zendetor.bean.CommentDetailInfo.DetailComment;
import com.zendetor.tool.TimeFormatter;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.view.GuzhenHeader;
import com.zendetor.view.refreshview.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommentChildAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

    /**
     * setChildComments replaces this reference, so the adapter and the caller then share and
     * mutate the same list.
     */
    private List<DetailComment> childComments = new ArrayList<>();
    /**
     * Cast to Activity for avatar loading, so the adapter must be built with an Activity.
     */
    private Context context;
    private ChildCommentClickListener clickListener;
    private CommentDetailInfo parentComment;

    public CommentChildAdapter(Context context, ChildCommentClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getDataCount() {
        return childComments.size();
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView) {
        return createHolderFromView(itemView);
    }

    public ChildCommentViewHolder createHolderFromView(View itemView) {
        return new ChildCommentViewHolder(itemView, false);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType, boolean isItem) {
        return inflateChildHolder(parent, viewType, isItem);
    }

    /**
     * Every inflated row comes from the child-comment layout and keeps the caller's isItem flag
     * for view lookup.
     */
    public ChildCommentViewHolder inflateChildHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_child_commmt_item, parent, false);
        return new ChildCommentViewHolder(view, viewType, isItem);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        bindChildComment((ChildCommentViewHolder) holder, position, isItem);
    }

    /**
     * Uses the avatar URL when it is non-empty, otherwise the default drawable. The VIP badge
     * shows for group_id above 0. The time is shown relative to the server-supplied time_now. The
     * like icon follows favored.
     */
    public void bindChildComment(ChildCommentViewHolder holder, int position, boolean isItem) {
        DetailComment comment = childComments.get(position);

        if ((comment.owner.avator != null) && (comment.owner.avator.length() > 0)) {
            ImageLoader.loadAvatar((Activity) context, comment.owner.avator, holder.headerView.getHeader());
        } else {
            ImageLoader.loadAvatar((Activity) context, R.drawable.defaut_avator, holder.headerView.getHeader());
        }

        holder.headerView.setUserId(comment.owner.id);

        if (comment.owner.group_id > 0) {
            holder.headerView.getHeaderFlag().setVisibility(View.VISIBLE);
            holder.headerView.getHeaderFlag().setBackgroundResource(R.drawable.icon_vip_middle);
        }
        else {
            holder.headerView.getHeaderFlag().setVisibility(View.GONE);
        }

        holder.nameView.setText(comment.owner.name);

        holder.timeView.setText(TimeFormatter.formatRelativeTime(comment.time_now,comment.time));
        if (comment.favored) {
            holder.likeIcon.setBackgroundResource(R.drawable.small_icon_zan);
        } else {
            holder.likeIcon.setBackgroundResource(R.drawable.small_icon_un_zan);
        }
        // The comment is stored as the tag so the click listener can tell which reply was tapped
        // without a position lookup.
        holder.likeContainer.setOnClickListener(this);
        holder.likeContainer.setTag(comment);
        // Replies to someone other than the parent's owner show the replied user's name
        if (comment.user.id != parentComment.owner_id) {
            StringBuffer sb = new StringBuffer();
            sb.append("<font color='#944c00'>").append("回复" + TextUtils.htmlEncode(String.valueOf(comment.user.name)) + "：").append("</font>");
            sb.append("<font color='#222222'>").append(TextUtils.htmlEncode(String.valueOf(comment.content))).append("</font>");
            holder.contentView.setText(Html.fromHtml(sb.toString()));
        } else {
            // Plain text path: no HTML parsing, so no escaping is needed.
            holder.contentView.setText(comment.content);
        }
        // A count of 5 shows as "(5)".
        holder.likeCountView.setText("(" + comment.favor_count + ")");
        holder.container.setTag(comment);
        holder.container.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Both the like area and the whole row go to the same callback, which tells them apart by
        // view id. Other ids are ignored.
        switch (v.getId()) {
            case R.id.ll_zan_ping_parent_child:
            case R.id.rl_child_pinglun_parent:
                clickListener.onChildClick(v);
                break;
        }
    }

    /**
     * Inserts into the shared list at pos through the base class helper.
     */
    public void addComment(DetailComment comment, int pos) {
        insert(childComments, comment, pos);
    }

    public void setParentComment(CommentDetailInfo parentComment) {
        this.parentComment = parentComment;
    }

    public void setChildComments(List<DetailComment> childComments) {
        this.childComments = childComments;
    }

    /**
     * Holds the child views of one reply row. They are resolved only when the holder is built for
     * a real item.
     */
    public class ChildCommentViewHolder extends RecyclerView.ViewHolder {
        private GuzhenHeader headerView;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;
        private RelativeLayout container;
        private LinearLayout likeContainer;
        private ImageView likeIcon;
        private TextView likeCountView;

        public ChildCommentViewHolder(View itemView, int viewType, boolean isItem) {
            super(itemView);
            bindViews(itemView, viewType, isItem);
        }

        public ChildCommentViewHolder(View itemView, boolean isItem) {
            super(itemView);
            bindViews(itemView, -1, isItem);
        }

        /**
         * Lookups happen only when isItem is true. For any other holder every field stays null, so
         * bindChildComment must not receive one.
         */
        private void bindViews(View itemView, int viewType, boolean isItem) {
            if (isItem) {
                container = (RelativeLayout) itemView.findViewById(R.id.rl_child_pinglun_parent);
                headerView = (GuzhenHeader) itemView.findViewById(R.id.iv_pinglun_head_child);

                likeIcon = (ImageView) itemView.findViewById(R.id.iv_dianzan_img_chlid);
                nameView = (TextView) itemView.findViewById(R.id.tv_pinglun_name_child);
                timeView = (TextView) itemView.findViewById(R.id.tv_pinglun_time_child);
                likeContainer = (LinearLayout) itemView.findViewById(R.id.ll_zan_ping_parent_child);
                likeCountView = (TextView) itemView.findViewById(R.id.tv_dianzan_text_chlid);
                contentView = (TextView) itemView.findViewById(R.id.tv_pinglun_content_child);
            }
        }
    }

    /**
     * Receives the tapped view; its tag carries the DetailComment.
     */
    public interface ChildCommentClickListener {
        void onChildClick(View v);
    }

    /**
     * Empties the shared list through the base class clear, e.g. before a reload.
     */
    public void refreshChildren() {
        clear(childComments);
    }
}
