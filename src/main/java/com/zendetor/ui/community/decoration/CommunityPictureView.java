/*
 * Lays out the pictures of one community post inside a RelativeLayout passed in by the caller. A
 * single picture is fetched as a bitmap and sized by its aspect ratio, and two or more become
 * square thumbnails in a three-column grid. setPictures parses each JSON string into a
 * PictureInfo, keeping the small URL for display and the origin URL for the preview, then
 * showPictures clears the container and picks a path by count. The container's image-url tag marks
 * which content owns it, so a late bitmap callback can tell whether it is still wanted. Taps open
 * PictureSelector's preview of the origin URLs.
 */
package com.zendetor.ui.community.decoration;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetor.R;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.Logger;
import com.zendetor.tool.ui.ImageLoader;
import com.luck.picture.lib.PictureSelector;

import java.util.ArrayList;

public class CommunityPictureView implements View.OnClickListener {

    private String[] pictureUrls;

    private View rootView;

    private int pictureCount = 0;

    private Context context;

    private ArrayList<CommubityInfo.PictureInfo> pictureInfos = new ArrayList<>();

    private ArrayList<String> originUrls = new ArrayList<>();

    private GridLayout gridLayout;

    private ImageView singleImageView;

    private RelativeLayout container;

    private int contentWidth;

    public CommunityPictureView(Context context,RelativeLayout container) {
        this.context = context;
        this.container = container;
        // Usable width is the screen width minus 29dp; it sets both the grid width and the cell
        // size.
        contentWidth = DensityUtil.screenWidth - DensityUtil.dpToPx(29f);
    }

    private void createSingleImageView() {
        // Inflated with a null parent, so it has no layout params until showSingleImage adds it
        // with computed ones.
        singleImageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.layout_community_picture_view, null);
        singleImageView.setOnClickListener(this);
        rootView = singleImageView;
    }

    private void showSingleImage(Bitmap bitmap) {
        // Both sizes are in px: 167dp is used for the short side, and 222dp is the long side of
        // the fixed box.
        int min = DensityUtil.dpToPx(167f);
        int max = DensityUtil.dpToPx(222f);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int wdith = bitmap.getWidth();
        int height = bitmap.getHeight();
        param.leftMargin = DensityUtil.dpToPx(14.4f);
        // 比例不低于 116:154 时按原图比例显示，否则使用固定尺寸
        if (wdith > height) {
            float scale = Float.valueOf(height) / Float.valueOf(wdith);
            // Example: 400x320 gives scale 0.8, which is at least 116/154 (about 0.753), so the
            // height is 167dp and the width 1.25 times that, about 208dp. 400x300 gives 0.75,
            // below the limit, so the box is fixed at 222dp by 167dp.
            if (scale >= 116f / 154f) {
                param.height = min;
                param.width = (int) ((Float.valueOf(wdith) / Float.valueOf(height)) * param.height);
            } else {
                param.width = max;
                param.height = min;
            }
        } else {
            // Square pictures also take this branch: scale 1 gives a 167dp square. A 300x400
            // portrait gives 0.75 and gets the fixed 167dp wide by 222dp tall box.
            float scale = Float.valueOf(wdith) / Float.valueOf(height);
            if (scale >= 116f / 154f) {
                param.width = min;
                param.height = (int) ((Float.valueOf(height) / Float.valueOf(wdith)) * param.width);
            } else {
                param.height = max;
                param.width = min;
            }
        }

        singleImageView.setImageBitmap(bitmap);
        // CENTER_CROP fills the box, cutting off whatever doesn't fit the fixed-size cases.
        singleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(singleImageView, param);
        Logger.debug(" CommunityPictureView checkOnePic end");
    }

    private void showMultiPictures(){
        // Replacing the URL tag means a pending single-image callback for this container sees a
        // mismatch and drops its view.
        container.setTag(R.id.community_item_image_url, "MultPicture");
        int gap = DensityUtil.dpToPx(7f);
        int column = 3;
        int padding = 0;
        // Example: contentWidth 1000px and gap 21px give cells of (1000 - 42) / 3 = 319px.
        int itemWidth = (contentWidth - gap * (column - 1)) / column;

        gridLayout = (GridLayout) LayoutInflater.from(context).inflate(R.layout.layout_commuinity_gird, null);

        for (int i = 0; i < pictureCount; i++) {
            Logger.debug(" setMultPicture i= "+i +" url = "+ pictureInfos.get(i).small);
            final ImageView imageView = new ImageView(context);
            imageView.setOnClickListener(this);

            // All cells share one id so onClick can recognise grid taps; the tag stores the
            // picture's index for the preview.
            imageView.setId(R.id.community_mult_picture);
            imageView.setTag(R.id.community_mult_picture, i);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.height = itemWidth;
            layoutParams.width = itemWidth;

            // Cells whose row index is not 2 get a bottom gap. The middle column gets gaps on both
            // sides, which spaces the three columns.
            if (i / column != 2) {
                layoutParams.bottomMargin = gap;
            }
            if (i % column == 1) {
                layoutParams.leftMargin = gap;
                layoutParams.rightMargin = gap;
            }
            gridLayout.addView(imageView, layoutParams);
            ImageLoader.loadAvatar((Activity) context, pictureInfos.get(i).small, imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rootView = gridLayout;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = contentWidth;
        // This square height is replaced below by the computed row height.
        layoutParams.height = contentWidth;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Rows are (count - 1) / 3 + 1, with a gap between each two rows. Example: 4 pictures
        // give 2 rows and 1 gap. 9 pictures give 3 rows and 2 gaps.
        int rows = (pictureCount - 1) / column + 1;
        int topHeight = rows > 1 ? (rows - 1) * gap : padding;
        // With the 319px example and 9 pictures this is 2 * 21 + 3 * 319 = 999px.
        layoutParams.height = topHeight + rows * itemWidth;
        container.addView(gridLayout, layoutParams);
        // Removes the single-image view if it is still attached to the container.
        if(null!=singleImageView){
            if(null!=singleImageView.getParent()){
                container.removeView(singleImageView);
                Logger.debug("  -----------removeView(iv_only_one_view)");
            }
        }
    }
    private void showPictures(String[] pictureUrls){

        // Each call replaces whatever this container showed before.
        container.removeAllViews();

        if(pictureCount==1){
            createSingleImageView();
            singleImageView.setVisibility(View.VISIBLE);
            final String url = pictureInfos.get(0).small;
            container.setTag(R.id.community_item_image_url, url);
            // Context must be an Activity. If it is destroyed, no load starts and the container
            // stays empty.
            if(!((Activity) context).isDestroyed()){
                Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                        // 容器的标签仍是该图片时才显示
                        if(container.getTag(R.id.community_item_image_url).equals(url)){
                            showSingleImage(bitmap);
                            Logger.debug("showPitureOnView equals =true");
                        }else{
                            Logger.debug("showPitureOnView equals =false");
                            // The container was reassigned while the bitmap loaded, so the view is
                            // hidden and detached.
                            singleImageView.setVisibility(View.GONE);
                            container.removeView(singleImageView);
                        }

                    }
                });
            }
        }else if(pictureCount>1){
                showMultiPictures();
        }
    }

    public void setPictures(final String[] pictureUrls) {
        this.pictureUrls = pictureUrls;
        // Null or empty input returns without touching the container or the stored lists.
        if (null != this.pictureUrls && this.pictureUrls.length > 0) {
            pictureCount = this.pictureUrls.length;
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            for (int i = 0; i < pictureCount; i++) {
                // Each string must parse as a JSON object; otherwise the parser throws and the
                // loop stops.
                CommubityInfo.PictureInfo pictureInfo = gson.fromJson(parser.parse(pictureUrls[i])
                           .getAsJsonObject(), CommubityInfo.PictureInfo.class);
                   pictureInfos.add(pictureInfo);
                   originUrls.add(pictureInfo.origin);
            }
            showPictures(pictureUrls);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.community_mult_picture:
                // The index stored in showMultiPictures is the preview's starting page.
                int position = (int) v.getTag(R.id.community_mult_picture);
                Logger.debug("id:" + position);
                PictureSelector.create((Activity) context).externalPicturePreview(position, originUrls);
                break;

            case R.id.iv_only_one_view:
                // A single picture always opens the preview at the first origin URL.
                PictureSelector.create((Activity) context).externalPicturePreview(0, originUrls);
                break;
        }
    }
}
