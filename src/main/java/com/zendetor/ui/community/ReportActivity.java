/*
 * A report screen shows which user and content are being reported and lets the user pick one of
 * six categories. It then sends the item id with that category through ReportPresenter. Each
 * category row maps to a fixed code from 1 to 6 stored in selectedType, and selectIcon keeps only
 * the chosen row's icon in the selected drawable. The item arrives as a serialized CommubityInfo
 * under the "userInfo" extra and must be present, because onCreate reads its user name and content
 * at once. Presenter results only show a toast, and the screen stays open in both cases.
 */
package com.zendetor.ui.community;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.presenter.ReportPresenter;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.RefreshableView;

/**
 * 举报
 */
public class ReportActivity extends BaseActivity implements RefreshableView {

    //举报的对象
    private CommubityInfo targetInfo;
    //标题和内容
    private TextView reportTitle;
    private TextView reportContent;

    private LinearLayout adLayout;
    private ImageView adIcon;
    private TextView adText;

    private LinearLayout harassmentLayout;
    private ImageView harassmentIcon;
    private TextView harassmentText;

    private LinearLayout harmfulLayout;
    private ImageView harmfulIcon;
    private TextView harmfulText;

    private LinearLayout illegalLayout;
    private ImageView illegalIcon;
    private TextView illegalText;

    private LinearLayout obsceneLayout;
    private ImageView obsceneIcon;
    private TextView obsceneText;

    private LinearLayout hypeLayout;
    private ImageView hypeIcon;
    private TextView hypeText;

    /**
     * -1 means no category has been chosen, and the report button refuses to send until a row sets
     * a code from 1 to 6. selectedIcon is the icon currently drawn as selected, and it is null
     * before the first choice.
     */
    private int selectedType = -1;
    private ImageView selectedIcon = null;
    private Button reportButton;

    private ReportPresenter reportPresenter;

    /**
     * Resets the previous choice's icon to the normal drawable and marks the new one selected.
     * Tapping the row already chosen changes nothing, so at most one icon is drawn selected.
     */
    private void selectIcon(ImageView iv) {
        if (iv != selectedIcon) {
            if (selectedIcon != null) {
                selectedIcon.setBackgroundResource(R.drawable.btn_report_normal);
            }
            iv.setBackgroundResource(R.drawable.btn_report_selected);
            selectedIcon = iv;
        }
    }

    /**
     * Looks up the six category rows, their icons and their labels, and registers this activity
     * for row clicks. Every icon starts in the normal drawable, which matches selectedType being
     * -1.
     */
    private void initCategoryViews() {
        adLayout = (LinearLayout) this.findViewById(R.id.ll_laji_yingxiao);
        harassmentLayout = (LinearLayout) this.findViewById(R.id.ll_feibangruma);
        harmfulLayout = (LinearLayout) this.findViewById(R.id.ll_youhai_xinxi);
        illegalLayout = (LinearLayout) this.findViewById(R.id.ll_weifa_xinxi);
        obsceneLayout = (LinearLayout) this.findViewById(R.id.ll_yinhui_seqing);
        hypeLayout = (LinearLayout) this.findViewById(R.id.ll_chaoxi);

        adLayout.setOnClickListener(this);
        harassmentLayout.setOnClickListener(this);
        harmfulLayout.setOnClickListener(this);
        illegalLayout.setOnClickListener(this);
        obsceneLayout.setOnClickListener(this);
        hypeLayout.setOnClickListener(this);

        adIcon = (ImageView) this.findViewById(R.id.iv_laji_yingxiao);
        harassmentIcon = (ImageView) this.findViewById(R.id.iv_feibangruma);
        harmfulIcon = (ImageView) this.findViewById(R.id.iv_youhai_xinxi);
        illegalIcon = (ImageView) this.findViewById(R.id.iv_weifa_xinxi);
        obsceneIcon = (ImageView) this.findViewById(R.id.iv_yinhui_seqing);
        hypeIcon = (ImageView) this.findViewById(R.id.iv_chaoxi);
        adText = (TextView) this.findViewById(R.id.tv_laji_yingxiao);
        harassmentText = (TextView) this.findViewById(R.id.tv_feibangruma);
        harmfulText = (TextView) this.findViewById(R.id.tv_youhai_xinxi);
        illegalText = (TextView) this.findViewById(R.id.tv_weifa_xinxi);
        obsceneText = (TextView) this.findViewById(R.id.tv_yinhui_seqing);
        hypeText = (TextView) this.findViewById(R.id.tv_chaoxi);

        adIcon.setBackgroundResource(R.drawable.btn_report_normal);
        harassmentIcon.setBackgroundResource(R.drawable.btn_report_normal);
        harmfulIcon.setBackgroundResource(R.drawable.btn_report_normal);
        illegalIcon.setBackgroundResource(R.drawable.btn_report_normal);
        obsceneIcon.setBackgroundResource(R.drawable.btn_report_normal);
        hypeIcon.setBackgroundResource(R.drawable.btn_report_normal);

    }

    /**
     * The button is not disabled and the selection is kept, so the same report can be sent again.
     */
    @Override
    public void onSubmitSuccess() {
        ToastUtil.getInstance().show("谢谢您的举报，我们审核后回复您");
    }

    @Override
    public void onSubmitFailed() {
        ToastUtil.getInstance().show("举报失败");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Codes by row: ll_laji_yingxiao 1, ll_feibangruma 2, ll_youhai_xinxi 3, ll_weifa_xinxi 4,
        // ll_yinhui_seqing 5, ll_chaoxi 6. Tapping another row replaces both the code and the
        // highlighted icon.
        switch (v.getId()) {
            case R.id.ll_laji_yingxiao:
                selectedType = 1;
                selectIcon(adIcon);
                break;
            case R.id.ll_feibangruma:
                selectedType = 2;
                selectIcon(harassmentIcon);
                break;
            case R.id.ll_youhai_xinxi:
                selectedType = 3;
                selectIcon(harmfulIcon);
                break;
            case R.id.ll_weifa_xinxi:
                selectedType = 4;
                selectIcon(illegalIcon);
                break;
            case R.id.ll_yinhui_seqing:
                selectedType = 5;
                selectIcon(obsceneIcon);
                break;
            case R.id.ll_chaoxi:
                selectedType = 6;
                selectIcon(hypeIcon);
                break;
            // Without a chosen category a toast asks for one and nothing is sent; otherwise
            // targetInfo.id and the code go to the presenter.
            case R.id.btn_report:
                if (selectedType < 0) {
                    ToastUtil.getInstance().show("请选择举报类型");
                    return;
                } else {
                    reportPresenter.report(targetInfo.id, selectedType);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, in the same colour as the title bar below.
        setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // A null name or content shows as the text null through String.valueOf, but a missing
        // extra or a null user fails when the texts are built.
        this.targetInfo = (CommubityInfo) this.getIntent().getSerializableExtra("userInfo");
        initCategoryViews();

        new TitleBarBuilder(this)
                .setTitle("举报")
                .setTitleBarColor("#f4f4f4")
                .setBackClickListener(this);

        this.reportTitle = (TextView) this.findViewById(R.id.tv_report_name);
        this.reportContent = (TextView) this.findViewById(R.id.tv_report_content);
        this.reportButton = (Button) this.findViewById(R.id.btn_report);
        reportButton.setOnClickListener(this);
        // Builds "@name：content" with the name in blue and the text in dark grey, rendered through
        // Html.fromHtml. Name and content are HTML-escaped, so markup characters show literally.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<font color='#598abf'>").append("@" + TextUtils.htmlEncode(String.valueOf(targetInfo.user.name)) + "：").append("</font>");
        stringBuffer.append("<font color='#1f1f1f'>").append(TextUtils.htmlEncode(String.valueOf(targetInfo.content))).append("</font>");
        reportContent.setText(Html.fromHtml(stringBuffer.toString()));

        // The title shows the fixed report label in dark grey, then the escaped @name in blue,
        // then a fixed suffix in dark grey.
        StringBuffer stringBuffer2 = new StringBuffer();
        stringBuffer2.append("<font color='#1f1f1f'>").append("举报").append("</font>");
        stringBuffer2.append("<font color='#598abf'>").append("@" + TextUtils.htmlEncode(String.valueOf(targetInfo.user.name))).append("</font>");
        stringBuffer2.append("<font color='#1f1f1f'>").append("的内容：").append("</font>");
        reportTitle.setText(Html.fromHtml(stringBuffer2.toString()));
        // Created last in onCreate, before any click can be handled, so the report button always
        // finds a presenter.
        reportPresenter = new ReportPresenter(this);

    }

    /**
     * Detaches and clears the presenter; the null check covers the case where it was never
     * created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != reportPresenter) {
            reportPresenter.detachView();
            reportPresenter = null;
        }
    }
}
