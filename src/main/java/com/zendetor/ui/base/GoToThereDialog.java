/*
 * Two-button confirmation dialog with a title. Its layout and views are bound in onCreate, which
 * Dialog runs on the first show. A tap on the sure or cancel text calls the matching
 * ActionListener method and then dismisses the dialog, but with no listener set the tap does
 * nothing. Touches outside the dialog do not cancel it.
 */
package com.zendetor.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.R;

public class GoToThereDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView cancelView;
    private TextView sureView;
    /**
     * Set by the caller and may stay null.
     */
    public ActionListener listener;
    private RelativeLayout contentLayout;

    public GoToThereDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each view is null until onCreate has run, so calling this before show throws
     * NullPointerException.
     */
    public void setTexts(String title, String cancel, String sure) {
        titleView.setText(title);
        cancelView.setText(cancel);
        sureView.setText(sure);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                if (listener != null) {
                    listener.onConfirm();
                    dismiss();
                }
                break;
            case R.id.tv_cancle:
                if (listener != null) {
                    listener.onCancel();
                    dismiss();
                }
                break;
        }
    }

    public interface ActionListener {
        void onConfirm();

        void onCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.go_to_there_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        cancelView = (TextView) findViewById(R.id.tv_cancle);
        sureView = (TextView) findViewById(R.id.tv_sure);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_goto_there_content);
        contentLayout.setBackgroundResource(R.drawable.go_to_there_view);
        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }
}
