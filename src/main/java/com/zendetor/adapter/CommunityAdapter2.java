/*
 * Shows a list of CommubityInfo records as rows of R.layout.layout_game_item, each with a game
 * block from the record's h5 data, an action bar of counts and icons, and at most two comments.
 * bindItem fills an item row by always running bindGame and bindActions, then bindFirstComment and
 * bindSecondComment depending on how many comments the record has. Every clickable view gets the
 * record as its plain tag and this adapter as its click listener, so onClick reads the record back
 * from the view. The like and collect icons also keep the holder under R.id.community_item_holder,
 * which lets a like tap update the shown count in place. Clicks are passed on to the
 * ViewClickListener, except a like tap when no user is signed in.
 */
package com.zendetor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.tool.Logger;
import com.zendetor.tool.TimeFormatter;
import com.zendetor.tool.ToastUtil;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.ui.callback.ViewClickListener;
import com.zendetor.view.GuzhenHeader;
import com.zendetor.view.refreshview.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommunityAdapter2 extends BaseRecyclerAdapter implements View.OnClickListener {
    /**
     * Row data, indexed by the adapter position in bindItem. setItems stores the caller's list
     * itself, so later changes the caller makes to that list show up here.
     */
    private List<CommubityInfo> items = new ArrayList<>();

    private Activity activity;
    private ViewClickListener listener;
    /**
     * Set in onClick to the record of the view that was tapped last.
     */
    private CommubityInfo currentInfo;

    public CommunityAdapter2(Activity activity, ViewClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Fills the game block. h5.icon must hold the text of a JSON object: it is parsed into
     * PictureInfo, and only its small image is loaded. Text that is not valid JSON, or is JSON but
     * not an object, throws from the Gson parser. The button's tag is the record and it has no
     * holder tag, so onClick sends it straight to the listener.
     */
    private void bindGame(CommunityViewHolder holder, CommubityInfo commubityInfo) {
        CommubityInfo.PictureInfo pictureInfo = (new Gson()).fromJson(new
                JsonParser().parse(commubityInfo.h5.icon)
                .getAsJsonObject(), CommubityInfo.PictureInfo.class);
        ImageLoader.loadAvatar(activity, pictureInfo.small, holder.gameIcon);
        holder.gameName.setText(commubityInfo.h5.group_name);
        holder.gameContent.setText(commubityInfo.h5.content);
        holder.gameButton.setOnClickListener(this);
        holder.gameButton.setTag(commubityInfo);
    }

    /**
     * Needs at least two comments because it reads comments.get(1), and bindItem only calls it in
     * that case. It must run after bindFirstComment, because that method hides secondCommentParent
     * and this line shows it again.
     */
    private void bindSecondComment(CommunityViewHolder holder, CommubityInfo commubityInfo) {
        holder.secondCommentParent.setVisibility(View.VISIBLE);
        // A null or empty avatar URL falls back to the bundled default picture, so a recycled
        // header never keeps another user's avatar.
        if (commubityInfo.comments.get(1).user.avator != null && commubityInfo.comments.get(1).user.avator.length() > 0) {
            ImageLoader.loadAvatar(activity, commubityInfo.comments.get(1).user.avator, holder.secondHeader.getHeader());
        } else {
            ImageLoader.loadAvatar(activity, R.drawable.defaut_avator, holder.secondHeader.getHeader());
        }
        holder.secondHeader.setUserId(commubityInfo.comments.get(1).user.id);
        // Both branches set the flag's visibility. This way a row recycled from a VIP commenter
        // loses the badge when the new commenter's group_id is 0 or negative.
        if (commubityInfo.comments.get(1).user.group_id > 0) {
            holder.secondHeader.getHeaderFlag().setVisibility(View.VISIBLE);
            holder.secondHeader.getHeaderFlag().setBackgroundResource(R.drawable.icon_vip_middle);
        } else {
            holder.secondHeader.getHeaderFlag().setVisibility(View.GONE);
        }
        holder.secondUserName.setText(commubityInfo.comments.get(1).user.name);
        // Both comments are timed against the parent record's time_now, not against a separate
        // clock per comment.
        holder.secondTime.setText(TimeFormatter.formatRelativeTime(commubityInfo.time_now,
                commubityInfo.comments.get(1).time));
        holder.secondContent.setText(commubityInfo.comments.get(1).content);
        // These icons carry the parent CommubityInfo, not the comment, so the listener gets the
        // whole record. They have no holder tag.
        holder.secondCommentImage.setTag(commubityInfo);
        holder.secondCommentImage.setOnClickListener(this);
        holder.secondLikeImage.setOnClickListener(this);
        holder.secondLikeImage.setTag(commubityInfo);
        holder.secondCommentText.setText(String.valueOf(commubityInfo.comments.get(1).comment_count));
        holder.secondLikeText.setText(String.valueOf(commubityInfo.comments.get(1).favor_count));
    }

    /**
     * Needs at least one comment. It makes the comment container visible and hides the second
     * slot, so a recycled row that showed two comments does not keep the old second one.
     * bindSecondComment shows that slot again when there is a second comment.
     */
    private void bindFirstComment(CommunityViewHolder holder, CommubityInfo commubityInfo) {
        holder.commentContainer.setVisibility(View.VISIBLE);
        holder.secondCommentParent.setVisibility(View.GONE);
        // Logs the first commenter's avatar URL and name on every bind.
        Logger.log("showFirstComment   avator=" + commubityInfo.comments.get(0).user.avator +
                "  name =" + commubityInfo.comments.get(0).user.name);
        if (commubityInfo.comments.get(0).user.avator != null && commubityInfo.comments.get(0).user.avator.length() > 0) {
            ImageLoader.loadAvatar(activity, commubityInfo.comments.get(0).user.avator, holder.publisherHeader.getHeader());
        } else {
            ImageLoader.loadAvatar(activity, R.drawable.defaut_avator, holder.publisherHeader.getHeader());
        }
        holder.publisherHeader.setUserId(commubityInfo.comments.get(0).user.id);
        if (commubityInfo.comments.get(0).user.group_id > 0) {
            holder.publisherHeader.getHeaderFlag().setVisibility(View.VISIBLE);
            holder.publisherHeader.getHeaderFlag().setBackgroundResource(R.drawable.icon_vip_middle);
        } else {
            holder.publisherHeader.getHeaderFlag().setVisibility(View.GONE);
        }
        holder.commentUserName.setText(commubityInfo.comments.get(0).user.name);
        holder.commentTime.setText(TimeFormatter.formatRelativeTime(commubityInfo.time_now, commubityInfo.comments.get(0).time));
        holder.commentContent.setText(commubityInfo.comments.get(0).content);
        // Like the second comment, these icons are tagged with the parent record and no holder, so
        // a tap on them goes through onClick's default path.
        holder.commentImage.setTag(commubityInfo);
        holder.commentImage.setOnClickListener(this);
        holder.likeImage.setOnClickListener(this);
        holder.likeImage.setTag(commubityInfo);
        holder.commentText.setText(String.valueOf(commubityInfo.comments.get(0).comment_count));
        holder.likeText.setText(String.valueOf(commubityInfo.comments.get(0).favor_count));
    }

    /**
     * Sets up the bottom action bar. The like and collect icons are chosen from favored and
     * collected on every bind, so recycled rows show the current record's state. The location text
     * is hidden again on each bind.
     */
    private void bindActions(CommunityViewHolder holder, CommubityInfo commubityInfo) {
        holder.locationText.setVisibility(View.GONE);
        if (commubityInfo.favored) {
            holder.zanImage.setBackgroundResource(R.drawable.icon_zan);
        } else {
            holder.zanImage.setBackgroundResource(R.drawable.icon_un_zan);
        }
        if (commubityInfo.collected) {
            holder.collectImage.setBackgroundResource(R.drawable.icon_collection);
        } else {
            holder.collectImage.setBackgroundResource(R.drawable.icon_un_collection);
        }
        holder.shareImage.setOnClickListener(this);
        holder.shareImage.setTag(commubityInfo);
        holder.zanText.setText(String.valueOf(commubityInfo.favor_count));
        // The shown comment count is derived rather than stored. With hot 12 and favor_count 5 it
        // shows 7. onClick changes both fields by one on a like tap, so this number stays the
        // same.
        holder.commentCountText.setText(String.valueOf(commubityInfo.hot-commubityInfo.favor_count));
        holder.collectText.setText(String.valueOf(commubityInfo.collect_count));
        holder.zanImage.setOnClickListener(this);
        holder.zanImage.setTag(commubityInfo);
        // The keyed tag is a separate slot from the plain tag set just above, so the icon holds
        // both the record and the holder. onClick needs the holder to reach zanText without
        // rebinding.
        holder.zanImage.setTag(R.id.community_item_holder, holder);
        holder.collectImage.setOnClickListener(this);
        holder.collectImage.setTag(commubityInfo);
        holder.collectImage.setTag(R.id.community_item_holder, holder);
        holder.commentIcon.setOnClickListener(this);
        holder.commentIcon.setTag(commubityInfo);
    }

    /**
     * Row count given to the base adapter, taken straight from the current list.
     */
    @Override
    public int getDataCount() {
        return this.items.size();
    }

    /**
     * Passes false, so the holder does no view lookups and all of its fields stay null.
     */
    public CommunityViewHolder newHolder(View itemView) {
        return new CommunityViewHolder(itemView,false);
    }

    /**
     * Always inflates the game item layout, whatever viewType or isItem is, and passes true so
     * every view lookup runs. attachToRoot is false, which leaves adding the view to the
     * RecyclerView.
     */
    public CommunityViewHolder inflateHolder(ViewGroup parent, int viewType, boolean isItem) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_game_item, parent, false);
        return new CommunityViewHolder(inflate, viewType, true);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        bindItem((CommunityViewHolder) holder, position, isItem);
    }

    /**
     * Does nothing for non-item holders, whose view fields are null. The comment slots follow the
     * count: 0 hides the container, 1 shows only the first, and 2 or more show the first two. Any
     * comments beyond the second are not shown.
     */
    public void bindItem(CommunityViewHolder holder, int position, boolean isItem) {
        if (isItem) {
            final CommubityInfo commubityInfo = this.items.get(position);
            // The whole row is tagged with the record too, so tapping it reaches the listener
            // through onClick's default path.
            holder.gameItemParent.setOnClickListener(this);
            holder.gameItemParent.setTag(commubityInfo);
            bindGame( holder,  commubityInfo);
            bindActions( holder,  commubityInfo);

            if (commubityInfo.comments.size() < 1) {
                //没有评论
                holder.commentContainer.setVisibility(View.GONE);

            } else if (commubityInfo.comments.size() >= 1) {
                //显示第一条评论
                bindFirstComment(holder, commubityInfo);
                if (commubityInfo.comments.size() >= 2) {
                    //显示第二条评论
                    bindSecondComment(holder, commubityInfo);
                }
            }
        }
    }


    /**
     * Passes the list and position to the base class's insert helper.
     */
    public void addItem(CommubityInfo item, int position) {
        insert(this.items, item, position);
    }

    /**
     * Only replaces the reference. Nothing is redrawn here.
     */
    public void setItems(List<CommubityInfo> items) {
        this.items = items;
    }

    /**
     * Holder for the base adapter's non-item views, built without lookups.
     */
    @Override
    public RecyclerView.ViewHolder createHolder(View itemView) {
        return newHolder(itemView);
    }

    /**
     * Holder for data rows, built with full view lookups.
     */
    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType, boolean isItem) {
        return inflateHolder(parent, viewType, isItem);
    }


    /**
     * Passes the list to the base class's clear helper.
     */
    public void refreshItems() {
        clear(items);
    }


    /**
     * The cast needs every view wired to this listener to have a CommubityInfo as its plain tag,
     * which every binder here provides. The like case changes the record itself, so any later bind
     * of the same record shows the toggled state.
     */
    @Override
    public void onClick(View v) {
        CommubityInfo commubityInfo = (CommubityInfo) v.getTag();
        this.currentInfo = commubityInfo;
        Logger.log(" mCommubityInfo.hashCode  onClick" + commubityInfo.hashCode());

        // Only the like and collect icons store a holder, so this is null for other views. Only
        // the like branch reads it.
        CommunityViewHolder holder = (CommunityViewHolder) v.getTag(R.id.community_item_holder);
        switch (v.getId()) {
            case R.id.iv_zan_img:
                // favor_count and hot move together by one, so the derived comment count (hot
                // minus favor) stays the same. The icon and count are updated locally before the
                // listener is told. A guest is asked to sign in first.
                if (MyApplication.currentUser == null) {
                    ToastUtil.getInstance().show("请先登录");
                    return;
                }
                commubityInfo.favored = !commubityInfo.favored;
                if (commubityInfo.favored) {
                    commubityInfo.favor_count++;
                    holder.zanText.setText(String.valueOf(commubityInfo.favor_count));
                    v.setBackgroundResource(R.drawable.icon_zan);
                    // Example: favor_count 5 and hot 12 become 6 and 13 on a like, and go back to
                    // 5 and 12 on an unlike.
                    commubityInfo.hot=commubityInfo.hot+1;
                } else {
                    commubityInfo.favor_count--;
                    holder.zanText.setText(String.valueOf(commubityInfo.favor_count));
                    v.setBackgroundResource(R.drawable.icon_un_zan);
                    commubityInfo.hot=commubityInfo.hot-1;
                }
                break;
            // The comment icon is forwarded right away and skips the tag reset below.
            case R.id.iv_ping_img:
                listener.onViewClick(v);
                return;
        }

        // Puts back the same object read at the top. The listener then reads the record the like
        // branch may just have changed.
        v.setTag(commubityInfo);
        listener.onViewClick(v);

    }

    /**
     * Holds the row's views. They are filled only when it is built with isItem true, and all stay
     * null otherwise.
     */
    public class CommunityViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout gameItemParent;
        private ImageView gameIcon;
        private TextView gameName;
        private TextView gameContent;
        private TextView gameButton;

        private LinearLayout commentContainer;
        private RelativeLayout commentParent;
        private GuzhenHeader publisherHeader;
        private LinearLayout nameAndTime;
        private TextView commentUserName;
        private TextView commentContent;
        private TextView commentTime;
        private LinearLayout zanPingParent;
        private ImageView commentImage;
        private TextView commentText;
        private ImageView likeImage;
        private TextView likeText;

        private RelativeLayout secondCommentParent;
        private GuzhenHeader secondHeader;
        private LinearLayout secondNameAndTime;
        private TextView secondUserName;
        private TextView secondTime;
        private TextView secondContent;
        private LinearLayout secondZanPingParent;
        private ImageView secondCommentImage;
        private TextView secondCommentText;
        private ImageView secondLikeImage;
        private TextView secondLikeText;

        private RelativeLayout moreCommentParent;
        private TextView moreCommentText;
        private ImageView moreIcon;

        private View commentLine;

        private ImageView shareImage;
        private ImageView zanImage;
        private TextView zanText;
        private ImageView commentIcon;
        private TextView commentCountText;
        private ImageView collectImage;
        private TextView collectText;
        private TextView locationText;


        /**
         * Built by newHolder with isItem false, so initViews does no lookups. The type passed on
         * is -1.
         */
        public CommunityViewHolder(View itemView, boolean isItem) {
            super(itemView);
            initViews(itemView, -1, isItem);
        }

        public CommunityViewHolder(View itemView, int type, boolean isItem) {
            super(itemView);

            initViews(itemView, type, isItem);
        }

        /**
         * Looks up every view and sets its starting look. The casts need the layout's views to
         * have these exact types, and the views that get a background here must exist in the
         * layout.
         */
        private void bindViews(View view) {
            gameItemParent = (LinearLayout) view.findViewById(R.id.ll_game_item_parent);
            gameIcon = (ImageView) view.findViewById(R.id.iv_game_pic);
            gameName = (TextView) view.findViewById(R.id.tv_game_name);
            gameContent = (TextView) view.findViewById(R.id.tv_game_content);
            gameButton = (TextView) view.findViewById(R.id.tv_game_btn);
            //第一个评论
            commentContainer = (LinearLayout) view.findViewById(R.id.ll_pinglun_concainor);
            commentParent = (RelativeLayout) view.findViewById(R.id.rl_pinglun_parent);


            publisherHeader = (GuzhenHeader) view.findViewById(R.id.publish_user_header);
            nameAndTime = (LinearLayout) view.findViewById(R.id.ll_name_and_time);
            commentUserName = (TextView) view.findViewById(R.id.tv_pinglun_name);
            commentContent = (TextView) view.findViewById(R.id.tv_pinglun_content);
            commentTime = (TextView) view.findViewById(R.id.tv_pinglun_time);
            zanPingParent = (LinearLayout) view.findViewById(R.id.ll_zan_ping_parent);
            commentImage = (ImageView) view.findViewById(R.id.iv_pinglun_img);
            commentText = (TextView) view.findViewById(R.id.tv_pinglun_text);
            likeImage = (ImageView) view.findViewById(R.id.iv_dianzan_img);
            likeText = (TextView) view.findViewById(R.id.tv_dianzan_text);
            //第二条记录
            secondCommentParent = (RelativeLayout) view.findViewById(R.id.rl_pinglun_parent1);

            secondHeader = (GuzhenHeader) view.findViewById(R.id.publish_user_header1);
            secondNameAndTime = (LinearLayout) view.findViewById(R.id.ll_name_and_time1);
            secondUserName = (TextView) view.findViewById(R.id.tv_pinglun_name1);
            secondTime = (TextView) view.findViewById(R.id.tv_pinglun_time1);
            secondContent = (TextView) view.findViewById(R.id.tv_pinglun_content1);
            secondZanPingParent = (LinearLayout) view.findViewById(R.id.ll_zan_ping_parent1);
            secondCommentImage = (ImageView) view.findViewById(R.id.iv_pinglun_img1);
            secondCommentText = (TextView) view.findViewById(R.id.tv_pinglun_text1);
            secondLikeImage = (ImageView) view.findViewById(R.id.iv_dianzan_img1);
            secondLikeText = (TextView) view.findViewById(R.id.tv_dianzan_text1);
            //查看更多评论

            moreCommentParent = (RelativeLayout) view.findViewById(R.id.rl_more_comment);
            moreCommentText = (TextView) view.findViewById(R.id.tv_more_comment);
            moreIcon = (ImageView) view.findViewById(R.id.iv_more_icon);
            // The more-comment icon and the separator line are only set here and are not touched
            // during bind.
            moreIcon.setBackgroundResource(R.drawable.more_comment);
            //评论和游戏直接的分隔线
            commentLine = view.findViewById(R.id.view_comment_item_line);

            commentLine.setVisibility(View.GONE);
            shareImage = (ImageView) view.findViewById(R.id.iv_share_community);
            shareImage.setBackgroundResource(R.drawable.icon_share_community);
            zanImage = (ImageView) view.findViewById(R.id.iv_zan_img);
            // Starting icon only. bindActions replaces it for each record.
            zanImage.setBackgroundResource(R.drawable.icon_un_zan);
            zanText = (TextView) view.findViewById(R.id.tv_zan_text);
            commentIcon = (ImageView) view.findViewById(R.id.iv_ping_img);
            commentIcon.setBackgroundResource(R.drawable.icon_un_comment);
            commentCountText = (TextView) view.findViewById(R.id.tv_ping_text);
            collectImage = (ImageView) view.findViewById(R.id.iv_shou_img);
            // The collect icon and its count are hidden when the holder is built. bindActions
            // still sets their icon, text and listener but never changes their visibility.
            collectImage.setVisibility(View.GONE);
            collectImage.setBackgroundResource(R.drawable.icon_un_collection);
            collectText = (TextView) view.findViewById(R.id.tv_shou_text);
            collectText.setVisibility(View.GONE);
            locationText = (TextView) view.findViewById(R.id.tv_dingwei);
            locationText.setVisibility(View.GONE);
        }

        /**
         * Ignores viewType. Only isItem decides whether the views are looked up.
         */
        private void initViews(View view, int viewType, boolean isItem) {
            if (isItem) {
                bindViews(view);
            }
        }
    }
}
