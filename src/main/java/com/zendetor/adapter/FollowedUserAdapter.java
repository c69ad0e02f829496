/*
 * Binds GBUserDetialInfo records to recycler rows that show an avatar with an optional flag, a sex
 * icon, a name, a signature and a follow button whose label follows the record's followed flag.
 * BaseRecyclerAdapter drives the adapter through getDataCount, createHolder and bindHolder, which
 * hand off to inflateHolder or createHolderForView and then to bindItem. A follow-button tap
 * reaches this adapter's onClick and is forwarded to the FollowListener with the button view,
 * which carries the row's record as a tag. The list is shared state changed by setUsers, addUser
 * and refresh.
 */
package com.zendetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.view.GuzhenHeader;
import com.zendetor.view.refreshview.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FollowedUserAdapter extends BaseRecyclerAdapter implements View.OnClickListener{

    /**
     * Receives every follow-button tap; onClick calls it without a null check, so the constructor
     * argument must be non-null.
     */
    private FollowListener listener;
    /**
     * setUsers swaps this reference for the caller's list, so later addUser and refresh calls
     * change that same list.
     */
    private List<GBUserDetialInfo> followedUsers = new ArrayList<>();
    /**
     * bindItem casts this to Activity for every image load, so it must be an Activity.
     */
    private Context context;

    public FollowedUserAdapter(Context context,FollowListener listener) {
        this.context=context;
        this.listener = listener;
    }

    @Override
    public int getDataCount() {
        return followedUsers.size();
    }

    /**
     * The holder is built with isItem false, so bindViews skips every findViewById and all
     * view fields stay null. Only holders from inflateHolder can go through bindItem.
     */
    public FollowedUserHolder createHolderForView(View view) {
        return new FollowedUserHolder(view,false);
    }

    public FollowedUserHolder inflateHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_followed_user_item,parent,false);
        // The isItem argument is not passed on; inflated holders always look up their views.
        return new FollowedUserHolder(view,viewType,true);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        bindItem((FollowedUserHolder) holder,position,isItem);
    }

    public void bindItem(FollowedUserHolder holder, int position, boolean isItem) {
        // position must be below followedUsers.size(), or get throws.
        GBUserDetialInfo info = followedUsers.get(position);
        // A null or empty avator falls back to the default avatar drawable.
        if(info.avator!=null&&info.avator.length()>0) {
            ImageLoader.loadAvatar((Activity)context, info.avator, holder.header.getHeader());
        }else {
            ImageLoader.loadAvatar((Activity)context,R.drawable.defaut_avator, holder.header.getHeader());
        }
        holder.header.setUserId(info.id);
        // Both branches set visibility because holders are reused: group_id 3 shows the flag, 0 or
        // below hides it.
        if(info.group_id > 0){
            holder.header.getHeaderFlag().setVisibility(View.VISIBLE);
            holder.header.getHeaderFlag().setBackgroundResource(R.drawable.icon_vip_middle);
        }else {
            holder.header.getHeaderFlag().setVisibility(View.GONE);
        }
        // Only sex 0 gets the female icon; every other value, such as 1 or -1, gets the male icon.
        if(info.sex == 0){
            ImageLoader.loadAvatar((Activity) context, R.drawable.female_icon, holder.sexIcon);
        }else{
            ImageLoader.loadAvatar((Activity)context, R.drawable.male_icon, holder.sexIcon);
        }
        if(info.followed){
            holder.followButton.setText("已关注");
        }else{
            holder.followButton.setText("关注");
        }
        // The tag key is the button's own id, the same id onClick switches on.
        holder.followButton.setTag(R.id.btn_cancel_followed,info);
        holder.followButton.setOnClickListener(this);
        holder.nameView.setText(info.name);
        holder.signatureView.setText(info.signature);
    }

    public void addUser(GBUserDetialInfo info, int position){
        insert(followedUsers,info,position);
    }

    public void setUsers(List<GBUserDetialInfo> users){
        this.followedUsers = users;
    }

    public class FollowedUserHolder extends RecyclerView.ViewHolder{
        private GuzhenHeader header;
        private ImageView sexIcon;
        private TextView nameView;
        private TextView signatureView;
        private Button followButton;
        public FollowedUserHolder(View itemView, int viewType, boolean isItem) {
            super(itemView);
            bindViews(itemView,viewType,isItem);
        }

        public FollowedUserHolder(View itemView,boolean isItem) {
            super(itemView);
            bindViews(itemView,-1,isItem);
        }

        /**
         * viewType is not used; with isItem false every field stays null.
         */
        private void bindViews(View view,int viewType, boolean isItem){
            if(isItem){
                header = view.findViewById(R.id.iv_header);
                sexIcon = view.findViewById(R.id.iv_sex_view);
                nameView = view.findViewById(R.id.tv_followed_user_name);
                signatureView = view.findViewById(R.id.tv_followed_user_signatrue);
                followButton = view.findViewById(R.id.btn_cancel_followed);
            }
        }
    }

    public interface FollowListener{
        void onFollowClick(View view);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView) {
        return createHolderForView(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType, boolean isItem) {
        return inflateHolder(parent, viewType, isItem);
    }


    public void refresh(){
        clear(followedUsers);
    }

    @Override
    public void onClick(View v) {
        // Only the follow button registers this listener; other ids fall through without effect.
        switch (v.getId()){
            case R.id.btn_cancel_followed:
                listener.onFollowClick(v);
                break;
        }
    }
}
