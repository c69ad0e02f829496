/*
 * Shows a row of NavigationBarInfo.SubType titles in which at most one is highlighted.
 * selectedFlags runs parallel to types: setTypes resets every flag to false, bindItem colors each
 * title by its flag, and onClick toggles the clicked flag, clears the rest and reports the choice
 * to the NavigationListener. bindItem stores each title's position as its tag so onClick can find
 * the entry. Titles use the Chinese text with one typeface or the upper-cased English text with
 * another, chosen by the device language.
 */
package com.zendetor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.bean.NavigationBarInfo;
import com.zendetor.tool.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigationBarAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    /**
     * Overwritten by every inflation, so it holds only the most recently created holder.
     */
    private NavigationHolder holder;
    private Context context;

    public NavigationBarAdapter(Context context){
        this.context = context;
    }

    public NavigationHolder inflateHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.sb_navigation_bar_item, parent, false);
        holder = new NavigationHolder(view);
        return holder;
    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    public void bindItem(NavigationHolder holder, int position){
        // onClick reads this tag back as an int to find the entry.
        holder.titleView.setTag(position);
        // selectedFlags must hold at least position + 1 entries; setTypes is what fills it.
        if(selectedFlags.get(position)){
            holder.titleView.setTextColor(Color.parseColor("#ffcc7b"));
        }else{
            holder.titleView.setTextColor(Color.parseColor("#ffffff"));
        }
        NavigationBarInfo.SubType type = types.get(position);
        if ( CommonUtils.isChineseLanguage(context)) {
            holder.titleView.setText(type.getTitle());
            holder.titleView.setTypeface(MyApplication.secondaryTypeface);
        }else{
            holder.titleView.setTypeface(MyApplication.calligraphyTypeface);
            holder.titleView.setText(type.getEn_title().toUpperCase());
        }
        // With 3 types, position 0 shows the leading divider and positions 0 and 1 show a trailing
        // one; INVISIBLE keeps the divider's space in the layout.
        if(position == 0){
            holder.beforeDivider.setVisibility(View.VISIBLE);
        }else{
            holder.beforeDivider.setVisibility(View.INVISIBLE);
        }
        if(position == types.size()-1){
            holder.dividerView.setVisibility(View.INVISIBLE);
        }else{
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    public void bindItemPayload(NavigationHolder holder, int position, List<Object> payloads){
        // RecyclerView.Adapter's payload version calls the two-argument onBindViewHolder, so every
        // payload bind is a full bindItem.
        super.onBindViewHolder(holder,position,payloads);
    }

    private NavigationListener listener;
    private List<NavigationBarInfo.SubType> types;
    private List<Boolean> selectedFlags = new ArrayList<>();

    public void setTypes(List<NavigationBarInfo.SubType> types) {
        this.types = types;
        if(selectedFlags == null){
            selectedFlags = new ArrayList<>();
        }
        if(types != null){
            // The first call appends one false per type, so 4 types give 4 entries; later calls
            // reset entries 0 to types.size() - 1 in place and leave the list length unchanged.
            if(selectedFlags.size()<=0){
                for(int i=0;i<types.size();i++){
                    selectedFlags.add(false);
                }
            }else{
                for(int i=0;i<types.size();i++){
                    selectedFlags.set(i,false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty types list yields no rows.
        if(types == null || types.size() <= 0){
            return 0;
        }else {
            return types.size();
        }
    }

    public interface NavigationListener{
        void onTypeSelected(NavigationBarInfo.SubType type);
    }

    public class NavigationHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        ImageView dividerView;
        ImageView beforeDivider;

        NavigationHolder(View view){
            super(view);
            titleView = view.findViewById(R.id.tv_type_text);
            dividerView = view.findViewById(R.id.iv_vertical_divide_line);
            beforeDivider = view.findViewById(R.id.iv_vertical_divide_before);
            // Decorations that are the same on every row are set once, when the holder is created.
            beforeDivider.setBackgroundResource(R.drawable.bottom_line);
            dividerView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.point_divider));
            titleView.setOnClickListener(NavigationBarAdapter.this);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NavigationHolder) holder,position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItemPayload((NavigationHolder) holder,position,payloads);
    }

    @Override
    public void onClick(View v) {
        if(listener == null){
            return;
        }
        if(types == null){
            return;
        }
        // The position comes from the tag written in bindItem.
        int position = (int) v.getTag();
        boolean callNull = false;
        // Toggle the clicked item; clicking a selected item deselects it
        for(int i=0;i<selectedFlags.size();i++){
            if(i == position){
                if(!selectedFlags.get(position)){
                    selectedFlags.set(i,true);
                }else{
                    selectedFlags.set(i,false);
                    // Deselecting reports null at once, inside the loop; callNull then skips the
                    // later report. With flags [F,T,F], tapping position 1 leaves [F,F,F] and
                    // sends null.
                    listener.onTypeSelected(null);
                    callNull = true;
                }
            }else {
                selectedFlags.set(i,false);
            }
        }
        // Rebinds every row so the previously highlighted title is recolored.
        notifyDataSetChanged();
        if(!callNull) {
            // With flags [F,F,F], tapping position 2 sets it true and, after the redraw, sends
            // types.get(2).
            if (position < types.size() && position >= 0) {
                listener.onTypeSelected(types.get(position));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent,viewType);
    }

}
