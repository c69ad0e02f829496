/*
 * Builds the home screen: an auto-cycling image banner above a vertical list of scenic-spot
 * entries, both filled with fixed local data in onCreateView. onCreate stores the host activity as
 * context before onCreateView runs, so the layout manager and adapter built in initRecycler
 * receive it. initViews must run first because initRefresh and initRecycler use the view fields it
 * assigns. Banner cycling follows the lifecycle, stopping in onPause and restarting in onResume.
 */
package com.zendetor.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendetor.R;
import com.zendetor.adapter.ScienceAdapter;
import com.zendetor.bean.Scienc;
import com.zendetor.tool.Logger;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.MainActivity;
import com.zendetor.ui.base.BaseFragment;
import com.zendetor.ui.community.decoration.CommunityLoadMoreFooter;
import com.zendetor.view.refreshview.XRefreshView;
import com.zendetor.view.widget.ImageCycleView;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements ScienceAdapter.ScienceListener {
    private ImageCycleView imageCycleView;
    private XRefreshView refreshView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Context context;
    private ScienceAdapter adapter;
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<Scienc> sciences = new ArrayList<>();

    private void initViews(View v) {
        refreshView = v.findViewById(R.id.scenic_refresh);
        imageCycleView = v.findViewById(R.id.home_imagecycleview);
        recyclerView = v.findViewById(R.id.recyclerview_scenic);
        // The banner receives the list and cycleListener, and calls loadImage for each entry.
        imageCycleView.setImageResources(imageUrls, cycleListener);
        imageCycleView.startImageCycle();
        imageCycleView.setAutoCycle(true);

    }

    private void initRefresh(View v) {
        // Turns off both pull directions and automatic load-more, yet still attaches
        // refreshListener, whose callbacks are empty.
        refreshView.setPullLoadEnable(false);
        refreshView.setPullRefreshEnable(false);
        refreshView.enableReleaseToLoadMore(false);
        refreshView.enableRecyclerViewPullUp(false);
        refreshView.enablePullUpWhenLoadCompleted(false);
        refreshView.setPullLoadEnable(false);
        refreshView.setAutoLoadMore(false);
        refreshView.setPinnedTime(1000);
        refreshView.setXRefreshViewListener(refreshListener);
    }

    private void initRecycler(View v){
        recyclerView.setHasFixedSize(true);
        // context comes from onCreate, which runs before onCreateView and therefore before this
        // method.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the sciences list, which onCreateView has already filled.
        adapter = new ScienceAdapter(context, sciences);
        adapter.setListener(this);
        adapter.setLoadMoreFooter(new CommunityLoadMoreFooter(context));
        recyclerView.setAdapter(adapter);

    }


    ImageCycleView.ImageCycleViewListener cycleListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onItemClick(int position, View view) {
            ToastUtil.getInstance().show("点击了:" + position);
        }

        // Entries are drawable resource ids stored as strings
        @Override
        public void loadImage(String url, ImageView imageView) {
            // Converts the stored string back to an int. For example,
            // String.valueOf(R.drawable.default_ar) parses back to that same id. A non-numeric
            // entry throws NumberFormatException.
            imageView.setImageResource(Integer.valueOf(url));
        }
    };
    private XRefreshView.XRefreshListener refreshListener = new XRefreshView.XRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {

        }

        @Override
        public void onLoadMore(boolean isSilence) {

        }
    };

    @Override
    public void onItemClick(View v, int position) {
        Logger.debug("点击了：" + position);
        // Every item position logs and then opens MainActivity.
        startActivity(new Intent(getActivity(), MainActivity.class));

    }

    @Override
    public void onItemLongClick(View v, int position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the host activity for later view setup.
        context = getActivity();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        // Adds three banner slides, with picker_default_img used twice, for the first and third
        // slides.
        imageUrls.add(String.valueOf(R.drawable.picker_default_img));
        imageUrls.add(String.valueOf(R.drawable.default_ar));
        imageUrls.add(String.valueOf(R.drawable.picker_default_img));

        // The loop runs once, so each call to onCreateView appends exactly one entry.
        for (int i = 0;i<1;i++){
            Scienc scienc=new Scienc();
            scienc.icon=R.mipmap.ic_launcher;
            scienc.scienc_name="古北水镇";
            scienc.attribution="北京.密云";
            scienc.description="长城下的星空小镇";
            sciences.add(scienc);
        }

        initViews(v);
        initRefresh(v);
        initRecycler(v);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the start call in onResume so the banner does not cycle while the fragment
        // is paused.
        imageCycleView.stopImageCycle();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts cycling after a pause. On first display it also repeats the start already made
        // in initViews.
        imageCycleView.startImageCycle();
    }
}
