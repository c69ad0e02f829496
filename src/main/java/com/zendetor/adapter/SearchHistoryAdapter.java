/*
 * Fills a ListView with AnnotationTemplate rows. Each row shows the template's name in the device
 * language and, depending on the template's scene, either one "go to" button or a pair of "go
 * here" and "enter scene" buttons. getView reuses rows through a holder kept as the row's tag and
 * stores the template as the tag of each button, so onClick can pass it to the AnnotationEditView
 * listener. markPoints is only handed on when a template whose key is "special" is chosen. Taps
 * that ClickGuard reports as rapid are dropped.
 */
package com.zendetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.bean.AnnotationTemplate;
import com.zendetor.bean.MarkPoint;
import com.zendetor.tool.ClickGuard;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.ViewShadowHelper;
import com.zendetor.ui.callback.AnnotationEditView;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * setTemplates may set this to null; getCount treats null as an empty list.
     */
    private List<AnnotationTemplate> templates = new ArrayList<>();
    private ArrayList<ArrayList<MarkPoint>> markPoints = new ArrayList<>();
    private Context context;
    private AnnotationEditView listener;

    public SearchHistoryAdapter(Context context, AnnotationEditView listener){
        this.context = context;
        this.listener = listener;
    }

    public void setMarkPoints(ArrayList<ArrayList<MarkPoint>> markPoints) {
        this.markPoints = markPoints;
    }

    public void setTemplates(List<AnnotationTemplate> templates) {
        this.templates = templates;
    }

    @Override
    public int getCount() {
        if(templates==null || templates.size()==0){
            return 0;
        }else{
            return templates.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Every position gives null and id 0; the row's template is reachable through its tag
        // under R.id.search_id set in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHistoryHolder holder;
        // Views are looked up and listeners and enlarged touch areas set only when a row is first
        // inflated; recycled rows keep them.
        if(convertView == null){
            holder = new SearchHistoryHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_search_histroy_item,null);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_history_item);
            holder.gotoIcon = (ImageView) convertView.findViewById(R.id.iv_go_to_label);
            holder.gotoParent = (RelativeLayout) convertView.findViewById(R.id.rl_goto_btn_parent);
            holder.gotoParent.setOnClickListener(this);
            holder.twoButtonParent = (RelativeLayout) convertView.findViewById(R.id.rl_two_btn_parent);
            holder.gotoHereIcon = (ImageView) convertView.findViewById(R.id.iv_go_to_here);
            holder.enterSceneIcon = (ImageView) convertView.findViewById(R.id.iv_btn_enter_scene);
            holder.gotoHereIcon.setOnClickListener(this);
            holder.enterSceneIcon.setOnClickListener(this);
            ViewShadowHelper.getInstance().expandTouchArea(holder.gotoHereIcon, DensityUtil.dpToPx(10), DensityUtil.dpToPx(20));
            ViewShadowHelper.getInstance().expandTouchArea(holder.enterSceneIcon, DensityUtil.dpToPx(10), DensityUtil.dpToPx(20));
            // The holder is the plain tag, while the template goes under the keyed tag search_id,
            // so the two do not overwrite each other.
            convertView.setTag(holder);
        }else{
            holder = (SearchHistoryHolder) convertView.getTag();
        }

        AnnotationTemplate template = templates.get(position);
        // Both branches set the bottom margin because rows are reused: scene 0 shows the single
        // button with a 12.5 dp margin, and any other scene shows two buttons with margin 0.
        if(template.scene == 0){
            holder.gotoParent.setVisibility(View.VISIBLE);
            holder.twoButtonParent.setVisibility(View.GONE);
            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) holder.textView.getLayoutParams();
            textParams.bottomMargin = DensityUtil.dpToPx(12.5f);
            holder.textView.setLayoutParams(textParams);
        }else{
            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) holder.textView.getLayoutParams();
            textParams.bottomMargin = 0;
            holder.textView.setLayoutParams(textParams);
            holder.gotoParent.setVisibility(View.GONE);
            holder.twoButtonParent.setVisibility(View.VISIBLE);
        }
        if(CommonUtils.isChineseLanguage(context)) {
            holder.gotoHereIcon.setBackgroundResource(R.drawable.gotohere_cn);
            holder.gotoIcon.setBackgroundResource(R.drawable.gotohere_cn);
            holder.enterSceneIcon.setBackgroundResource(R.drawable.serch_enter_cn);
        }else{
            holder.gotoIcon.setBackgroundResource(R.drawable.gotohere_en);
            holder.gotoHereIcon.setBackgroundResource(R.drawable.gotohere_en);
            holder.enterSceneIcon.setBackgroundResource(R.drawable.serch_enter_en);
        }

        // Every clickable view carries the current template, and onClick casts v.getTag() back to
        // AnnotationTemplate.
        holder.gotoParent.setTag(template);
        holder.gotoHereIcon.setTag(template);
        holder.enterSceneIcon.setTag(template);
        convertView.setTag(R.id.search_id,template);
        if(CommonUtils.isChineseLanguage(context)) {
            holder.textView.setText(template.name);
        }else{
            holder.textView.setText(template.name_en);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The rapid-tap check runs before the tag is read, so a dropped tap has no effect.
        if(ClickGuard.isRapidTap()){
            return;
        }
        AnnotationTemplate template = (AnnotationTemplate) v.getTag();
        switch (v.getId()){
            case R.id.iv_go_to_here:
            case R.id.rl_goto_btn_parent:
                if(listener != null){
                    // The pick is reported before any navigation, on both click paths.
                    listener.onTemplatePicked(template);
                    // key must be non-null; for "special" the stored markPoints are sent in place
                    // of onTemplateSelected.
                    if(template.key.equals("special")){
                        listener.onPathsLoaded(markPoints);
                    }else{
                        listener.onTemplateSelected(template);
                    }
                }
                break;
            case R.id.iv_btn_enter_scene:
                if(listener != null){
                    listener.onTemplatePicked(template);
                    // The template's scene value is what is passed as the index.
                    listener.onIndexSelected(template.scene);
                }
                break;
        }
    }
    private static class SearchHistoryHolder{
        private TextView textView;
        private ImageView gotoIcon;
        private RelativeLayout gotoParent;
        private RelativeLayout twoButtonParent;
        private ImageView gotoHereIcon;
        private ImageView enterSceneIcon;
    }
}
