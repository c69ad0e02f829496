/*
 * Backs a welcome pager in which each page shows a full-screen image decoded from a resource id.
 * Only the last page can show an enter button, unless hideEnterButton is set; it shakes on repeat
 * and calls ProgressIndicator.onGuideFinished when tapped. Each decoded bitmap stays in bitmaps
 * while its page exists; destroyItem removes and recycles it, and releaseResources recycles
 * whatever is left. shakeAnimator is shared by instantiateItem, destroyItem and releaseResources.
 */
package com.zendetor.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendetor.R;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.ui.ImageLoader;
import com.zendetor.ui.callback.ProgressIndicator;
import com.zendetor.view.NavigationBarPopup;

import java.util.ArrayList;
import java.util.List;

public class WelcomePagerAdapter extends PagerAdapter {

    /**
     * Gives the page count, and each position indexes the image resource for that page.
     */
    private ArrayList<Integer> resIds;
    private Context context;
    private ProgressIndicator callback;
    private boolean hideEnterButton = false;
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Created each time the last page is built, replacing any earlier reference; cancelled when
     * that page is destroyed or on release.
     */
    private ObjectAnimator shakeAnimator;

    public WelcomePagerAdapter(Context context, ArrayList<Integer> resIds, ProgressIndicator callback,boolean hideEnterButton){
        this.context = context;
        this.resIds = resIds;
        this.callback = callback;
        this.hideEnterButton = hideEnterButton;
    }

    /**
     * This must be the last call on the adapter. It stops the shake, recycles every decoded bitmap
     * and nulls resIds and context, after which getCount and instantiateItem would throw.
     */
    public void releaseResources(){
        if(shakeAnimator != null){
            shakeAnimator.cancel();
        }
        if(bitmaps!=null && bitmaps.size()>0){
            for(int i=0;i<bitmaps.size();i++){
                bitmaps.get(i).recycle();
            }
        }
        bitmaps.clear();
        bitmaps = null;

        resIds.clear();
        resIds = null;

        callback = null;
        context = null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page's bitmap leaves bitmaps and is recycled with its page.
        container.removeView((View) object);
        ImageView imageView = (ImageView) ((View) object).findViewById(R.id.welcome_bg_image);
        // The cast holds because instantiateItem sets the image with setImageBitmap, which wraps
        // it in a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // The bitmap is detached from the ImageView before recycle so the view no longer refers to
        // it.
        imageView.setImageBitmap(null);
        bitmaps.remove(bitmap);
        bitmap.recycle();
        // The last page's shake stops with its page.
        if (position == resIds.size() - 1 && shakeAnimator != null) {
            shakeAnimator.cancel();
        }
    }

    @Override
    public int getCount() {
        return resIds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added to the container explicitly below.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_welcome_page_item, container, false);
        ImageView imageView = (ImageView) layout.findViewById(R.id.welcome_bg_image);
        ImageView enterButton = (ImageView) layout.findViewById(R.id.tiyan_btn);
        if(CommonUtils.isChineseLanguage(context)){
            enterButton.setBackgroundResource(R.drawable.cn_tiyan_btn);
        }else{
            enterButton.setBackgroundResource(R.drawable.en_tiyan_btn);
        }
        // RGB_565 stores 2 bytes per pixel and no alpha.
        Bitmap bitmap = ImageLoader.decodeBitmap(context,resIds.get(position),Bitmap.Config.RGB_565,1);
        bitmaps.add(bitmap);
        imageView.setImageBitmap(bitmap);
        // With 4 resource ids, only position 3 goes into this branch; positions 0 to 2 hide the
        // button.
        if(position == resIds.size()-1){
            if(hideEnterButton) {
                enterButton.setVisibility(View.GONE);
            }else {
                shakeAnimator = NavigationBarPopup.createShakeAnimator(enterButton);
                // The shake animation restarts until the page is destroyed.
                shakeAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                shakeAnimator.setRepeatMode(ObjectAnimator.RESTART);
                shakeAnimator.start();
                enterButton.setVisibility(View.VISIBLE);
                enterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // callback is null after releaseResources, and a tap then does nothing.
                        if (callback != null) {
                            callback.onGuideFinished();
                        }
                    }
                });
            }
        }else{
            enterButton.setVisibility(View.GONE);
        }
        container.addView(layout);
        // The page view itself is the page key, matched by identity in isViewFromObject.
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
