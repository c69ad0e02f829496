/*
 * Wraps the title bar views in an Activity's layout, found by fixed ids, and configures them
 * through setters that return the builder for chaining. The Activity's content must already
 * contain the titleBar view, and the back icon starts as the default drawable. Listener setters
 * check visibility when they run, so visibility calls must come first; the right button and right
 * text each hide the other when given a listener.
 */
package com.zendetor.tool;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.R;

/**
 * 创建通用TitleBar的工厂
 */

public class TitleBarBuilder {

    private RelativeLayout titleBar;

    private TextView titleText;
    private Button rightButton;
    private TextView rightText;
    private ImageView backIcon;
    private RelativeLayout backParent;
    private View bottomLine;

    public TitleBarBuilder(Activity contexts) {
        this.titleBar = (RelativeLayout) contexts.findViewById(R.id.titleBar);
        this.titleText = (TextView) titleBar.findViewById(R.id.main_title);
        this.backIcon = (ImageView) titleBar.findViewById(R.id.btn_back_main);
        this.rightButton = (Button) titleBar.findViewById(R.id.btn_main_right);
        this.rightText = (TextView) titleBar.findViewById(R.id.main_right_text);
        this.backParent = (RelativeLayout) titleBar.findViewById(R.id.rl_back_parent);
        this.bottomLine = titleBar.findViewById(R.id.lineBottom);
        // 默认返回图标
        setBackIcon(R.drawable.picture_back);

    }

    public TitleBarBuilder hideBottomLine(){
        this.bottomLine.setVisibility(View.GONE);
        return this;
    }

    /**
     * textSize is in dp, and textColor must be a string that Color.parseColor accepts, such as
     * #RRGGBB, or it throws.
     */
    public TitleBarBuilder setRightText(float textSize, String textColor, String text) {
        rightText.setText(text);
        rightText.setTextColor(Color.parseColor(textColor));
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        rightText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * A resource id of 0 or less hides the icon.
     */
    public TitleBarBuilder setBackIcon(int backIcon) {
        this.backIcon.setVisibility(backIcon > 0 ? View.VISIBLE : View.GONE);
        this.backIcon.setImageResource(backIcon);
        return this;
    }

    /**
     * A background id of 0 hides the button, but size, text and color are still applied; width and
     * height are layout-param values, so pixels or a LayoutParams constant.
     */
    public TitleBarBuilder setRightButton(int backgroundRes, int width,
                                          int height, String text, String textColor) {
        this.rightButton.setVisibility(backgroundRes > 0 ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.rightButton
                .getLayoutParams();
        params.width = width;
        params.height = height;
        this.rightButton.setText(text);
        this.rightButton.setTextColor(Color.parseColor(textColor));
        this.rightButton.setLayoutParams(params);
        this.rightButton.setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * Attaches only when the back area is visible at call time, so an area hidden now gets no
     * listener even if it is shown later.
     */
    public TitleBarBuilder setBackClickListener(View.OnClickListener backClickListener) {
        if (backParent.getVisibility() == View.VISIBLE) {
            this.backParent.setOnClickListener(backClickListener);
        }
        return this;
    }

    /**
     * A null or empty title keeps the text already shown.
     */
    public TitleBarBuilder setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        return this;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public TitleBarBuilder setTitleBarColor(int titleBarColor) {
        if (titleBar != null)
            titleBar.setBackgroundColor(titleBarColor);
        return this;
    }

    /**
     * Only a visible button gets the listener, and the right text is then hidden;
     * setRightTextClickListener does the reverse, so the last call that applies decides which
     * control remains.
     */
    public TitleBarBuilder setRightButtonClickListener(View.OnClickListener rightButtonClickListener) {
        if (rightButton.getVisibility() == View.VISIBLE) {
            this.rightText.setVisibility(View.GONE);
            this.rightButton.setOnClickListener(rightButtonClickListener);
        }
        return this;
    }

    public TitleBarBuilder setTitleBarColor(String titleBarColor) {
        if (titleBar != null)
            titleBar.setBackgroundColor(Color.parseColor(titleBarColor));
        return this;
    }

    /**
     * The title bar's layout params must be margin params, or the cast throws.
     */
    public TitleBarBuilder setTopMargin(int topMargin) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
        marginLayoutParams.topMargin = topMargin;
        titleBar.setLayoutParams(marginLayoutParams);
        return this;
    }

    public TitleBarBuilder setRightTextClickListener(View.OnClickListener rightTextClickListener) {
        if (rightText.getVisibility() == View.VISIBLE) {
            this.rightButton.setVisibility(View.GONE);
            this.rightText.setOnClickListener(rightTextClickListener);
        }
        return this;
    }

    /**
     * 右侧区域可见
     */
    public TitleBarBuilder showRightView() {
        ((View) rightButton.getParent()).setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBarBuilder setBackVisibility(int visibility) {
        backParent.setVisibility(visibility);
        return this;
    }

    public TitleBarBuilder build() {
        return this;
    }

    /**
     * The back button finishes the activity through its onClick (BaseActivity handles
     * rl_back_parent).
     */
    public TitleBarBuilder build(Activity activity) {
        // The activity must implement View.OnClickListener or the cast throws, and the same
        // visibility rule as setBackClickListener applies.
        return setBackClickListener((View.OnClickListener) activity);
    }
}
