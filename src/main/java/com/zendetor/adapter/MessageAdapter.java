/*
 * Shows MessageListInfo entries as rows of R.layout.layout_message_list_item. Each row has the
 * owner's avatar, name, relative time, the message text, and either a picture or text taken from
 * the attached blog. bindItem fills a row and registers this adapter for taps on the row and on
 * the avatar. Both open CommentDetailActivity with the message's blog as the "BlogInfo" extra. A
 * long-press passes the message's current index to the ItemClickListener. List changes go through
 * the base class's insert, remove and clear helpers.
 */
package com.zendetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetor.R;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.bean.MessageListInfo;
import com.zendetor.tool.TimeFormatter;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.ui.callback.ItemClickListener;
import com.zendetor.ui.callback.ViewClickListener;
import com.zendetor.ui.community.CommentDetailActivity;
import com.zendetor.view.refreshview.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
    /**
     * Can be set to null through setMessages, and getDataCount treats that as an empty list.
     */
    private List<MessageListInfo> messages = new ArrayList<>();

    private ViewClickListener listener;
    private Context context;
    private ItemClickListener longClickListener;

    /**
     * The context has to be an Activity, because bindItem casts it to one for ImageLoader and any
     * other Context would throw ClassCastException.
     */
    public MessageAdapter(Context context, ViewClickListener listener, ItemClickListener longClickListener) {
        this.context = context;
        this.listener = listener;
        this.longClickListener = longClickListener;
    }

    @Override
    public int getDataCount() {
        // A null list counts as zero rows instead of throwing.
        return messages != null ? messages.size() : 0;
    }

    /**
     * Builds a holder with no view lookups, used for the base adapter's non-item views.
     */
    public MessageViewHolder newHolder(View itemView) {
        return new MessageViewHolder(itemView, false);
    }

    /**
     * Always inflates the message row layout and asks for full view lookups.
     */
    public MessageViewHolder inflateHolder(ViewGroup parent, int viewType, boolean isItem) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_message_list_item, parent, false);
        return new MessageViewHolder(inflate, viewType, true);
    }

    /**
     * Passes the list and position to the base class's remove helper.
     */
    public void removeItem(int position) {
           remove(messages, position);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        bindItem((MessageViewHolder) holder, position, isItem);
    }


    /**
     * Assumes an item holder and a valid position. The row's plain tag and the avatar's keyed tag
     * both point to the same info, which is how onClick finds the message.
     */
    public void bindItem(MessageViewHolder holder, final int position, boolean isItem) {
        final MessageListInfo info = messages.get(position);

        // This reports the message's position in the list now, which earlier deletes may have moved.
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    // List.indexOf gives -1 if the message is no longer in the list.
                    longClickListener.onItemClick(v, messages.indexOf(info));
                }
                return true;
            }
        });
        holder.rootView.setTag(info);
        holder.rootView.setOnClickListener(this);
        if (info.owner.avator != null && info.owner.avator.length() > 0) {
            ImageLoader.loadAvatar((Activity) context, info.owner.avator, holder.bigHeaderTop);
        } else {
            ImageLoader.loadAvatar((Activity) context, R.drawable.defaut_avator, holder.bigHeaderTop);
        }
        // The avatar uses a keyed tag, so onClick reads it by the view id instead of the plain
        // tag.
        holder.bigHeaderTop.setTag(R.id.iv_big_header_top, info);
        holder.bigHeaderTop.setOnClickListener(this);
        holder.time.setText(TimeFormatter.formatRelativeTime(info.time_now, info.time));
        holder.userName.setText(info.owner.name);
        // A reply is shown as coloured HTML: the reply label in dark grey, then the recipient's
        // name with a full-width colon in orange, then the message in dark grey.
        if (info.to != null) {
            StringBuffer content = new StringBuffer();
            content.append("<font color='#1f1f1f'>").append("回复了").append("</font>");

            content.append("<font color='#d98d49'>")
                    .append(info.to.name + "：")
                    .append("</font>");
            content.append("<font color='#1f1f1f'>").append(info.message).append("</font>");
            holder.content.setText(Html.fromHtml(content.toString()));
        } else {
            holder.content.setText(info.message);
        }

        // The first url holds the text of a JSON object, which is parsed into PictureInfo, and
        // only the small image is shown. Any other JSON throws. A recycled row's text is cleared.
        holder.descript.setText("");
        // A non-empty urls array wins. In that case the picture is shown and descript stays empty,
        // even if the blog also has text.
        if (info.blog != null && info.blog.urls != null && info.blog.urls.length > 0) {
            CommubityInfo.PictureInfo pictureInfo = (new Gson()).fromJson(new
                    JsonParser().parse(info.blog.urls[0])
                    .getAsJsonObject(), CommubityInfo.PictureInfo.class);
            holder.messagePic.setVisibility(View.VISIBLE);
            ImageLoader.loadAvatar((Activity) context, pictureInfo.small, holder.messagePic);
        } else {
            holder.messagePic.setVisibility(View.GONE);
            // When blog is present, content must be non-null.
            if (info.blog != null && info.blog.content.length() > 0) {
                holder.descript.setText(info.blog.content);
            }
        }
    }

    /**
     * Passes the list, item and position to the base class's insert helper.
     */
    public void addItem(MessageListInfo item, int position) {
        insert(messages, item, position);

    }

    /**
     * Only replaces the reference, which may be null. Nothing is redrawn here.
     */
    public void setMessages(List<MessageListInfo> messages) {
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView) {
        return newHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType, boolean isItem) {
        return inflateHolder(parent, viewType, isItem);
    }


    /**
     * Passes the list to the base class's clear helper.
     */
    public void refreshItems() {
        clear(messages);
    }

    /**
     * Both cases do the same thing and only differ in which tag slot holds the info. The blog is
     * passed as it is, even when it is null.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_root_view: {
                MessageListInfo info = (MessageListInfo) view.getTag();
                Intent intent=new Intent(context, CommentDetailActivity.class);
                intent.putExtra("BlogInfo",info.blog);
                context.startActivity(intent);
            }
            break;
            case R.id.iv_big_header_top: {
                MessageListInfo info = (MessageListInfo) view.getTag(R.id.iv_big_header_top);
                Intent intent=new Intent(context, CommentDetailActivity.class);
                intent.putExtra("BlogInfo",info.blog);
                context.startActivity(intent);
            }
            break;
        }
    }

    /**
     * The views are only looked up by the constructor with isItem true. The other constructor
     * leaves them all null.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {


        private RelativeLayout rootView;
        private ImageView bigHeaderTop;
        private RelativeLayout userLayout;
        private ImageView messagePic;
        private TextView descript;
        private LinearLayout nameAndTimeTop;
        private TextView userName;
        private TextView content;
        private TextView time;

        public MessageViewHolder(View itemView, boolean isItem) {
            super(itemView);
        }

        public MessageViewHolder(View itemView, int type, boolean isItem) {
            super(itemView);
            if (isItem) {
                rootView = (RelativeLayout) itemView.findViewById(R.id.rl_root_view);
                bigHeaderTop = (ImageView) itemView.findViewById(R.id.iv_big_header_top);
                userLayout = (RelativeLayout) itemView.findViewById(R.id.rl_message_user);
                messagePic = (ImageView) itemView.findViewById(R.id.iv_message_pic);
                descript = (TextView) itemView.findViewById(R.id.tv_message_descript);
                nameAndTimeTop = (LinearLayout) itemView.findViewById(R.id.ll_name_and_time_top);
                userName = (TextView) itemView.findViewById(R.id.tv_user_name);
                content = (TextView) itemView.findViewById(R.id.tv_message_content);
                time = (TextView) itemView.findViewById(R.id.tv_message_time);
            }

        }
    }


}
