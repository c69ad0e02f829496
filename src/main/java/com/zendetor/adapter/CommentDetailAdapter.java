/*
 * Feeds a refreshable RecyclerView with either comments and their reply previews or a list of
 * users, depending on the mode field. Every row inflates one layout that holds both a comment
 * section and a user section, and binding shows one section and hides the other. The mode chooses
 * which list gives the count and which bind method runs. Click handling reads back the tag set
 * during binding to open the reply composer, the full reply list or a user page, or to toggle a
 * like. A like changes the comment object in place and is reported to the ActionListener before
 * the list is redrawn.
 */
package com.zendetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.bean.CommentDetailInfo;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.tool.TimeFormatter;
import com.zendetor.tool.ToastUtil;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.ui.community.ChildCommentActivity;
import com.zendetor.ui.community.PublishCommentActivity;
import com.zendetor.ui.community.UserCenterActivity;
import com.zendetor.view.GuzhenHeader;
import com.zendetor.view.refreshview.recyclerview.RefreshRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode 110 lists comments, modes 111 and 112 list users.
 */
public class CommentDetailAdapter extends RefreshRecyclerAdapter implements View.OnClickListener {

	/**
	 * Backs mode 110. It can be swapped wholesale by setComments or grown one entry at a time by
	 * addComment.
	 */
	private List<CommentDetailInfo> comments = new ArrayList<CommentDetailInfo>();
	private Context context;
	/**
	 * Holds the comment whose row was last clicked in mode 110. reset clears it.
	 */
	private CommentDetailInfo selectedComment = null;
	/**
	 * Starts in comment mode, so a new adapter counts and binds comments until setMode says
	 * otherwise.
	 */
	private int mode = 110;
	private List<GBUserDetialInfo> users = new ArrayList<GBUserDetialInfo>();
	/**
	 * When true, clicks add a GameId extra to the composer and an isGame extra to the reply list.
	 */
	private boolean isGame = false;
	private ActionListener listener;

	/**
	 * The context must be an Activity, because avatar loading casts it to one.
	 */
	public CommentDetailAdapter(Context context, ActionListener action, boolean isGame) {
		this.context = context;
		this.listener = action;
		this.isGame = isGame;
	}

	/**
	 * The gameId argument is sent as GameId only when the adapter was built for a game; every caller
	 * here passes 0.
	 */
	private void startPublish(int commentId, int reciverId, String reciverName,
			int gameId) {
		Intent intent = new Intent(this.context, PublishCommentActivity.class);
		intent.putExtra("CommentId", commentId);
		intent.putExtra("UserId", reciverId);
		intent.putExtra("UserName", reciverName);
		if(isGame){
			intent.putExtra("GameId",gameId);
		}
		context.startActivity(intent);
	}

	/**
	 * Recycled holders may last have shown a comment, so both sections have their visibility reset
	 * on every bind. An avatar that is null or empty falls back to the default drawable. A
	 * group_id above 0 shows the VIP flag.
	 */
	private void bindUser(CommentViewHolder holder, int position) {
		holder.commentLayout.setVisibility(View.GONE);
		holder.favorItemLayout.setVisibility(View.VISIBLE);

		GBUserDetialInfo userInfo = users.get(position);
		if(userInfo.avator != null && userInfo.avator.length() > 0){
            ImageLoader.loadAvatar((Activity)this.context, userInfo.avator,
                    holder.favorHeader.getHeader());
		} else {
            ImageLoader.loadAvatar((Activity)this.context, R.drawable.defaut_avator,
                    holder.favorHeader.getHeader());
		}
		if (userInfo.group_id > 0) {
			holder.favorHeader.getHeaderFlag().setVisibility(View.VISIBLE);
			holder.favorHeader.getHeaderFlag().setBackgroundResource(R.drawable.icon_vip_middle);
		} else {
			holder.favorHeader.getHeaderFlag().setVisibility(View.GONE);
		}
		holder.favorHeader.setUserId(userInfo.id);
		holder.favorNameText.setText(userInfo.name);
		holder.favorItemLayout.setOnClickListener(this);
		// onClick reads this tag back in user mode to get the id for the user page.
		holder.favorItemLayout.setTag(userInfo);
	}

	/**
	 * When comment_count is 1, comments must hold at least one entry, and at 2 or more it must
	 * hold at least two, since get(0) and get(1) are called without a size check.
	 */
	private void bindChildComments(CommentViewHolder holder,
								   CommentDetailInfo commentInfo) {
		if (commentInfo.comment_count > 0) {
			holder.childCommentsLayout.setVisibility(View.VISIBLE);

			holder.childComment1.setVisibility(View.VISIBLE);
			holder.childComment1.setOnClickListener(this);
			holder.childComment1.setTag(commentInfo);
			// Names and content are HTML-escaped before they go inside the font tags, so a '<'
			// typed by a user shows as text. String.valueOf turns a null value into the word
			// "null".
			StringBuffer buffer = new StringBuffer();
			buffer.append("<font color='#d98d49'>")
					.append(TextUtils.htmlEncode(String.valueOf(commentInfo.comments.get(0).owner.name)) + "回复"
							+ TextUtils.htmlEncode(String.valueOf(commentInfo.comments.get(0).user.name)) + "：")
					.append("</font>");
			buffer.append("<font color='#1f1f1f'>")
					.append(TextUtils.htmlEncode(String.valueOf(commentInfo.comments.get(0).content)))
					.append("</font>");
			holder.childComment1.setText(Html.fromHtml(buffer.toString()));

			// With comment_count 1, only the first preview shows. With 2, both show and the link
			// stays hidden. With 5, both show plus a link reading "5条回复".
			if (commentInfo.comment_count >= 2) {
				holder.childComment2.setVisibility(View.VISIBLE);
				holder.childComment2.setOnClickListener(this);
				holder.childComment2.setTag(commentInfo);
				StringBuffer buffer1 = new StringBuffer();
				buffer1.append("<font color='#d98d49'>")
						.append(TextUtils.htmlEncode(String.valueOf(commentInfo.comments.get(1).owner.name)) + "回复"
								+ TextUtils.htmlEncode(String.valueOf(commentInfo.comments.get(1).user.name)) + "：")
						.append("</font>");
				buffer1.append("<font color='#1f1f1f'>")
						.append(TextUtils.htmlEncode(String.valueOf(commentInfo.comments.get(1).content)))
						.append("</font>");
				holder.childComment2
						.setText(Html.fromHtml(buffer1.toString()));
			} else {
				holder.childComment2.setVisibility(View.GONE);
			}

			if (commentInfo.comment_count > 2) {
				holder.moreComment.setVisibility(View.VISIBLE);
				// The link shows the total count, not the number of hidden replies.
				holder.moreComment.setText(commentInfo.comment_count + "条回复");
				holder.moreComment.setOnClickListener(this);
				holder.moreComment.setTag(commentInfo);
			} else {
				holder.moreComment.setVisibility(View.GONE);
			}

		} else {
			holder.childCommentsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * This also runs for each recycled row, so every view that depends on state is set explicitly
	 * on both branches.
	 */
	private void bindComment(CommentViewHolder holder, int position) {
		holder.commentLayout.setVisibility(View.VISIBLE);
		holder.favorItemLayout.setVisibility(View.GONE);
		CommentDetailInfo commentInfo = comments.get(position);

		if(commentInfo.user.avator != null && commentInfo.user.avator.length() > 0){
            ImageLoader.loadAvatar((Activity)this.context,
                    commentInfo.user.avator,
                    holder.publisherHeader.getHeader());
		} else {
            ImageLoader.loadAvatar((Activity)this.context,
                    R.drawable.defaut_avator,
                    holder.publisherHeader.getHeader());
		}
		holder.publisherHeader.setUserId(commentInfo.user.id);
		if (commentInfo.user.group_id > 0) {
			holder.publisherHeader.getHeaderFlag().setVisibility(View.VISIBLE);
			holder.publisherHeader.getHeaderFlag().setBackgroundResource(R.drawable.icon_vip_middle);
		} else {
			holder.publisherHeader.getHeaderFlag().setVisibility(View.GONE);
		}
		holder.nameText.setText(commentInfo.user.name);
		// The relative time is measured against time_now carried in the comment rather than the
		// device clock.
		holder.timeText.setText(TimeFormatter.formatRelativeTime(
				commentInfo.time_now, commentInfo.time));

		holder.contentText.setText(commentInfo.content);
		if (commentInfo.favored) {
			holder.zanButton
					.setBackgroundResource(R.drawable.small_icon_zan);
		} else {
			holder.zanButton
					.setBackgroundResource(R.drawable.small_icon_un_zan);
		}
		// The row, the reply button and the like button all carry the same comment as their tag,
		// so onClick can treat them the same way.
		holder.zanButton.setTag(commentInfo);
		holder.replyText.setText(String.valueOf(commentInfo.comment_count));
		holder.zanText.setText(String.valueOf(commentInfo.favor_count));
		holder.replyButton.setTag(commentInfo);
		holder.replyButton.setOnClickListener(this);
		holder.zanButton.setOnClickListener(this);
		holder.zanButton.setTag(commentInfo);
		holder.commentLayout.setOnClickListener(this);
		holder.commentLayout.setTag(commentInfo);
		bindChildComments(holder, commentInfo);
	}

	@Override
	public int getDataCount() {
		// Any mode other than 110 counts users, including values for which bindItem binds nothing.
		return (mode == 110) ? comments.size() : users.size();
	}

	@Override
	public View inflateHeader(@LayoutRes int layout_id, RecyclerView parent) {
		// The layout id is checked first, and a resource of any other type fails at once with its
		// name in the message.
		if (null == parent) {
			return null;
		}
		Context context = parent.getContext();
		if (!context.getResources().getResourceTypeName(layout_id).contains("layout")) {
			throw new RuntimeException(context.getResources().getResourceName(layout_id) + " is a illegal layoutid , please check your layout id first !");
		}
		// A throwaway FrameLayout lets the inflater resolve the header's layout params without
		// attaching the view, because attachToRoot is false.
		FrameLayout root = new FrameLayout(parent.getContext());
		customView = LayoutInflater.from(context).inflate(layout_id, root, false);
		// The view is stored in the inherited customView field and the list is redrawn so the
		// header appears.
		notifyDataSetChanged();
		return customView;
	}

	public CommentViewHolder wrapHolder(View view) {
		// Since isItem is false, bindViews looks up no child views, and every field of this holder
		// stays null.
		return new CommentViewHolder(view,false);
	}

	public CommentViewHolder inflateHolder(ViewGroup parent, int viewtype, boolean isItem) {
		 // viewtype is not used: each item inflates the same layout, which holds both the comment
		 // and the user sections.
		 View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_comment_detail_item, parent, false);
		return new CommentViewHolder(inflate,mode,true);
	}

	/**
	 * Caches the child views of one row so that binding avoids repeated findViewById calls.
	 */
	public class CommentViewHolder extends RecyclerView.ViewHolder{
		private RelativeLayout commentLayout;
		private GuzhenHeader publisherHeader;
		private LinearLayout nameTimeLayout;
		private TextView nameText;
		private TextView timeText;
		private TextView contentText;
		private LinearLayout zanLayout ;
		private ImageView replyButton;
		private TextView replyText;
		private ImageView zanButton;
		private TextView zanText;
		private LinearLayout childCommentsLayout;
		private TextView childComment1;
		private TextView childComment2;
		private TextView moreComment;

		private RelativeLayout favorItemLayout;
		private GuzhenHeader favorHeader;
		private TextView favorNameText;

		public CommentViewHolder(View itemView,int mode,boolean isItem) {
			super(itemView);
			bindViews(itemView,mode,isItem);
		}

		public CommentViewHolder(View itemView,boolean isItem) {
			super(itemView);
			bindViews(itemView,-1,isItem);
		}


		private void bindFavorViews(View parent) {
			this.favorItemLayout = (RelativeLayout) parent
					.findViewById(R.id.rl_favor_list_item);
			this.favorNameText = (TextView) parent
					.findViewById(R.id.tv_name_user);
			this.favorHeader = (GuzhenHeader) parent
					.findViewById(R.id.favor_user_header);
		}

		/**
		 * Views are looked up only for item holders. Header and footer holders are built through
		 * the two-argument constructor.
		 */
		private void bindViews(View view,int mode,boolean isItem) {
            if(isItem){
                bindCommentViews(view);
            }
		}

        private void bindCommentViews(View view){
            commentLayout = (RelativeLayout) view
					.findViewById(R.id.rl_pinglun_parent);

			publisherHeader = (GuzhenHeader) view
					.findViewById(R.id.publish_user_header);

			nameTimeLayout = (LinearLayout) view
					.findViewById(R.id.ll_name_and_time);
			nameText = (TextView) view.findViewById(R.id.tv_pinglun_name);
			contentText = (TextView) view.findViewById(R.id.tv_pinglun_content);
			timeText = (TextView) view.findViewById(R.id.tv_pinglun_time);

			zanLayout = (LinearLayout)view
					.findViewById(R.id.ll_zan_ping_parent);
			// The like/reply bar and the reply icon are set once here, when the holder is created,
			// not on each bind.
			zanLayout.setVisibility(View.VISIBLE);
			replyButton = (ImageView) view.findViewById(R.id.iv_pinglun_img);
			replyButton.setBackgroundResource(R.drawable.small_comment_btn_bg);
			replyText = (TextView) view.findViewById(R.id.tv_pinglun_text);

			zanButton = (ImageView) view.findViewById(R.id.iv_dianzan_img);
			zanText = (TextView) view.findViewById(R.id.tv_dianzan_text);

			childCommentsLayout = (LinearLayout) view
					.findViewById(R.id.ll_child_comments);
			childComment1 = (TextView) view
					.findViewById(R.id.tv_child_comment1);
			childComment2 = (TextView) view
					.findViewById(R.id.tv_child_comment2);
			moreComment = (TextView) view.findViewById(R.id.tv_to_more_comment);

			// The user views come from the same row, which lets one holder serve both modes.
			bindFavorViews(view);
        }

	}



	/**
	 * Takes effect at the next count and bind. The caller must trigger the refresh itself.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void bindHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
		// The cast holds because both createHolder overrides return a CommentViewHolder.
		bindItem((CommentViewHolder)holder,position,isItem);
	}

	public void bindItem(CommentViewHolder holder, int position, boolean isItem) {
		// For a mode other than 110, 111 or 112 the recycled row keeps whatever it last showed.
		if (mode == 110) {
			bindComment(holder, position);
		} else if (mode == 111 || mode == 112) {
			bindUser(holder, position);
		}

	}

	/**
	 * Delegates to the superclass insert and then redraws the whole list rather than a single row.
	 */
	public void addComment(CommentDetailInfo commentInfo, int position) {
		insert(comments, commentInfo, position);
		notifyDataSetChanged();
	}

	public void addUser(GBUserDetialInfo userInfo, int position) {
		insert(users, userInfo, position);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the reference without notifying, so the caller must refresh.
	 */
	public void setComments(List<CommentDetailInfo> comments) {
		this.comments = comments;
	}

	/**
	 * Typed overload for the user list. Like the generic one, it forwards to the superclass.
	 */
	public void insert(List<GBUserDetialInfo> users, GBUserDetialInfo userInfo, int position) {
		super.insert(users, userInfo, position);
	}

	@Override
	public void insert(List list, Object data, int position) {
		super.insert(list, data, position);
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Returning the mode gives every row one view type, which matches the single layout.
	 */
	@Override
	public int getAdapterItemViewType(int position) {
		return mode;
	}

	@Override
	public RecyclerView.ViewHolder createHolder(View view) {
		return wrapHolder(view);
	}

	@Override
	public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType, boolean isItem) {
		return inflateHolder(parent, viewType, isItem);
	}

	public void setUsers(List<GBUserDetialInfo> users) {
		this.users = users;
	}

	/**
	 * Clears both lists in place through the superclass, so any list passed to setComments or
	 * setUsers is emptied too.
	 */
	public void reset() {
		selectedComment = null;
		clear(comments);
		clear(users);
	}

	@Override
	public void onClick(View v) {
		// Each clickable view in comment mode was tagged with its CommentDetailInfo by bindComment
		// or bindChildComments.
		if (mode == 110) {
			CommentDetailInfo tag = (CommentDetailInfo) v.getTag();
			selectedComment = tag;
            // Reply, preview and more-replies clicks return early. Only a signed-in like toggle,
            // or an id not listed here, reaches the listener call below.
            switch (v.getId()) {
                case R.id.rl_pinglun_parent:
                case R.id.iv_pinglun_img:
                    startPublish(tag.id, tag.user.id, tag.user.name, 0);
                    return;
                case R.id.tv_child_comment1:
                    // Tapping a preview replies under the parent comment's id, but addresses that
                    // reply's owner.
                    startPublish(tag.id,
							tag.comments.get(0).owner.id,
							tag.comments.get(0).owner.name, 0);
                    return;
                case R.id.tv_child_comment2:
                    startPublish(tag.id,
							tag.comments.get(1).owner.id,
							tag.comments.get(1).owner.name, 0);
                    return;
                // The whole comment goes into the extra, so the reply list opens with its data
                // already loaded.
                case R.id.tv_to_more_comment:
                    Intent intent = new Intent(context, ChildCommentActivity.class);
                    intent.putExtra("CommentDetailInfo", tag);
					if(isGame){
						intent.putExtra("isGame",true);
					}
                    this.context.startActivity(intent);
                    return;
                // Toggling flips both the icon and the count before flipping favored, so a liked
                // comment with 7 likes shows 6 and becomes unliked. The listener then receives the
                // view with the updated comment as its tag. A guest is asked to sign in first.
                case R.id.iv_dianzan_img:
                    if (MyApplication.currentUser == null) {
                        ToastUtil.getInstance().show("请先登录");
                        return;
                    }
                    if (tag.favored) {
                        v.setBackgroundResource(R.drawable.small_icon_un_zan);
                        tag.favor_count--;
                    } else {
                        v.setBackgroundResource(R.drawable.small_icon_zan);
                        tag.favor_count++;
                    }
                    tag.favored = !tag.favored;
                    break;
            }

			//数据发生了改变/收藏或取消收藏
			v.setTag(tag);
			// The listener receives the like button itself, and its tag now reflects the toggled
			// state and count.
			this.listener.onAction(v);
			// A full redraw rebinds the row, so the count text picks up the new favor_count.
			notifyDataSetChanged();
		} else {
			// In user mode only the row layout has this adapter as its click listener. Any other
			// id is ignored.
			GBUserDetialInfo tag = (GBUserDetialInfo) v
					.getTag();
            if (v.getId() == R.id.rl_favor_list_item) {
                Intent intent = new Intent(this.context,
                        UserCenterActivity.class);
                intent.putExtra("user_id", tag.id);
                this.context.startActivity(intent);
            }
		}
	}

	/**
	 * Implemented by the screen that owns the adapter to learn about like toggles.
	 */
	public interface ActionListener{
		void onAction(View v);
	}
}
