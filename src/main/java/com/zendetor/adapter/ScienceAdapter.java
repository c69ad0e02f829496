/*
 * Lists Scienc records in recycler rows with an icon, name, attribution and description, and
 * reports taps and long presses on a row, with the row's position, to an optional ScienceListener.
 * Click and long-click handlers are attached when a row is inflated, and the position tag is
 * written each time a row is bound. The list arrives through the constructor; the context argument
 * is not kept.
 */
package com.zendetor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.bean.Scienc;
import com.zendetor.view.refreshview.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;

public class ScienceAdapter extends BaseRecyclerAdapter implements View.OnClickListener,View.OnLongClickListener{

    /**
     * Replaced by the constructor argument; getDataCount calls size on it, so that argument must
     * be non-null.
     */
    private ArrayList<Scienc> sciences = new ArrayList<>();
    private ScienceListener listener = null;

    public ScienceAdapter(Context context,ArrayList<Scienc> sciences){
        // The list is stored by reference, so changes the caller makes to it change what the
        // adapter shows.
        this.sciences = sciences;
    }

    public void setListener(ScienceListener listener) {
        this.listener = listener;
    }

    public interface ScienceListener{
        void onItemClick(View view,int position);
        void onItemLongClick(View view,int position);
    }

    @Override
    public int getDataCount() {
        return sciences.size();
    }

    /**
     * With isItem false no views are looked up and every field stays null. Only holders from
     * inflateHolder can be bound.
     */
    public ScienceHolder createHolderForView(View view) {
        return new ScienceHolder(view,false);
    }

    public ScienceHolder inflateHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_scienc_layout,parent,false);
        // One adapter instance handles the clicks and long clicks of every row.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new ScienceHolder(view,true);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        bindItem((ScienceHolder) holder, position, isItem);
    }

    public void bindItem(ScienceHolder scienceHolder,int position,boolean isItem){
        Scienc scienc = sciences.get(position);
        // icon is used as a drawable resource id and set as the background, not as the image
        // source.
        scienceHolder.iconView.setBackgroundResource(scienc.icon);
        scienceHolder.nameView.setText(scienc.scienc_name);
        scienceHolder.attributionView.setText(scienc.attribution);
        scienceHolder.descriptionView.setText(scienc.description);
        // The position is kept as an Integer tag; both click handlers cast the clicked view's tag
        // to int.
        scienceHolder.rootView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView) {
        return createHolderForView(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType, boolean isItem) {
        return inflateHolder(parent, viewType, isItem);
    }

    public class ScienceHolder extends RecyclerView.ViewHolder{

        private RelativeLayout rootView;
        private ImageView iconView;
        private TextView nameView;
        private TextView attributionView;
        private TextView descriptionView;
        public ScienceHolder(View itemView,boolean isItem) {
            super(itemView);
            if(isItem){
                rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
                iconView = (ImageView) itemView.findViewById(R.id.scienc_icon);
                nameView = (TextView) itemView.findViewById(R.id.scienc_name);
                attributionView = (TextView) itemView.findViewById(R.id.scienc_attribution);
                descriptionView = (TextView) itemView.findViewById(R.id.scienc_description);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            // With no listener set, taps are ignored.
            listener.onItemClick(v,(int)v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(listener != null){
            listener.onItemLongClick(v,(int)v.getTag());
        }
        // Returns true even with no listener, so a long press is always consumed and no click
        // follows it.
        return true;
    }
}
