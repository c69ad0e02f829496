package com.zendetor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zendetor.MyApplication;

/**
 * A TextView in the app's secondary typeface (the one the community tabs use).
 */
@SuppressLint("AppCompatCustomView")
public class MyTypeFaceTextView extends TextView {

    public MyTypeFaceTextView(Context context) {
        this(context, null);
    }

    public MyTypeFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyApplication.secondaryTypeface);
    }
}
