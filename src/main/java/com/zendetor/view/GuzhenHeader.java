/*
 * Shows a user avatar whose look comes from three styleable attributes, read by index: a clickable
 * flag that defaults to true, an optional background and an optional corner flag image. A
 * background adds 2 dp of padding around the avatar image, and a missing flag resource hides the
 * flag. Tapping the avatar opens UserCenterActivity with a user_id extra and posts a
 * UserCenterOpenedEvent on the EventBus. That happens only when clicking is enabled and a nonzero
 * userId has been set through setUserId or the public field.
 */
package com.zendetor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendetor.R;
import com.zendetor.event.UserCenterOpenedEvent;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.Logger;
import com.zendetor.ui.community.UserCenterActivity;
import com.luck.picture.lib.eventbus.EventBus;

/**
 * 用户头像控件
 */

@SuppressLint("AppCompatCustomView")
public class GuzhenHeader extends RelativeLayout implements View.OnClickListener {


    /**
     * Holds the layout whose height limits the avatar, as its own comment says.
     */
    private RelativeLayout headerRootLayout; //头像上限制高度的layout
    /**
     * Wraps the image and carries the optional background. Its padding is what makes that
     * background visible around the image.
     */
    private RelativeLayout headerLayout;
    private ImageView headerImage;
    private ImageView headerFlag;

    private int backgroundRes = 0;
    private int flagRes = 0;

    /**
     * Zero means no user. A tap then only logs and does not open the user center.
     */
    public int userId = 0;

    /**
     * Ends up 2 dp in pixels when a background is set and 0 otherwise.
     */
    private int padding; //暂时用作 背景宽度

    /**
     * Taken from styleable index 0, defaulting to true. It can be changed later through
     * setCanClickable.
     */
    private boolean canClickable;


    public GuzhenHeader(Context context) {
        this(context, null);
    }

    public GuzhenHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuzhenHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @SuppressLint("WrongConstant")
    private void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_user_header, this);
        headerRootLayout = (RelativeLayout) view.findViewById(R.id.header_root_layout);
        headerLayout = (RelativeLayout) view.findViewById(R.id.header_layout);
        headerImage = (ImageView) view.findViewById(R.id.header);
        // Only the avatar image is registered, so onClick only ever sees R.id.header.
        headerImage.setOnClickListener(this);

        headerFlag = (ImageView) view.findViewById(R.id.header_flag);


        // The indices 0, 1 and 2 below follow the attribute order of the GuzhenHeader styleable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GuzhenHeader);

        canClickable = typedArray.getBoolean(0,true);

        // Zero means the attribute was not supplied.
        backgroundRes = typedArray.getResourceId(1,0);
        if (backgroundRes != 0) {
            // Leaves a 2 dp band on each side of the image in which the background resource shows.
            padding = DensityUtil.dpToPx(2);
            headerLayout.setPadding(padding, padding, padding, padding);
            headerLayout.setBackgroundResource(backgroundRes);
        } else {
            // Sets the padding explicitly to zero, so an inflated layout padding does not persist.
            padding = DensityUtil.dpToPx(0);
            headerLayout.setPadding(padding, padding, padding, padding);
        }

        flagRes = typedArray.getResourceId(2,0);
        if (flagRes != 0) {
            headerFlag.setVisibility(VISIBLE);
            headerFlag.setBackgroundResource(flagRes);
        } else {
            headerFlag.setVisibility(GONE);
        }

        // The TypedArray must be recycled once all values are read. Reading it after this line is
        // not allowed.
        typedArray.recycle();
    }

    public ImageView getHeader() {
        return headerImage;
    }

    public ImageView getHeaderFlag() {
        return headerFlag;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.header:
                if (canClickable) {
                    Intent intent = new Intent(getContext(), UserCenterActivity.class);
                    if (userId == 0) {
                        Logger.log("没有给头像设置tag，无法跳转");
                    } else {
                        intent.putExtra("user_id", userId);
                        getContext().startActivity(intent);
                        // The event is posted right after the start request, whether or not the
                        // new screen has appeared yet.
                        EventBus.getDefault().post(new UserCenterOpenedEvent());
                    }
                }
                break;
        }
    }

    public void setCanClickable(boolean canClickable) {
        this.canClickable = canClickable;
    }

    /**
     * The size goes into layout params, so it is in pixels. The cast requires the flag's parent to
     * be a RelativeLayout.
     */
    public void setHeaderFlagSize(int size) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) headerFlag.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        headerFlag.setLayoutParams(layoutParams);
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
