/*
 * Drives a horizontal bar of navigation icons, each of which can expand its own horizontal
 * sub-list backed by a NavigationBarAdapter. expandedStates and subAdapters run parallel to
 * navigationItems, with one flag and one sub-adapter per item created on first setup. A tap
 * expands that item and collapses all others. After 300 ms it passes a synthetic click to the
 * item's sub-adapter, or, when there are no sub-items, reports the item at once. Tapping the
 * expanded item collapses it and reports (0, 0). Sub-item picks come back through subItemListener
 * and are reported together with selectedNavId.
 */
package com.zendetor.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendetor.R;
import com.zendetor.bean.NavigationBarInfo;
import com.zendetor.tool.AnimationUtils;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class NavigationAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private LayoutInflater inflater;
    private List<NavigationBarInfo> navigationItems;
    /**
     * Expansion flag per item, in the same order as navigationItems.
     */
    private List<Boolean> expandedStates = new ArrayList<>();
    /**
     * One sub-adapter per item, reused across binds so each item keeps its own sub-list adapter.
     */
    private List<NavigationBarAdapter> subAdapters = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Id of the expanded item, or 0 when none is expanded.
     */
    private int selectedNavId = 0;
    private NavigationSelectionListener selectionListener;
    private Context context;
    /**
     * Created without a looper argument, so it posts to the thread that built the adapter. Only
     * the delayed sub-item clicks are posted here, which lets onClick cancel them all at once.
     */
    private Handler handler = new Handler();

    public NavigationAdapter(Context context, RecyclerView recyclerView, List<NavigationBarInfo> types) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.recyclerView = recyclerView;
        this.navigationItems = types;
        resetExpandedStates();
    }

    /**
     * Looks up a drawable by resource name at runtime. An unknown name gives 0.
     */
    private int getDrawableId(String str) {
        return context.getResources().getIdentifier(str, "drawable", context.getPackageName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public NavigationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bootom_navigation_view, parent, false);
        return new NavigationViewHolder(view);
    }

    /**
     * The first call adds one false flag and one sub-adapter per item. Later calls only reset
     * flags to false and add no adapters, so they assume the item count has not grown since the
     * first call.
     */
    public void resetExpandedStates() {
        if (expandedStates == null) {
            expandedStates = new ArrayList<>();
        }
        if (navigationItems != null) {
            if (expandedStates.size() <= 0) {
                for (int position = 0; position < navigationItems.size(); position++) {
                    expandedStates.add(false);
                    subAdapters.add(new NavigationBarAdapter(context));
                }
            } else {
                for (int position = 0; position < navigationItems.size(); position++) {
                    expandedStates.set(position, false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both count as 0 items.
        return ((navigationItems != null) && (navigationItems.size() > 0)) ? navigationItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindNavigationItem((NavigationViewHolder) viewHolder, position);
    }

    /**
     * The icon image comes from the Chinese or English name, with the "_s" variant when the item
     * is expanded.
     */
    public void bindNavigationItem(final NavigationViewHolder holder, final int position) {

        NavigationBarInfo item = navigationItems.get(position);

        String drawableName = CommonUtils.isChineseLanguage(context) ? item.getImageName() : item.getEn_imageName();
        int backgroundId = getDrawableId(drawableName);
        if (expandedStates.get(position)) {
            drawableName = CommonUtils.isChineseLanguage(context) ? item.getImageName_s() : item.getEn_imageName_s();
            int selectedBackgroundId = getDrawableId(drawableName);
            holder.iconView.setBackgroundResource(selectedBackgroundId);
            holder.subRecyclerView.setVisibility(View.VISIBLE);
            // Posted so the sub-list has been laid out and getWidth is real. The last item scrolls
            // right by that width to bring its sub-list into view; other items scroll to their own
            // position.
            holder.subRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Grows the sub-list horizontally from 0 to full scale over 50.
                    AnimationUtils.animateScaleX(holder.subRecyclerView, 0.0f, 1.0f, 50);
                    int width = holder.subRecyclerView.getWidth();
                    if (position == navigationItems.size() - 1) {
                        recyclerView.smoothScrollBy(width, 0);
                    } else {
                        recyclerView.smoothScrollToPosition(position);
                    }
                }
            });
        } else {
            holder.subRecyclerView.setVisibility(View.GONE);
            holder.iconView.setBackgroundResource(backgroundId);
        }
        // The sub-list height is forced to 57 dp and a new horizontal layout manager is attached
        // on every bind.
        ViewGroup.LayoutParams layoutParams = holder.subRecyclerView.getLayoutParams();
        layoutParams.height = DensityUtil.dpToPx(57.0F);
        holder.subRecyclerView.setLayoutParams(layoutParams);
        holder.subRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        NavigationBarAdapter subAdapter = subAdapters.get(position);
        subAdapter.setListener(subItemListener);
        holder.subRecyclerView.setAdapter(subAdapter);
        // Each item's sub-types are handed to its own adapter right after it is attached to this
        // row's sub-list.
        subAdapter.setTypes(navigationItems.get(position).getSub());
        if (position == navigationItems.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // The icon carries its position, plus its sub-list under a resource-id key, so onClick can
        // find both from the tapped view alone.
        holder.rootView.setTag(item.getId());
        holder.iconView.setTag(position);
        holder.iconView.setTag(R.id.navigation_recycleview, holder.subRecyclerView);
    }

    public void setSelectionListener(NavigationSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onClick(View view) {
        if (selectionListener == null || recyclerView == null || navigationItems == null) {
            return;
        }
        // Example with items A, B, C and B expanded: tapping C sets C true and B false, collapsed
        // stays false, and selectedNavId becomes C's id. Tapping B instead reports (0, 0), sets
        // collapsed, and leaves every flag false.
        int position = (int) view.getTag();
        RecyclerView subRecyclerView = (RecyclerView) view.getTag(R.id.navigation_recycleview);
        // A tap drops the first sub-item click still pending from an earlier tap.
        handler.removeCallbacksAndMessages(null);
        boolean collapsed = false;
        for (int i = 0; i < navigationItems.size(); i++) {
            if (i == position && !expandedStates.get(position)) {
                expandedStates.set(i, true);
            } else {
                if (i == position && expandedStates.get(position)) {
                    selectedNavId = 0;
                    selectionListener.onNavigationSelected(0,0);
                    collapsed = true;
                }
                expandedStates.set(i, false);
            }
        }
        // Rebinding every row applies the new icon images and sub-list visibility.
        notifyDataSetChanged();

        if (!collapsed) {
            selectedNavId = navigationItems.get(position).getId();
            // With sub-items, the first pick is deferred 300 ms, after the expand animation has
            // been posted. Without them, the item is reported with sub id 0 right away.
            if (navigationItems.get(position).getSub().size() > 0) {
                // Taken from the tapped icon's tag, so it is the sub-adapter attached to that row
                // at tap time.
                final NavigationBarAdapter subAdapter = (NavigationBarAdapter) subRecyclerView.getAdapter();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The synthetic view is tagged 0 before being handed to the sub-adapter's
                        // click handler.
                        View subItemView = new View(context);
                        subItemView.setTag(0);
                        subAdapter.onClick(subItemView);
                    }
                }, 300);
            } else {
                selectionListener.onNavigationSelected(selectedNavId, 0);
            }
        }
    }

    public interface NavigationSelectionListener {
        void onNavigationSelected(int navId, int subId);
    }

    /**
     * A null type means the sub-list asked to deselect: it reports (0, 0) and clears the flag at
     * index selectedNavId - 1. That relies on each item id being its position plus one. Any other
     * type reports the current item id with the sub-type id.
     */
    public NavigationBarAdapter.NavigationListener subItemListener = new NavigationBarAdapter.NavigationListener() {

        @Override
        public void onTypeSelected(NavigationBarInfo.SubType type) {
            if (selectionListener != null) {
                if (type == null) {
                    selectionListener.onNavigationSelected(0, 0);
                    expandedStates.set(selectedNavId - 1, false);
                    notifyDataSetChanged();
                } else {
                    selectionListener.onNavigationSelected(selectedNavId, type.getId());
                }
            }
        }

    };

    /**
     * Holds one navigation item's views. The icon click listener is set once here, not on each
     * bind.
     */
    public class NavigationViewHolder extends RecyclerView.ViewHolder {

        RecyclerView subRecyclerView;
        ImageView iconView;
        ImageView dividerView;
        View rootView;
        RelativeLayout iconContainer;

        NavigationViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.iv_navigation_icon);
            iconView.setOnClickListener(NavigationAdapter.this);
            subRecyclerView = (RecyclerView) itemView.findViewById(R.id.sub_navigation_recycleview);
            iconContainer = (RelativeLayout) itemView.findViewById(R.id.rl_navigation_imageView_parent);
            dividerView = (ImageView) itemView.findViewById(R.id.iv_divide_line);
            dividerView.setBackgroundResource(R.drawable.bottom_line);
            RelativeLayout.LayoutParams iconContainerParams = (RelativeLayout.LayoutParams) iconContainer.getLayoutParams();
            // Each icon slot gets an equal share of the screen width, e.g. 1080 px over 4 items
            // gives 270 px. It divides by getItemCount, so holders are only created when the list
            // is non-empty.
            iconContainerParams.width = DensityUtil.screenWidth / getItemCount();
            iconContainer.setLayoutParams(iconContainerParams);
        }

    }

}
