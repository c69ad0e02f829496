/*
 * Feeds a RecyclerView of community posts (CommubityInfo) through the BaseRecyclerAdapter hooks.
 * getAdapterItemViewType picks one of three row layouts, createHolder inflates it and caches its
 * views in a CommunityViewHolder, and bindHolder fills it through bindItem with the author header,
 * up to two comment previews, a footer of counters and, for each type, a picture grid or a video
 * player. Tagged child views send their clicks to the adapter's single onClick, which records the
 * post in clickedInfo, toggles like, collect and follow locally and then forwards the view to the
 * ViewClickListener. Video rows configure the shared GSYVideoManager, which pauseVideo and
 * releaseVideo later act on.
 */
package com.zendetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.bean.User;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.Logger;
import com.zendetor.tool.TimeFormatter;
import com.zendetor.tool.ToastUtil;
import com.zendetor.tool.ViewShadowHelper;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.tool.video.SampleVideo;
import com.zendetor.tool.video.VideoSource;
import com.zendetor.ui.callback.ViewClickListener;
import com.zendetor.ui.community.PlayVideoActivity;
import com.zendetor.ui.community.decoration.CommunityPictureView;
import com.zendetor.view.GuzhenHeader;
import com.zendetor.view.refreshview.recyclerview.BaseRecyclerAdapter;
import com.zendetor.view.widget.MyTypeFaceTextView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter itself is the click listener for the tagged child views it binds, so one onClick
 * dispatches on view id for every row.
 */
public class CommunityAdapter extends BaseRecyclerAdapter  implements View.OnClickListener{
	/**
	 * Backing list for all rows; an index into it is the position passed to bindItem and
	 * getAdapterItemViewType.
	 */
	private List<CommubityInfo> items=new ArrayList<CommubityInfo>();
	private ViewClickListener actionCallback;
	/**
	 * Cast to Activity by every avatar load and by the fullscreen handler, so the adapter must be
	 * built with an Activity.
	 */
	private Context mContext;
	/**
	 * When true, rows hide comment previews and author headers are made unclickable with no user
	 * id set.
	 */
	private boolean readOnly=false;
	/**
	 * Last video player bound; pauseVideo only checks it for null before pausing the shared
	 * manager.
	 */
	private SampleVideo currentVideo;
	private boolean unusedFlag=false;
	/**
	 * Receives clicks on a row's root view, which bindTypeViews gives the id
	 * community_item_parent.
	 */
	public static interface ItemClickListener{
		void onItemClick(View itemView);
	}
	private ItemClickListener itemClickListener=null;

	/**
	 * onClick calls this listener directly for root clicks, so it has to be set before rows can be
	 * tapped.
	 */
	public void setItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}


	/**
	 * Delegates to the base adapter's insert with the backing list and the target position.
	 */
	public void insertItem(CommubityInfo item,int pos){
		insert(items,item,pos);
	}
	/**
	 * Keeps the caller's list itself, not a copy, so the caller and the adapter share one list.
	 */
	public void setItems(List<CommubityInfo> items) {
		this.items = items;
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * actionCallback receives every forwarded click, including report and comment taps that skip
	 * local handling.
	 */
	public CommunityAdapter(Context mContext,ViewClickListener actionCallback) {
		this.mContext=mContext;
		this.actionCallback=actionCallback;
	}
	
	@Override
	public int getDataCount() {
		return items.size();
	}
	
	@Override
	public void onClick(View v) {
		// Each view routed here was tagged with its post by bindItem, bindUser, bindFirstComment,
		// bindSecondComment or bindFooter.
		CommubityInfo info=(CommubityInfo) v.getTag();
		// Recorded before dispatch on every click, so removeClickedItem can later drop the post
		// whose view was tapped last.
		clickedInfo=info;
		// Only the like, collect and follow views carry the holder tag; for other views this is
		// null, and it is read only in the like and collect branches.
		CommunityViewHolder holder=(CommunityViewHolder) v.getTag(R.id.community_item_holder);
		switch (v.getId()) {
		case R.id.rl_btn_report_list_parent:
		case R.id.iv_pinglun_img:  
		case R.id.iv_ping_img: 
		case R.id.iv_pinglun_img1:
			// Report and comment icons are forwarded unchanged; the listener decides what to open.
			actionCallback.onViewClick(v);
			return;  
		case R.id.community_item_parent:
			// Row root clicks go only to itemClickListener, not to actionCallback.
			itemClickListener.onItemClick(v);
			return;
		case R.id.iv_zan_img:
			// Like, collect and follow require MyApplication.currentUser; a guest gets a sign-in
			// toast and nothing is forwarded.
			if(MyApplication.currentUser==null) {
				ToastUtil.getInstance().show("请先登录");
				return;
			}
			boolean favorState=info.favored;
			
			info.favored=!favorState;
			// favor_count and hot move together by one, so the comment count bindFooter shows as
			// hot minus favor_count stays the same: favor 5, hot 12 shows 7; after a like, 6 and
			// 13 still show 7.
			if(info.favored) {
				info.favor_count+=1;
				holder.likeCount.setText(String.valueOf(info.favor_count));
				v.setBackgroundResource(R.drawable.icon_zan);
				info.hot+=1;
			} else {
				info.favor_count-=1;
				holder.likeCount.setText(String.valueOf(info.favor_count));
				v.setBackgroundResource(R.drawable.icon_un_zan);
				info.hot-=1;
			}
			
			break;
		case R.id.iv_shou_img:
			if(MyApplication.currentUser==null) {
				ToastUtil.getInstance().show("请先登录");
				return;
			}
			boolean collectState=info.collected;
			
			// Collecting changes only collect_count, so hot and the derived comment count are
			// untouched.
			info.collected=!collectState;
			if(info.collected) {
				info.collect_count+=1;
				holder.collectCount.setText(String.valueOf(info.collect_count));
				v.setBackgroundResource(R.drawable.icon_collection);
			} else {
				info.collect_count-=1;
				holder.collectCount.setText(String.valueOf(info.collect_count));
				v.setBackgroundResource(R.drawable.icon_un_collection);
			}
			
			break;
		// Follow flips followed like the toggles above, so the listener sends the new state.
		case R.id.guanzhu_btn:
			if(MyApplication.currentUser==null) {
				ToastUtil.getInstance().show("请先登录");
				return;
			}
			info.followed=!info.followed;
			((Button) v).setText(info.followed ? "已关注" : "关注");
			break;
		// Reached by the comment-preview like icons and the share icon, which have no local effect
		// and fall through to the forwarding below.
		default:
			break;
		}
		// Forwarded after the local toggle, so actionCallback sees the flipped flag and the new
		// counts. A guest's like, collect or follow stops before the toggle with a sign-in prompt.
		v.setTag(info);
		actionCallback.onViewClick(v);
	}

	private CommubityInfo clickedInfo;
	/**
	 * Scans for the first post whose id equals the last-clicked post's id, removes it at that
	 * index from the backing list and through removeAt, then returns; later posts with the same id
	 * stay. A click must have happened first, since clickedInfo is read directly.
	 */
	public void removeClickedItem() {
				for(int i=0;i<items.size();i++){
					if(clickedInfo.id==items.get(i).id) {
						items.remove(i);
						removeAt(i);
						return;
					}
				}
	}
	/**
	 * For example, type 0 with three urls gives 0, type 1 gives 1, and an empty or null list gives
	 * -1 for any position.
	 */
	@Override
	public int getAdapterItemViewType(int position) {
			// a text-image post without pictures is shown as text only (2)
			if(items!=null&&items.size()>0)
			return (items.get(position).type==0&&(items.get(position).urls==null||items.get(position).urls.length<1)? 2 : items.get(position).type);
			else return -1;
	}


	/**
	 * Ids are adapter positions, so they shift whenever a post is inserted or removed above.
	 */
	@Override
	public long getItemId(int position) {
		return position;  
	}

	/**
	 * isItem false makes bindTypeViews bind no child views, so every view field of this holder
	 * stays null.
	 */
	public CommunityViewHolder newHolder(View view) {
		return new CommunityViewHolder(view, false);
	}
	@Override
	public RecyclerView.ViewHolder createHolder(View view) {
		return newHolder(view);
	}

	/**
	 * Only types 0, 1 and 2 have a layout. The isItem argument is not passed on; holders here
	 * are always built with true so their views get bound.
	 */
	public CommunityViewHolder inflateHolder(ViewGroup parent, int viewType, boolean isItem) {
		View v=null;
		if(viewType==0) {
			v= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_community_item_text_image, parent, false);
		} else if(viewType==2){
			v= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_community_item_only_text, parent, false);
		} else if(viewType==1) {
			v= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_community_text_video, parent, false);
		}
		return new CommunityViewHolder(v, viewType, true);
	}

	@Override
	public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType, boolean isItem) {
		return inflateHolder(parent,viewType,isItem);
	}
	
	/**
	 * Caches a row's child views once at creation so binding does no lookups; the fields are
	 * reused across posts as rows are recycled.
	 */
	public class CommunityViewHolder extends RecyclerView.ViewHolder  {
		public CommunityViewHolder(View itemView,int type,boolean isItem) {
			super(itemView);
			bindTypeViews(itemView, type, isItem);
		}
		public CommunityViewHolder(View itemView,boolean isItem) {
			super(itemView);
			bindTypeViews(itemView, -1, isItem);
		}
		
		/**
		 * Row root; bindItem tags it with the post and makes the adapter its click listener.
		 */
		private View root;
		private GuzhenHeader userHeader;
		private LinearLayout topNameTimeLayout;
		private MyTypeFaceTextView topNameText;
		private TextView topTimeText;
		private Button followButton;
		private TextView contentText;
		private RelativeLayout reportLayout;
		private ImageView reportIcon;
		private ImageView titleBg;
		
	   
	    private LinearLayout commentsContainer;
		private RelativeLayout firstCommentLayout;
		private GuzhenHeader firstUserHeader;
		private LinearLayout firstNameTimeLayout;
		private TextView firstNameText;
		private TextView firstContentText;
		private TextView firstTimeText;
		private LinearLayout firstActionsLayout;
		private ImageView firstCommentIcon;
		private TextView firstCommentCount;
		private ImageView firstLikeIcon;
		private TextView firstLikeCount;

		private RelativeLayout secondCommentLayout;
		private GuzhenHeader secondUserHeader;
		private LinearLayout secondNameTimeLayout;
		private TextView secondNameText;
		private TextView secondTimeText;
		private TextView secondContentText;
		private LinearLayout secondActionsLayout;
		private ImageView secondCommentIcon;
		private TextView secondCommentCount;
		private ImageView secondLikeIcon;
		private TextView secondLikeCount;
		
		private RelativeLayout moreCommentLayout;
		private TextView moreCommentText;
		private ImageView moreCommentIcon;

		private View commentDivider;

		
		private ImageView shareIcon;
		private ImageView likeIcon;
		private TextView likeCount;
		private ImageView commentIcon;
		private TextView commentCount;
		private ImageView collectIcon;
		private TextView collectCount;
		private TextView locationText;
		
		//图片
		private RelativeLayout pictureGridLayout;
		
		//视频
		private SampleVideo videoPlayer;
		private TextView viewCountText;
		private TextView videoTimeText;
		private RelativeLayout videoContainer;
		
		/**
		 * Looks up the views shared by all three layouts, so each layout must contain these ids:
		 * the report, more-comment, divider and footer views are dereferenced right here. It also
		 * sets their resting look before any post is bound.
		 */
		private void bindViews(View view){
			this.root=view;
			userHeader=(GuzhenHeader) view.findViewById(R.id.user_header);
			topNameTimeLayout=(LinearLayout) view.findViewById(R.id.ll_name_and_time_top);
			topNameText=(MyTypeFaceTextView) view.findViewById(R.id.tv_pinglun_name_top);
			topTimeText=(TextView) view.findViewById(R.id.tv_pinglun_time_top);
			followButton=(Button) view.findViewById(R.id.guanzhu_btn);
			contentText=(TextView) view.findViewById(R.id.tv_community_content_text);
			reportLayout=(RelativeLayout) view.findViewById(R.id.rl_btn_report_list_parent);
			// Shown by default; bindUser hides it again for official accounts.
			reportLayout.setVisibility(View.VISIBLE);
			reportIcon=(ImageView) view.findViewById(R.id.btn_report_list);
			reportIcon.setBackgroundResource(R.drawable.btn_report);
			titleBg=(ImageView) view.findViewById(R.id.iv_title_bg);
			
			
			commentsContainer=(LinearLayout) view.findViewById(R.id.ll_pinglun_concainor);
			firstCommentLayout=(RelativeLayout) view.findViewById(R.id.rl_pinglun_parent);
			firstUserHeader=(GuzhenHeader) view.findViewById(R.id.publish_user_header);
			firstNameTimeLayout=(LinearLayout) view.findViewById(R.id.ll_name_and_time);
			firstNameText=(TextView) view.findViewById(R.id.tv_pinglun_name);
			firstContentText=(TextView) view.findViewById(R.id.tv_pinglun_content);
		    firstTimeText=(TextView) view.findViewById(R.id.tv_pinglun_time);
		    firstActionsLayout=(LinearLayout) view.findViewById(R.id.ll_zan_ping_parent);
		    firstCommentIcon=(ImageView) view.findViewById(R.id.iv_pinglun_img);
		    firstCommentCount=(TextView) view.findViewById(R.id.tv_pinglun_text);
		    firstLikeIcon=(ImageView) view.findViewById(R.id.iv_dianzan_img);
		    firstLikeCount=(TextView) view.findViewById(R.id.tv_dianzan_text);
		    
		    secondCommentLayout=(RelativeLayout) view.findViewById(R.id.rl_pinglun_parent1);
			secondUserHeader=(GuzhenHeader) view.findViewById(R.id.publish_user_header1);
			secondNameTimeLayout=(LinearLayout) view.findViewById(R.id.ll_name_and_time1);
			secondNameText=(TextView) view.findViewById(R.id.tv_pinglun_name1);
			secondTimeText=(TextView) view.findViewById(R.id.tv_pinglun_time1);
			secondContentText=(TextView) view.findViewById(R.id.tv_pinglun_content1);
			secondActionsLayout=(LinearLayout) view.findViewById(R.id.ll_zan_ping_parent1);
			secondCommentIcon=(ImageView) view.findViewById(R.id.iv_pinglun_img1);
			secondCommentCount=(TextView) view.findViewById(R.id.tv_pinglun_text1);
		    secondLikeIcon=(ImageView) view.findViewById(R.id.iv_dianzan_img1);
		    secondLikeCount=(TextView) view.findViewById(R.id.tv_dianzan_text1);
		    
		
		    moreCommentLayout=(RelativeLayout) view.findViewById(R.id.rl_more_comment);
		    moreCommentText=(TextView) view.findViewById(R.id.tv_more_comment);
		    moreCommentIcon=(ImageView) view.findViewById(R.id.iv_more_icon);
		    moreCommentIcon.setBackgroundResource(R.drawable.more_comment);
		    
		    commentDivider=view.findViewById(R.id.view_comment_item_line);
		    // The divider is hidden here and never shown again by this adapter.
		    commentDivider.setVisibility(View.GONE);
		    
		    
		    shareIcon=(ImageView) view.findViewById(R.id.iv_share_community);
		    shareIcon.setBackgroundResource(R.drawable.icon_share_community);
		    likeIcon=(ImageView) view.findViewById(R.id.iv_zan_img);
		    likeIcon.setBackgroundResource(R.drawable.icon_un_zan);
		    likeCount=(TextView) view.findViewById(R.id.tv_zan_text);
		    commentIcon=(ImageView) view.findViewById(R.id.iv_ping_img);
		    commentIcon.setBackgroundResource(R.drawable.icon_un_comment);
		    commentCount=(TextView) view.findViewById(R.id.tv_ping_text);
		    collectIcon=(ImageView) view.findViewById(R.id.iv_shou_img);
		    collectIcon.setBackgroundResource(R.drawable.icon_un_collection);
		    collectCount=(TextView) view.findViewById(R.id.tv_shou_text);
		    locationText=(TextView) view.findViewById(R.id.tv_dingwei);
		}
		
		/**
		 * With isItem false nothing is bound; otherwise the shared views are bound, then
		 * pictureGridLayout only for type 0 and the video views only for type 1, leaving them null
		 * in other holders.
		 */
		private void bindTypeViews(View view,int type,boolean isItem) {
			if(isItem) {
				// Giving the root this id makes its clicks take the itemClickListener branch in
				// onClick.
				view.setId(R.id.community_item_parent);
				bindViews(view);
				switch (type) {
				case 0:
					pictureGridLayout=(RelativeLayout) view.findViewById(R.id.picture_grid_layout_parent);
					break;
				case 1:
					videoPlayer =(SampleVideo) view.findViewById(R.id.video_player);
					videoContainer=(RelativeLayout) view.findViewById(R.id.rl_video_containor);
					viewCountText=(TextView) view.findViewById(R.id.tv_liulan_num);
					videoTimeText=(TextView) view.findViewById(R.id.tv_time_video);
					break;
				default:
					break;
				}
			}
			
		}
	}

	/**
	 * Binds the shared parts first, then the part specific to the post's type; isItem is accepted
	 * but not used here.
	 */
	public void bindItem(CommunityViewHolder mHolder,final int position,boolean isItem) {
		final CommubityInfo info=items.get(position);
		Logger.debug(" mCommubityInfo.hashCode  onBindViewHolder"+info.hashCode());
		// Recomputed from the post, so a text-image post with no urls binds as type 2 and never
		// touches pictureGridLayout.
		int type=getAdapterItemViewType(position);
		bindUser(mHolder, info);
		
		
		mHolder.root.setTag(info);
		mHolder.root.setOnClickListener(this);

		switch (type) {
		case 0:
			//图片
			new CommunityPictureView(mContext, mHolder.pictureGridLayout).setPictures(info.urls);
			break;
		case 1:
			bindVideo(mHolder, info);
			break;
		case 2:
			//纯文字，只绑定了用户信息
		default:
			break;
		}
		
	}

	/**
	 * Fills the author header, content, comment previews and footer; info.user must be non-null,
	 * and info.comments must be non-null unless readOnly.
	 */
	private void bindUser(final CommunityViewHolder holder,final CommubityInfo info){
		User user=info.user;
		// A null or empty avatar url loads the bundled default avatar instead.
		if(user.avator==null||user.avator.length()<=0) {
			ImageLoader.loadAvatar((Activity) mContext, R.drawable.defaut_avator, holder.userHeader.getHeader());
		}else{
			ImageLoader.loadAvatar((Activity) mContext,user.avator, holder.userHeader.getHeader());
		}
		// group_id above zero marks an official author: VIP badge, red name, title background and
		// no report button. The else branch resets each of these, because a recycled holder may
		// still show the previous post's state.
		if(user.group_id>0) {
			holder.userHeader.getHeaderFlag().setVisibility(View.VISIBLE);
			holder.userHeader.getHeaderFlag().setBackgroundResource(R.drawable.icon_vip_middle);
			holder.topNameText.setTextColor(Color.parseColor("#e92323"));
			holder.titleBg.setVisibility(View.VISIBLE);
			holder.titleBg.setBackgroundResource(R.drawable.guan_fang_tiltle_bg);
			holder.reportLayout.setVisibility(View.GONE);
		} else {
			holder.userHeader.getHeaderFlag().setVisibility(View.GONE);
			holder.topNameText.setTextColor(Color.parseColor("#444444"));
			holder.titleBg.setVisibility(View.GONE);	
			holder.reportLayout.setVisibility(View.VISIBLE);
		}
		
		holder.userHeader.setTag(info);
		// In read-only mode no user id is set, so the header opens nothing.
		if(readOnly) {
			holder.userHeader.setCanClickable(false);
		} else {
			holder.userHeader.setCanClickable(true);
			holder.userHeader.setUserId(info.user.id);
		}
		
		holder.topNameText.setText(user.name);
		// Post time is formatted against info.time_now, which is carried on the post itself.
		holder.topTimeText.setText(TimeFormatter.formatRelativeTime(info.time_now, info.time));
		// Empty content hides the text view, and the else branch makes it visible again for
		// recycled rows.
		if(info.content==null||info.content.length()<1) {
			holder.contentText.setVisibility(View.GONE);
		}else{
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(info.content);
		}
		holder.reportLayout.setOnClickListener(this);
		holder.reportLayout.setTag(info);
		// Enlarges the report button's touch area by amounts given in dp and converted to pixels.
		ViewShadowHelper.getInstance().expandTouchArea(holder.reportLayout, DensityUtil.dpToPx(20.0f), DensityUtil.dpToPx(10.0f));
		// Zero comments hide the container; one binds the first preview; two or more bind both,
		// and any comments past the second are not shown.
		if(readOnly) {
			holder.commentsContainer.setVisibility(View.GONE);
		} else if(info.comments.size()<1) {
			holder.commentsContainer.setVisibility(View.GONE);
		}else if(info.comments.size()>=1) {
			bindFirstComment(holder, info);
			if(info.comments.size()>=2) {
				bindSecondComment(holder, info);
			}
		}
		
		bindFooter(holder, info);
		
	}

	/**
	 * Hides the second preview first, so a recycled row that showed two comments shows only one
	 * until bindSecondComment runs.
	 */
	private void bindFirstComment(CommunityViewHolder holder, final CommubityInfo info) {
		holder.commentsContainer.setVisibility(View.VISIBLE);
		holder.secondCommentLayout.setVisibility(View.GONE);
		
		Logger.debug("showFirstComment   avator="+info.comments.get(0).user.avator+"  name ="+info.comments.get(0).user.name);
		if(info.comments.get(0).user.avator==null||info.comments.get(0).user.avator.length()<=0) {
			ImageLoader.loadAvatar((Activity) mContext, R.drawable.defaut_avator, holder.firstUserHeader.getHeader());
		} else {
			ImageLoader.loadAvatar((Activity) mContext,info.comments.get(0).user.avator, holder.firstUserHeader.getHeader());
		}
		if(info.comments.get(0).user.group_id>0) {
			holder.firstUserHeader.getHeaderFlag().setVisibility(View.VISIBLE);
			holder.firstUserHeader.getHeaderFlag().setBackgroundResource(R.drawable.icon_vip_middle);
		} else {
			holder.firstUserHeader.getHeaderFlag().setVisibility(View.GONE);
		}
		holder.firstUserHeader.setUserId(info.comments.get(0).user.id);
		holder.firstNameText.setText(info.comments.get(0).user.name);
		// Comment times also use the post's time_now as the reference.
		holder.firstTimeText.setText(TimeFormatter.formatRelativeTime(info.time_now, info.comments.get(0).time));
		holder.firstContentText.setText(info.comments.get(0).content);
		holder.firstCommentIcon.setTag(info);
		holder.firstCommentIcon.setOnClickListener(this);
		
		holder.firstLikeIcon.setOnClickListener(this);
		holder.firstLikeIcon.setTag(info);

		holder.firstCommentCount.setText(String.valueOf(info.comments.get(0).comment_count));
		holder.firstLikeCount.setText(String.valueOf(info.comments.get(0).favor_count));
	}

	/**
	 * Called only when at least two comments exist; it makes the second preview visible again
	 * after bindFirstComment has hidden it.
	 */
	private void bindSecondComment(CommunityViewHolder holder, CommubityInfo info) {
		
		holder.secondCommentLayout.setVisibility(View.VISIBLE);
		
		if(info.comments.get(1).user.avator==null||info.comments.get(1).user.avator.length()<=0) {
			ImageLoader.loadAvatar((Activity) mContext, R.drawable.defaut_avator, holder.secondUserHeader.getHeader());
		} else {
			ImageLoader.loadAvatar((Activity) mContext,info.comments.get(1).user.avator, holder.secondUserHeader.getHeader());
		}
		
		holder.secondUserHeader.setUserId(info.comments.get(1).user.id);
		if(info.comments.get(1).user.group_id>0) {
			holder.secondUserHeader.getHeaderFlag().setVisibility(View.VISIBLE);
			holder.secondUserHeader.getHeaderFlag().setBackgroundResource(R.drawable.icon_vip_middle);
		} else {
			holder.secondUserHeader.getHeaderFlag().setVisibility(View.GONE);
		}
		holder.secondNameText.setText(info.comments.get(1).user.name);
		holder.secondTimeText.setText(TimeFormatter.formatRelativeTime(info.time_now, info.comments.get(1).time));
		holder.secondContentText.setText(info.comments.get(1).content);
		holder.secondCommentIcon.setTag(info);
		holder.secondCommentIcon.setOnClickListener(this);
		
		holder.secondLikeIcon.setOnClickListener(this);
		holder.secondLikeIcon.setTag(info);
		
		holder.secondCommentCount.setText(String.valueOf(info.comments.get(1).comment_count));
		holder.secondLikeCount.setText(String.valueOf(info.comments.get(1).favor_count));
		
	}

	/**
	 * Sets every footer state on each bind, covering location, icons, counts, follow text and
	 * listeners, so nothing leaks from the post a recycled row showed before.
	 */
	private void bindFooter(CommunityViewHolder holder,final CommubityInfo info){
		// Null or empty site hides the location line.
		if(info.site==null||info.site.length()<1) {
			holder.locationText.setVisibility(View.GONE);
		} else {
			holder.locationText.setText(info.site);
			holder.locationText.setVisibility(View.VISIBLE);
		}
		
		// Icon backgrounds follow the post's flags, which onClick flips locally, so a rebind shows
		// the toggled state.
		if(info.favored) {
			holder.likeIcon.setBackgroundResource(R.drawable.icon_zan);
		} else {
			holder.likeIcon.setBackgroundResource(R.drawable.icon_un_zan);
		}
		if(info.collected) {
			holder.collectIcon.setBackgroundResource(R.drawable.icon_collection);
		} else {
			holder.collectIcon.setBackgroundResource(R.drawable.icon_un_collection);
		}
		holder.shareIcon.setOnClickListener(this);
		holder.shareIcon.setTag(info);
		holder.likeCount.setText(String.valueOf(info.favor_count));
		// comment count is the hot value minus the likes
		holder.commentCount.setText(String.valueOf(info.hot-info.favor_count));
		holder.collectCount.setText(String.valueOf(info.collect_count));
		
		holder.likeIcon.setOnClickListener(this);
		holder.likeIcon.setTag(info);
		// The holder tag lets onClick update likeCount and collectCount in place without a rebind.
		holder.likeIcon.setTag(R.id.community_item_holder, holder);
		
		holder.collectIcon.setOnClickListener(this);
		holder.collectIcon.setTag(info);
		holder.collectIcon.setTag(R.id.community_item_holder, holder);
		
		// The label follows the followed flag that onClick flips; the follow branch changes only
		// the label, not the counts.
		holder.followButton.setText(info.followed ? "已关注" : "关注");
		holder.followButton.setOnClickListener(this);
		holder.followButton.setTag(info);
		holder.followButton.setTag(R.id.community_item_holder, holder);
		
		holder.commentIcon.setOnClickListener(this);
		holder.commentIcon.setTag(info);
	}

	/**
	 * Each entry of info.urls is parsed as a JSON object into a PictureInfo; the origin url is
	 * used as the video source and the small url as its thumbnail.
	 */
	private void bindVideo(CommunityViewHolder mHolder,final CommubityInfo info){
		// View count and duration labels are always hidden in this list.
		mHolder.viewCountText.setVisibility(View.GONE);
		mHolder.videoTimeText.setVisibility(View.GONE);
		
		String originUrl="";
		String smallUrl="";
		if(info.urls!=null&&info.urls.length>0) {
			CommubityInfo.PictureInfo pic=null;
			int len=info.urls.length;
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			// Every entry is parsed in turn, but the loop overwrites the values each time, so the
			// last entry decides the urls and the size.
			for(int i=0;i<len;i++) {
				pic=gson.fromJson(parser.parse(info.urls[i]).getAsJsonObject(), CommubityInfo.PictureInfo.class);
				originUrl=pic.origin;
				smallUrl=pic.small;
			}
			// pic is non-null only when at least one url was parsed; with no urls the player is
			// left unset up.
			if(pic!=null) {
				currentVideo=mHolder.videoPlayer;
				LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) mHolder.videoContainer.getLayoutParams();
				// Landscape fills the screen width minus two 14.5 dp margins, keeping the aspect
				// ratio: at a screen width of 1080 px with 29 px margins a 1920x1080 video gets
				// 1022 wide and (1022*1080)/1920 = 574 high. Otherwise the width is fixed at 167
				// dp: at 334 px a 720x1280 video gets 593 high.
				if(pic.width>pic.height) {
					layoutParams.width= DensityUtil.screenWidth-DensityUtil.dpToPx(14.5f)*2;
					layoutParams.height =(int) (layoutParams.width*pic.height/Float.valueOf(pic.width));
				}else{
					layoutParams.width= DensityUtil.dpToPx(167);
					layoutParams.height =(int) (Float.valueOf(pic.height)/Float.valueOf(pic.width)*layoutParams.width);
				}
				mHolder.videoContainer.setLayoutParams(layoutParams);
				// The option list is set on the shared GSYVideoManager instance on every video
				// bind, so it applies to all players, not just this row.
				VideoOptionModel videoOptionModel =
						new VideoOptionModel(4, "enable-accurate-seek", 1);
				List<VideoOptionModel> list = new ArrayList<>();
				list.add(videoOptionModel);
				GSYVideoManager.instance().setOptionModelList(list);  
				// Only originUrl feeds playback; the first argument is left empty.
				VideoSource videoSource=new VideoSource("", originUrl);
				List<VideoSource> videoList=new ArrayList<VideoSource>();
				videoList.add(videoSource);
				mHolder.videoPlayer.setUp(videoList, true, "测试视频");
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The thumbnail is a new CENTER_CROP ImageView loaded from the small url.
				ImageLoader.loadAvatar((Activity)mContext,smallUrl, imageView);
				mHolder.videoPlayer.setThumbImageView(imageView);
				// The title passed to setUp is hidden, so it never appears on screen.
				mHolder.videoPlayer.getTitleTextView().setVisibility(View.GONE);
				// Runs after setUp, the thumbnail and the title have been configured on the
				// player.
				mHolder.videoPlayer.initPlayer();
				
				mHolder.videoPlayer.getFullscreenButton().setOnClickListener(this);
				// Replaces the adapter listener set just above, so fullscreen taps open
				// PlayVideoActivity instead of reaching onClick.
				mHolder.videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final Activity activity = (Activity) mContext;
						Intent intent = new Intent(mContext,PlayVideoActivity.class);
						// The whole post is passed as the VideoInfo extra, with TRANSITION true.
						intent.putExtra("VideoInfo", info);
						intent.putExtra("TRANSITION", true);
						// Lollipop and above animate the player as a shared element named
						// IMG_TRANSITION; older versions use a fade in and fade out instead.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							ActivityCompat.startActivity(activity, intent,
									ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
											new Pair<View, String>(mHolder.videoPlayer, "IMG_TRANSITION")).toBundle());
						} else {
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
						}
					}
				});
				// Enlarges the fullscreen button's touch area, using dp converted to pixels as for
				// the report button.
				ViewShadowHelper.getInstance().expandTouchArea(mHolder.videoPlayer.getFullscreenButton(), DensityUtil.dpToPx(30.0f), DensityUtil.dpToPx(10.0f));
				mHolder.videoPlayer.setIsTouchWiget(true);
			}
		}
	}
	
	/**
	 * Empties the backing list through the base adapter's clear helper.
	 */
	public void refresh() {
		clear(items);
	}
	/**
	 * Pauses the shared manager only once some video row has been bound.
	 */
	public void pauseVideo(){
		if(currentVideo!=null){
			GSYVideoManager.onPause();
		}
	}
	/**
	 * Clears mContext, which every bind step casts for image loading and navigation, then pauses
	 * playback unconditionally; call it only when the list is being torn down.
	 */
	public void releaseVideo() {
		mContext=null;
		GSYVideoManager.onPause();
	}
	/**
	 * Entry point from the base adapter; the holder must be a CommunityViewHolder, which both
	 * createHolder variants produce.
	 */
	@Override
	public void bindHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
		bindItem((CommunityViewHolder)holder,position,isItem);
	}
	/**
	 * Delegates to the base adapter's removeAt with the backing list.
	 */
	public void removeAt(int position) {
		removeAt(items,position);
	}
	
	
}
