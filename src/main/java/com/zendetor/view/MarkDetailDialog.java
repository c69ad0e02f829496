/*
 * Shows a detail card for a marked place, with an animated pop-in, localized text, positioned
 * icons and action buttons. show stores the MarkDetailInfo, sets the goto and reservation buttons,
 * and sizes the card by its type. It then calls bindTemplate, which runs populateContent and
 * places the images, and starts animateIn. In Chinese the content is laid out as vertical
 * one-character-wide columns added at run time. In other languages it fills a single English text
 * view. dismiss notifies the AnnotationView callback and removes the views added at run time, so
 * the next show starts empty. onClick routes taps on the backdrop, phone icon, reservation text,
 * goto button and scene button.
 */
package com.zendetor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.bean.AnnotationTemplate;
import com.zendetor.bean.MarkDetailInfo;
import com.zendetor.tool.ClickGuard;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.Logger;
import com.zendetor.tool.SoundManager;
import com.zendetor.tool.ViewShadowHelper;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.tool.ui.UiHandler;
import com.zendetor.ui.callback.AnnotationView;
import com.zendetor.view.listener.SceneJumpListener;

import java.util.ArrayList;
import java.util.List;

public class MarkDetailDialog implements View.OnClickListener {

	private Context              context;
	private AnnotationView       detailListener;

	// 父容器
	private View                 rootView;
	// 布局大小
	private int                  dialogWidth;
	/**
	 * Set by applyStyle from the card type and applied to viewContainer by applySize. For a type
	 * outside 1 to 3 they keep their previous values.
	 */
	private int                  dialogHeight;

	// 填充内容的大容器
	private RelativeLayout       viewContainer;
	private ScrollView           scrollView;
	// root父容器
	private RelativeLayout       rootParent;
	// 底部图片
	private ImageView            bottomImage;
	// 填充区域 （加入文本）
	private RelativeLayout       scrollContainer;
	// 英文Title
	private TextView             titleEn;
	// 放英文内容
	private TextView             contentEn;
	// 更多按钮
	private RelativeLayout       moreButtonLayout;
	// 预订文本
	private TextView             reserveText;

	// 图标
	private ImageView            topBracket, bottomBracket;
	private TextView             titleCn;
	private ImageView            priceIcon;
	private ImageView            phoneIcon;
	private ImageView            timeIcon;

	// 到这去
	private TextView gotoButton;
	/**
	 * Stored by bindTemplate and handed to onGoThere when the goto button is tapped. It may be
	 * null, in which case show hides that button.
	 */
	private AnnotationTemplate template; // template    

	// 分隔符 
	private View                   enLine;
	private View                   verticalLine;

	// 中文场景   TextView
	private List<TextView>         lineViews   = new ArrayList<TextView>();

	// 剧情跳转按钮
	private TextView gotoSceneButton;
	private SceneJumpListener      sceneListener;

	//到这儿去的内容
	private RelativeLayout         gotoThereContent;

	// detail info
	private MarkDetailInfo         detailInfo;

	/**
	 * detailCallback receives the show, dismiss, phone and goto events; listener receives scene
	 * jumps.
	 */
	public MarkDetailDialog(Context context, AnnotationView detailCallback,
			SceneJumpListener listener) {
		this.context = context;
		// tv_goto 的回调
		detailListener = detailCallback;
		// 剧情跳转的回调
		sceneListener = listener;
		initViews();
	}

	/**
	 * Maps type 1, 2 and 3 to the large, medium and small background and their dp sizes. Any other
	 * type returns 0, which clears the background in show.
	 */
	private int applyStyle(int type) {

		int background = 0;
		if (type == 1) { // 大图
			background = R.drawable.bigintrobg;
			dialogWidth = DensityUtil.dpToPx(350);
			dialogHeight = DensityUtil.dpToPx(482);
		} else if (type == 2) { // 中图
			background = R.drawable.mediaintrobg;
			dialogWidth = DensityUtil.dpToPx(298);
			dialogHeight = DensityUtil.dpToPx(399);
		} else if (type == 3) { // 小图
			background = R.drawable.smallintrobg;
			dialogWidth = DensityUtil.dpToPx(239);
			dialogHeight = DensityUtil.dpToPx(330);
		}
		return background;
	}

	/**
	 * A missing image entry gives an empty URL, which placeImage treats as "hide the view".
	 */
	private String imageUrl(MarkDetailInfo.ImageInfo info) {
		return (info == null) ? "" : info.url;
	}

	/**
	 * Loads the image and positions it from the entry's x, y, width and height, or hides the view
	 * when there is no URL. iconRelativeInfo must be non-null whenever the URL is non-empty.
	 */
	private void placeImage(String imageUrl, ImageView imageView,
			MarkDetailInfo.ImageInfo iconRelativeInfo) {

		if (imageUrl != null && imageUrl.length() > 0) {
			ImageLoader.loadAvatar(context, imageUrl, imageView);
			// 更新位置
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
					.getLayoutParams();

			// Each value is divided by 3 and multiplied by 1.44 to get dp. For example, x = 300
			// gives 300 / 3 × 1.44 = 144 dp.
			int left = (int) (iconRelativeInfo.x / 3 * 1.44f );
			int top = (int) (iconRelativeInfo.y / 3 * 1.44f );
			int width = (int) (iconRelativeInfo.width / 3 * 1.44f);
			int hight = (int) (iconRelativeInfo.hight / 3 * 1.44f);

			params.width = DensityUtil.dpToPx(width);
			params.height = DensityUtil.dpToPx(hight);
			// The position is shifted up and left by 40 dp and 33 dp. With x = 300 the left margin
			// is 144 dp minus 33 dp, that is 111 dp converted to pixels.
			params.leftMargin = DensityUtil.dpToPx(left)
					- DensityUtil.dpToPx(33);
			params.topMargin = DensityUtil.dpToPx(top) - DensityUtil.dpToPx(40);

			imageView.setVisibility(View.VISIBLE);
			imageView.setLayoutParams(params);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	private void initViews() {

		// Not attached to any parent here; getView returns this root.
		rootView = LayoutInflater.from(context).inflate(R.layout.introfragmentdialog, null, false);
		viewContainer = (RelativeLayout) rootView.findViewById(R.id.rl_view_containor);
		rootParent = (RelativeLayout) rootView.findViewById(R.id.rl_root_parent);

		// Taps on the root container that reach this listener dismiss the card.
		rootParent.setOnClickListener(this);

		scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
		scrollContainer = (RelativeLayout) rootView.findViewById(R.id.rl_scrollview_containor);

		bottomImage = (ImageView) rootView.findViewById(R.id.iv_bottom_image);
		topBracket = (ImageView) rootView.findViewById(R.id.iv_kuohao_top_cn);
		bottomBracket = (ImageView) rootView.findViewById(R.id.iv_kuohao_bottom_cn);

		titleCn = (TextView) rootView.findViewById(R.id.tv_title_cn);

		moreButtonLayout = (RelativeLayout) rootView.findViewById(R.id.more_btn_layout);

		gotoThereContent = (RelativeLayout) rootView.findViewById(R.id.rl_mark_detail_goto_there_content);

		// 英文
		titleEn = (TextView) rootView.findViewById(R.id.tv_title_en);
		contentEn = (TextView) rootView.findViewById(R.id.tv_content_en);

		titleCn.setTypeface(MyApplication.secondaryTypeface);
		titleEn.setTypeface(MyApplication.calligraphyTypeface);
		contentEn.setTypeface(MyApplication.symbolTypeface);

		topBracket = (ImageView) rootView.findViewById(R.id.iv_kuohao_top_cn);
		bottomBracket = (ImageView) rootView.findViewById(R.id.iv_kuohao_bottom_cn);

		topBracket.setBackgroundResource(R.drawable.top_cn_kuohao);
		bottomBracket.setBackgroundResource(R.drawable.bottom_cn_kuhao);

		verticalLine = rootView.findViewById(R.id.vertical_line_view);
		enLine = rootView.findViewById(R.id.line_en);

		priceIcon = (ImageView) rootView.findViewById(R.id.iv_price);
		timeIcon = (ImageView) rootView.findViewById(R.id.iv_time);
		phoneIcon = (ImageView) rootView.findViewById(R.id.iv_phone);
		// The phone icon is clickable and passes phone_num to showMessage.
		phoneIcon.setOnClickListener(this);

		gotoButton = (TextView) rootView.findViewById(R.id.tv_goto);
		gotoButton.setBackgroundResource(R.drawable.tv_detail_info_btn_bg);
		gotoButton.setOnClickListener(this);

		reserveText = (TextView) rootView.findViewById(R.id.tv_yuding_text);
		reserveText.setOnClickListener(this);
		// 预定文本
		reserveText.setBackgroundResource(R.drawable.tv_detail_info_btn_bg);
	}

	/**
	 * Copies the size chosen by applyStyle onto the content container so it matches the background
	 * image.
	 */
	private void applySize() {
		if (viewContainer != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewContainer.getLayoutParams();
			params.width = dialogWidth;
			params.height = dialogHeight;
			viewContainer.setLayoutParams(params);
		}
	}

	/**
	 * Animates a value from 0 to 1 over 300 ms. The update listener copies it into alpha and both
	 * scale axes, so the card fades and grows together. onShown is called at the end.
	 */
	private void animateIn() {
		// 展示动画
		ObjectAnimator animator = ObjectAnimator.ofFloat(viewContainer, "scale", 0, 1);
		animator.setDuration(300);
		animator.start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				viewContainer.setAlpha(value);
				viewContainer.setScaleX(value);
				viewContainer.setScaleY(value);
			}
		});

		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (detailListener != null) {
					detailListener.onShown();
				}
			}
		});
	}

	/**
	 * Switches between the Chinese and English layouts and fills them from detailInfo. It then
	 * rebuilds the scene button. detailInfo must already be set and have a non-null title.
	 */
	private void populateContent() {

		if (CommonUtils.isChineseLanguage(MyApplication.appContext)) {
			// 中文
			titleCn.setVisibility(View.VISIBLE);
			bottomBracket.setVisibility(View.VISIBLE);
			topBracket.setVisibility(View.VISIBLE);
			verticalLine.setVisibility(View.VISIBLE);

			titleEn.setVisibility(View.GONE);
			contentEn.setVisibility(View.GONE);
			enLine.setVisibility(View.GONE);

			titleCn.setText(detailInfo.title.toUpperCase());

			String content = detailInfo.content;
			if (content != null) {
				//截取字符串
				content = content.replaceAll("\r", "");
				String[] contents = content.split("\n");
				if (contents != null && contents.length > 0) {

					// A card shown again without dismiss drops the columns of the last show.
					for (int i = 0; i < lineViews.size(); i++) {
						scrollContainer.removeView(lineViews.get(i));
					}
					lineViews.clear();
					// Each line becomes its own TextView column. With setEms(1) the characters
					// stack into a column one em wide.
					for (int i = 0; i < contents.length; i++) {
						TextView textView = new TextView(context);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						textView.setText(contents[i]);

						// Empty lines keep their column but with a text size of 0, so they take
						// almost no room.
						if (contents[i].length() < 1) { // 长度太短
							textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 0);
						} else {
							textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
						}

						textView.setTextColor(Color.parseColor("#693200"));
						textView.setLineSpacing(-DensityUtil.dpToPx(0), 1.0f);
						textView.setTypeface(MyApplication.primaryTypeface);
						textView.setGravity(Gravity.CENTER);
						//显示几个字
						textView.setEms(1);
						// The ids 100, 101, and so on let each column refer to the one before it
						// in its LEFT_OF rule.
						textView.setId(i + 100);

						if (i == 0) {
							// The first column sits left of the vertical divider with a 13 dp gap.
							params.addRule(RelativeLayout.LEFT_OF, R.id.vertical_line_view);
							params.rightMargin = DensityUtil.dpToPx(13);

							// Posted so the first column has been measured. The divider is then
							// made as tall as that column.
							UiHandler.getInstance().post(new Runnable() {
								@Override
								public void run() {
									if (lineViews != null && lineViews.size() > 0) {
										RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) verticalLine.getLayoutParams();
										params.height = lineViews.get(0).getHeight();
										verticalLine.setLayoutParams(params);
									}
								}
							});

						} else {
							// Each later column goes left of the previous one with a 9.5 dp gap,
							// so the lines read from right to left. For example, column 102 sits
							// left of 101.
							params.addRule(RelativeLayout.LEFT_OF, i + 100 - 1);
							params.rightMargin = DensityUtil.dpToPx(9.5f);
						}

						lineViews.add(textView);
						scrollContainer.addView(textView, params);
					}
				}
			}

		} else {

			titleCn.setVisibility(View.GONE);
			// The more button is hidden only in the English layout; the Chinese branch does not
			// touch it.
			moreButtonLayout.setVisibility(View.GONE);
			bottomBracket.setVisibility(View.GONE);
			topBracket.setVisibility(View.GONE);
			verticalLine.setVisibility(View.GONE);

			titleEn.setVisibility(View.VISIBLE);
			contentEn.setVisibility(View.VISIBLE);
			enLine.setVisibility(View.VISIBLE);

			// Enlarges the goto button's touch area by 80 dp in the second direction passed to
			// expandTouchArea. The first direction is left at 0.
			ViewShadowHelper.getInstance().expandTouchArea(gotoButton, 0, DensityUtil.dpToPx(80));
			titleEn.setText(detailInfo.title.toUpperCase());
			contentEn.setText(detailInfo.content);
		}

		// The scene button needs a non-null action_type. Then it appears if that array has entries
		// or scene is nonzero. The one of the last show goes first, as dismiss may not have run.
		gotoThereContent.removeView(gotoSceneButton);
		if (detailInfo.action_type != null
				&& (detailInfo.action_type.length > 0 || detailInfo.scene != 0)) {
			// 有剧情  ，增加剧情按钮
			gotoSceneButton = new TextView(context);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( DensityUtil.dpToPx(52),
					DensityUtil.dpToPx(19));

			Logger.debug(" tv_goto " + gotoButton.getVisibility());

			// show sets gotoButton's visibility before calling bindTemplate, so this check sees
			// the current template state. The scene button is centred when goto is hidden and
			// placed 24 dp to its right otherwise.
			if (gotoButton.getVisibility() == View.GONE) {
                 params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else {
				params.addRule(RelativeLayout.RIGHT_OF, R.id.tv_goto);
				params.leftMargin = DensityUtil.dpToPx(24);
			}

			gotoSceneButton.setTextColor(Color.WHITE);
			gotoSceneButton.setGravity(Gravity.CENTER);
			gotoSceneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			gotoSceneButton.setId(R.id.goto_scene);
			gotoSceneButton.setOnClickListener(this);

			gotoThereContent.addView(gotoSceneButton, params);

			if (CommonUtils.isChineseLanguage(MyApplication.appContext)) {
				gotoSceneButton.setTypeface(MyApplication.secondaryTypeface);
			} else {
				gotoSceneButton.setTypeface(MyApplication.calligraphyTypeface);
				gotoSceneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			}

			gotoSceneButton.setText(CommonUtils.translate("jin_ru"));
			gotoSceneButton.setBackgroundResource(R.drawable.tv_detail_info_btn_bg);
			// The scene button gets a touch area expanded by 10 px and 80 dp. The first value is
			// passed as raw pixels, not converted from dp.
			ViewShadowHelper.getInstance().expandTouchArea(gotoSceneButton, 10, DensityUtil.dpToPx(80));
		}

	}

	public View getView() {
		return rootView;
	}

	/**
	 * Sets the goto label, stores the template and picks the backdrop tint. It then fills the
	 * content and places the four images. It reads detailInfo, so show must have set it first.
	 */
	public void bindTemplate(AnnotationTemplate template) {

		gotoButton.setText(CommonUtils.translate("dao_hang"));
		if (CommonUtils.isChineseLanguage(MyApplication.appContext)) {
			gotoButton.setTypeface(MyApplication.secondaryTypeface);
		} else {
			gotoButton.setTypeface(MyApplication.calligraphyTypeface);
			gotoButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}

		this.template = template;

		//第一次在app--》rootParent
		if (CommonUtils.isFirstInApp(context)) {
			// On first app use the backdrop is fully transparent. Otherwise it is black at alpha
			// 0x60, about 38% opacity.
			rootParent.setBackgroundColor(Color.parseColor("#00000000"));
		} else {
			rootParent.setBackgroundColor(Color.parseColor("#60000000"));
		}

		populateContent(); // 加载内容信息

		////////////////////////// 读取对应的URL  //////////////////
		String priceURL = imageUrl(detailInfo.price);
		String timeURL = imageUrl(detailInfo.time);
		String phoneURL = imageUrl(detailInfo.phone);
		String url = imageUrl(detailInfo.bottom_image);

		// Each of the four images is shown and positioned, or hidden, by its own entry in
		// detailInfo.
		placeImage(url, bottomImage, detailInfo.bottom_image);
		placeImage(priceURL, priceIcon, detailInfo.price);
		placeImage(phoneURL, phoneIcon, detailInfo.phone);
		placeImage(timeURL, timeIcon, detailInfo.time);

        
		// Posted so the scroll reset runs after the new content has been laid out, starting each
		// show at the top.
		UiHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);// 会滚动到初始位置
			}
		});
	}

	/**
	 * Starts the card at scale 0 so it does not flash at full size before animateIn. It stores the
	 * info, sets the goto and reservation buttons, and applies style, size and content before
	 * animating.
	 */
	public void show(MarkDetailInfo info, AnnotationTemplate template) {

		viewContainer.setScaleX(0);
		viewContainer.setScaleY(0);
		detailInfo = info;

		// A null template hides the goto button. populateContent relies on this when it places the
		// scene button.
		if (template == null) {
			gotoButton.setVisibility(View.GONE);
		} else {
			gotoButton.setVisibility(View.VISIBLE);
		}

		// 预定文本只在此时显示
		if (detailInfo.id == 190) {
			// Only the entry with id 190 shows the reservation text, placed 24 dp right of the
			// goto button.
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) reserveText.getLayoutParams();
			params.addRule(RelativeLayout.RIGHT_OF, R.id.tv_goto);
			params.leftMargin = DensityUtil.dpToPx(24);
			reserveText.setLayoutParams(params);

			reserveText.setText(CommonUtils.translate("yu_ding"));
			reserveText.setVisibility(View.VISIBLE);
			if (CommonUtils.isChineseLanguage(MyApplication.appContext)) {
				reserveText.setTypeface(MyApplication.secondaryTypeface);
			} else {
				reserveText.setTypeface(MyApplication.calligraphyTypeface);
				reserveText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			}

		} else {
			reserveText.setVisibility(View.GONE);
		}

		//////////// 根据类型  选择不同的背景  //////////////////
		if (detailInfo != null) {

			// The background and the size come from the same applyStyle call, so they always match
			// for types 1 to 3.
			viewContainer.setBackgroundResource(applyStyle(detailInfo.type));
			applySize(); // 调整布局以适应图片

			// 绑定数据   convert data
			bindTemplate(template);
		}
		animateIn();
	}

	/**
	 * Calls onDismissed first, then removes the run-time columns and the scene button, and clears
	 * the container background.
	 */
	public void dismiss() {
		if (detailListener != null) {
			detailListener.onDismissed();
		}

		// Removes the columns and the scene button added by populateContent so the next show starts
		// with an empty container.
		gotoThereContent.removeView(gotoSceneButton);
		for (int i = 0; i < lineViews.size(); i++) {
			TextView child = lineViews.get(i);
			scrollContainer.removeView(child);
		}
		lineViews.clear();
		viewContainer.setBackgroundResource(0);
	}

	@Override
	public void onClick(View v) {

		// Every tap on this card is ignored while ClickGuard.isRapidTap reports true.
		if (ClickGuard.isRapidTap()) return;

		switch (v.getId()) {
		case R.id.rl_root_parent: // 父容器
			dismiss();
			break;
			
		case R.id.iv_phone:
			// The phone number is passed to the callback's showMessage; nothing is dialled here.
			if (detailListener != null)
				detailListener.showMessage(detailInfo.phone_num);
			break;

		case R.id.tv_yuding_text:
			// Opens a fixed web address with an ACTION_VIEW intent started from the stored
			// context.
			Uri uri = Uri.parse("http://www.reservation.example/");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
			break;

		case R.id.tv_goto: // 到导航
			SoundManager.getInstance().playSound(context, R.raw.btn_sound);
			if (detailListener != null)
				detailListener.onGoThere(template);
			break;

		case R.id.goto_scene: // 剧情->跳转
			SoundManager.getInstance().playSound(context, R.raw.jinru_music);
			// The jump waits 1000 ms after the sound starts. It then jumps only when scene is
			// nonzero and a listener exists, but always dismisses the card.
			UiHandler.getInstance().postDelayed(1000, new Runnable() { 
				@Override
				public void run() {
					if (detailInfo.scene != 0 && sceneListener != null) {
						sceneListener.jumpToScene(detailInfo.scene);
					}
					dismiss();
				}
			});
			break;
		}
	}
}
