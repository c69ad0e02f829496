/*
 * A full-screen composer posts either a comment on a target or a reply to another user's comment,
 * for blog content or for interactive game content. Which one is decided by the intent extras read
 * in onCreate. Typed text turns on the send controls through a TextWatcher. A send tap hands the
 * text and ids to PublishCommentPresenter and disables both send controls until a CommentView
 * callback runs. Success callbacks post a CommentEvent or InteractCommentEvent on the EventBus
 * with the returned data, then close the screen with the bottom transition animations.
 */
package com.zendetor.ui.community;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.bean.CommentDetailInfo;
import com.zendetor.event.CommentEvent;
import com.zendetor.event.InteractCommentEvent;
import com.zendetor.presenter.PublishCommentPresenter;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.AnimationUtils;
import com.zendetor.tool.Logger;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.CommentView;
import com.luck.picture.lib.eventbus.EventBus;
import com.gyf.immersionbar.ImmersionBar;

public class PublishCommentActivity extends BaseActivity implements CommentView {
    private View titleBarParent;
    private View titlePaddingView;
    private Button publishButton;
    private RelativeLayout inputParent;//给点击关闭界面做一个全屏的提示
    private RelativeLayout inputContainer;//输入棒容器
    private EditText inputText;//输入框
    private TextView sendText;
    private ImageView extendIcon;//放大的图标
    private PublishCommentPresenter commentPresenter;
    /**
     * Each id stays -1 when the intent lacks its extra, and onClick treats only positive values as
     * set. targetId comes from GameId or Blogid, and commentId and userId are the ids sent with a
     * reply.
     */
    private int targetId = -1;
    private int commentId = -1;
    private int userId = -1;
    /**
     * Set only by a GameId extra; it switches onClick to the game presenter calls.
     */
    private boolean isGameComment = false;


    /**
     * 输入框内容监听，超出长度时提示
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Counts the characters of the trimmed text one by one. Every character past the 10000th
        // re-applies the cursor position, clamped to the current length, and shows a toast, so a
        // long paste can raise several toasts. The text itself is never shortened here.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = inputText.getText();
            String str = editable.toString().trim();
            int len = 0;//字数
            int selEndIndex = Selection.getSelectionEnd(editable);
            for (int i = 0; i < str.length(); i++) {

                len++;
                if (len > 1 * 10000) {
                    Editable editable_new = inputText.getText();

                    int newLen = editable_new.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable_new.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable_new, selEndIndex);
                    ToastUtil.getInstance().showAtOffset("最大长度为300字！", 0);
                }
            }

        }

        // Checks the untrimmed length, so text of only spaces still enables sending. Both send
        // controls switch together between the enabled colours and the greyed-out drawable and
        // colours.
        @Override
        public void afterTextChanged(Editable s) {

            if (s.length() > 0) {
                publishButton.setEnabled(true);
                sendText.setEnabled(true);

                sendText.setTextColor(Color.parseColor("#b98b49"));
                publishButton.setBackgroundResource(R.drawable.fabu_btn_bg);
                publishButton.setTextColor(Color.parseColor("#ffffff"));

            } else {
                publishButton.setEnabled(false);
                sendText.setEnabled(false);

                sendText.setTextColor(Color.parseColor("#bababa"));
                publishButton.setBackgroundResource(R.drawable.fabu_btn_unclickbale_bg);
                publishButton.setTextColor(Color.parseColor("#d2d2d2"));
            }
        }
    };

    /**
     * Must run after setContentView, since it looks up views in the inflated layout. It routes
     * clicks to onClick and starts both send controls disabled, matching afterTextChanged's empty
     * state.
     */
    private void initViews() {

        titleBarParent = findViewById(R.id.ll_titlebar_parent);
        titleBarParent.setOnClickListener(this);
        titlePaddingView = findViewById(R.id.title_padding_view);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) titlePaddingView.getLayoutParams();//取控件当前的布局参数
        // The padding view takes the status bar's height, so the title bar sits below that
        // space.
        linearParams.height = ImmersionBar.getStatusBarHeight(this);
        titlePaddingView.setLayoutParams(linearParams);//使设置好的布局参数应用到控件


        inputParent = (RelativeLayout) findViewById(R.id.rl_input_parent);
        inputParent.setOnClickListener(this);
        inputContainer = (RelativeLayout) findViewById(R.id.rl_input_containor);
        //展开的图标
        extendIcon = (ImageView) findViewById(R.id.iv_input_extend);
        extendIcon.setOnClickListener(this);
        extendIcon.setBackgroundResource(R.drawable.input_extentd_icon);
        //输入框
        inputText = (EditText) findViewById(R.id.et_input_text);
        sendText = (TextView) findViewById(R.id.tv_send_btn);
        sendText.setText("发送");
        sendText.setOnClickListener(this);
        //发送按钮
        publishButton = new TitleBarBuilder(PublishCommentActivity.this)
                .setTitle("发布")
                .setRightButton(R.drawable.fabu_btn_unclickbale_bg, DensityUtil.dpToPx(45.0F), DensityUtil.dpToPx(21.0F), "发送", "#d2d2d2")
                .setRightButtonClickListener(this)
                .setTitleBarColor("#f4f4f4")
                .setBackClickListener(this)
                .getRightButton();
        publishButton.setEnabled(false);
        sendText.setEnabled(false);

        inputText.addTextChangedListener(mTextWatcher);

    }

    /**
     * 展示一个动画
     */
    private void showInputAnimation() {
        // Hiding the send text and the extend icon leaves the title bar's right button as the only
        // visible send control in the expanded layout.
        extendIcon.setVisibility(View.INVISIBLE);
        sendText.setVisibility(View.INVISIBLE);

        // The pivot only affects scaling and rotation. Here it is the left edge, one pixel from
        // the top.
        titleBarParent.setPivotX(0); // 缩放中心点设在View的左侧
        titleBarParent.setPivotY(1);
        AnimationUtils.animateScaleIn(titleBarParent, 500).start();
        titleBarParent.setVisibility(View.VISIBLE);

        // The container grows from its current height to the space the parent leaves below the
        // title bar. For example, a 1920 px parent with a 120 px title bar gives 1800 px. Both
        // heights are read as laid out at this moment.
        int nowHeight = inputContainer.getHeight();
        int paddingHeight = inputParent.getHeight() - titleBarParent.getHeight();
        AnimationUtils.animateHeight(inputContainer, nowHeight, paddingHeight, 500).start();
        shrinkInputMargins();

    }

    /**
     * Animates the input's right margin from its current value to 0 over 500 ms and scales the
     * left margin by the same ratio, so both reach 0 together. With left 20 and right 40 the ratio
     * is 0.5, so at right 20 the left margin is 10. Top and bottom margins are set to 0 on every
     * frame.
     */
    private void shrinkInputMargins() {
        final TextView inputTextView = (TextView) this.findViewById(R.id.et_input_text);
        final RelativeLayout.LayoutParams inputParams = (RelativeLayout.LayoutParams) inputTextView.getLayoutParams();//取控件textView当前的布局参数
        final int oldRight = inputParams.rightMargin;
        final int oldLeft = inputParams.leftMargin;
        final float scale = oldLeft / Float.valueOf(oldRight);
        ValueAnimator anim = ValueAnimator.ofFloat(oldRight, 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float rightMargin = (Float) valueAnimator.getAnimatedValue();

                Logger.debug("showAnimation1   nowHeight=" + rightMargin);

                inputParams.setMargins((int) (rightMargin.intValue() * scale), 0, rightMargin.intValue(), 0);

                inputTextView.setLayoutParams(inputParams);//使设置好的布局参数应用到控件
                inputTextView.requestLayout();
                Logger.debug("showAnimation1   params1.rightMargin=" + inputParams.rightMargin + inputParams.rightMargin + "    params.width= " + inputParams.width);
            }
        });
        anim.setDuration(500);
        anim.start();

    }

    /**
     * Turns both send controls back on once a request has finished, whether it succeeded or
     * failed.
     */
    private void enableSendButtons() {
        sendText.setEnabled(true);
        publishButton.setEnabled(true);
    }

    /**
     * Reply success posts event type 2 with the new reply, and comment success posts type 1 with
     * the returned detail. The game variants do the same with InteractCommentEvent, so listeners
     * tell blog from game by event class and reply from comment by type.
     */
    @Override
    public void onReplySent(CommentDetailInfo.DetailComment reply) {
        //留言成功
        ToastUtil.getInstance().show("对用户评论成功");
        CommentEvent event = new CommentEvent();
        event.type = 2;
        event.payload = reply;
        EventBus.getDefault().post(event);
        finish();
        enableSendButtons();
    }

    @Override
    public void onCommentSent(CommentDetailInfo reply) {
        ToastUtil.getInstance().show("对动态评论成功");
        CommentEvent event = new CommentEvent();
        event.type = 1;
        event.payload = reply;
        EventBus.getDefault().post(event);
        finish();
        enableSendButtons();
    }

    @Override
    public void onGameReplySent(CommentDetailInfo.DetailComment reply) {

        ToastUtil.getInstance().show("对互动用户评论成功");
        InteractCommentEvent event = new InteractCommentEvent();
        event.type = 2;
        event.payload = reply;
        EventBus.getDefault().post(event);
        finish();
        enableSendButtons();
    }

    @Override
    public void onGameCommentSent(CommentDetailInfo reply) {
        ToastUtil.getInstance().show("对互动评论成功");
        InteractCommentEvent event = new InteractCommentEvent();
        event.type = 1;
        event.payload = reply;
        EventBus.getDefault().post(event);
        finish();
        enableSendButtons();
    }

    @Override
    public void onReplyFailed() {
        enableSendButtons();
        ToastUtil.getInstance().show("对用户评论失败");
    }

    @Override
    public void onCommentFailed() {
        enableSendButtons();
        ToastUtil.getInstance().show("对动态评论失败");
    }

    /**
     * Game failures only re-enable sending and show no toast, unlike the blog failures above.
     */
    @Override
    public void onGameCommentFailed() {
        enableSendButtons();
    }

    @Override
    public void onGameReplyFailed() {
        enableSendButtons();
    }

    /**
     * Sets the inherited noExitAnimation flag and applies the same bottom transition pair that
     * onCreate uses on entry.
     */
    @Override
    public void finish() {
        super.finish();
        noExitAnimation = true;
        overridePendingTransition(R.anim.bottom_trans_in, R.anim.bottom_trans_out);
    }

    /**
     * BaseActivity's handler runs first for every click. A tap on the area around the input closes
     * the screen, the extend icon expands the input, and either send control submits.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_input_parent:
                finish();
                break;

            case R.id.iv_input_extend:
                showInputAnimation();
                break;
            case R.id.tv_send_btn:
            case R.id.btn_main_right:
                // The raw text is sent, spaces included. targetId takes precedence, and a reply
                // needs both commentId and userId to be positive. A guest is asked to sign in first.
                if (MyApplication.currentUser == null) {
                    ToastUtil.getInstance().show("请先登录");
                    break;
                }
                String msgContent = inputText.getText().toString();
                if (isGameComment) {

                    if (targetId > 0) {
                        commentPresenter.postGameComment(MyApplication.currentUser.id, targetId, msgContent);
                    } else if (commentId > 0 && userId > 0) {
                        commentPresenter.postUserGameComment(MyApplication.currentUser.id, commentId, userId, msgContent);
                    }

                } else {
                    if (targetId > 0) {
                        commentPresenter.postBlogComment(MyApplication.currentUser.id, targetId, msgContent);
                    } else if (commentId > 0 && userId > 0) {
                        commentPresenter.postUserComment(MyApplication.currentUser.id, commentId, userId, msgContent);
                    }
                }
                // Both controls are disabled as soon as the request is issued, which blocks
                // repeated taps while waiting. A presenter callback turns them back on.
                sendText.setEnabled(false);
                publishButton.setEnabled(false);
                break;

            default:
                break;
        }

    }


    /**
     * The status bar colour is set before super.onCreate, and the window is forced to full size
     * before the layout is set. Extras decide the mode: GameId marks a game comment and sets
     * targetId, Blogid then overrides targetId, and CommentId and UserId fill the reply ids. With
     * GameId 5 and Blogid 9 both present, isGameComment stays true and targetId ends as 9.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarColor("");
        super.onCreate(savedInstanceState);

        this.overridePendingTransition(R.anim.bottom_trans_in, R.anim.bottom_trans_out);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//这里强制使用全屏
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_public_comment);
        initViews();
        // Created within onCreate, before any tap can be handled, so onClick always finds a
        // presenter.
        commentPresenter = new PublishCommentPresenter(this);

        Intent intent = getIntent();
        // UserName only changes the hint to a reply prompt naming that user; it is not sent with
        // the comment.
        if(intent.hasExtra("UserName")){
            inputText.setHint("回复"+intent.getStringExtra("UserName"));
        }
        if (intent.hasExtra("GameId")) {
            isGameComment = true;
            targetId = intent.getIntExtra("GameId", -1);
        }

        if (intent.hasExtra("Blogid")) {
            targetId = intent.getIntExtra("Blogid", -1);
        }
        if (intent.hasExtra("CommentId")) {
            commentId = intent.getIntExtra("CommentId", -1);
        }
        if (intent.hasExtra("UserId")) {
            userId = intent.getIntExtra("UserId", -1);
        }
    }

    /**
     * Unregisters from the EventBus when registered, sets the ids back to -1, and detaches and
     * clears the presenter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        targetId = -1;
        commentId = -1;
        userId = -1;
        if (null != commentPresenter) {
            commentPresenter.detach();
            commentPresenter = null;
        }

    }
}
