/*
 * Loads hot-point areas from a JSON array asset on a background thread and hands the filled list
 * to the listener. Loading starts inside the constructor, so the listener passed in is the only
 * way to learn when the data is ready. onAreasLoaded runs on the worker thread, not the caller's,
 * and is not called if reading or parsing fails.
 */
package com.zendetor.tool;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zendetor.bean.HotPointArea;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HotPointAreaLoader {
    private Context context;
    private HotPointListener listener;
    private Gson gson = new Gson();
    /**
     * Filled only by the worker thread; this same list object is the one passed to the listener.
     */
    private ArrayList<HotPointArea> hotPointAreas = new ArrayList<>();
    public HotPointAreaLoader(Context context, HotPointListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        startLoading();
    }
    private void startLoading(){
        // Any exception other than IOException ends the task inside the executor and never reaches
        // the listener.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.submit( new LoadTask());
    }
    class LoadTask implements Runnable{
        @Override
        public void run() {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open("data/hotPoint_area_data.json");
                String data = CommonUtils.readStream(inputStream);
                // Gson maps each array element onto one HotPointArea, in file order.
                JsonArray jsonArray = new JsonParser().parse(data).getAsJsonArray();
                for(JsonElement hotPointAreaElement: jsonArray){
                    HotPointArea area = gson.fromJson(hotPointAreaElement, HotPointArea.class);
                    hotPointAreas.add(area);
                }
                if(listener != null){
                    listener.onAreasLoaded(hotPointAreas);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(inputStream != null){
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } 
            }
        }
    }
    /**
     * Completion callback. It arrives on the loading thread, so code that touches views must
     * switch to the UI thread itself.
     */
    public interface HotPointListener{
        void onAreasLoaded(ArrayList<HotPointArea> areas);
    }
}
