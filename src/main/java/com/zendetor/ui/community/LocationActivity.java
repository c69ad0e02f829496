/*
 * Shows the PoiItem list from the caller in a ListView and ends with result code 1000 and the
 * "locationinfo" extra once an entry is tapped. LocationAdapter reads the shared locations field
 * directly. The adapter is only created for a non-empty list, so an empty or absent extra leaves
 * the ListView blank.
 */
package com.zendetor.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.zendetor.R;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.ui.base.BaseActivity;

import java.util.List;

/**
 * Lists the locations passed under "locationList". The title of the tapped one is returned to
 * the caller.
 */
public class LocationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private List<PoiItem> locations;
    /**
     * Sent with setResult on every pick. The caller matches this code.
     */
    private int resultCode = 1000;
    private LocationAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //一般的app，界面是白色
        setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        listView = findViewById(R.id.lv_location_info);
        listView.setOnItemClickListener(this);
        Intent intent = getIntent();
        if (intent.hasExtra("locationList")){
            locations = intent.getParcelableArrayListExtra("locationList");
            // The adapter exists only when the list has rows. onItemClick uses the adapter, and it
            // can only fire when rows are shown.
            if(locations !=null && locations.size()>0){
                adapter = new LocationAdapter();
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
        //Title栏
        new TitleBarBuilder(this).setTitle("定位").setTitleBarColor("#f4f4f4").setBackClickListener(this);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("locationinfo",
                        ((PoiItem)adapter.getItem(position)).getTitle());
        setResult(resultCode,intent);
        finish();
    }

    public class LocationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads locations directly. It is non-null whenever this adapter has been created.
            return locations.size();
        }
        @Override
        public Object getItem(int position) {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so clicks are resolved by position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                holder = new ViewHolder();
                // Inflated with a null parent, the row's layout root loses its layout params. That
                // is why a fixed height of 40dp, converted to pixels, is set just below.
                convertView = LayoutInflater.from(LocationActivity.this).inflate(R.layout.layout_item_location,null);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_location_item);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                                                                     DensityUtil.dpToPx(40.0F));
                convertView.setLayoutParams(layoutParams);
                convertView.setTag(holder);
            }else {
                // A recycled row reuses the holder stored in its tag, so no lookup runs again.
                holder = (ViewHolder)convertView.getTag();
            }
            holder.textView.setText(locations.get(position).getTitle());

            return convertView;
        }
    }
    private static class ViewHolder{
        private TextView textView;
        public ViewHolder(){}
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
