/*
 * Builds two lookup tables from a JSON array asset on a background thread started by the
 * constructor: key to Chinese name and key to English name. Results go to the public listener
 * field. That field is read only after parsing, so a listener assigned after the task reaches that
 * check gets nothing. Calls arrive on the worker thread in this order: Chinese map, English map,
 * finish.
 */
package com.zendetor.tool;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zendetor.bean.LanguageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LanguageLoader {
    private Context context;
    private Gson gson = null;
    private Map<String, String> chineseNames = new HashMap<>();
    private Map<String, String> englishNames = new HashMap<>();
    /**
     * Public so a caller can assign it after the constructor has already started loading.
     */
    public LanguageListener listener;
    public LanguageLoader(Context context) {
        super();
        this.context = context;
        gson = new Gson();
        startLoading();
    }
    private void startLoading(){
        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.submit( new LoadTask());
    }
    class LoadTask implements Runnable{
        @Override
        public void run() {
            InputStream inputStream = null;
            // Clearing first keeps a rerun from mixing old and new entries.
            chineseNames.clear();
            englishNames.clear();
            try {
                inputStream = context.getAssets().open("chinese_english_set.json");
                String data = CommonUtils.readStream(inputStream);
                JsonArray jsonArray = new JsonParser().parse(data).getAsJsonArray();
                for(int i = 0; i < jsonArray.size(); i++){
                    JsonElement element = jsonArray.get(i);
                    LanguageInfo languageInfo = gson.fromJson(element, LanguageInfo.class);
                    // Elements without a key are dropped. For a duplicate key, the later element's
                    // names win. The names themselves may be null.
                    if(languageInfo.key != null && languageInfo.key.length() > 0){
                        chineseNames.put(languageInfo.key, languageInfo.cn_name);
                        englishNames.put(languageInfo.key, languageInfo.en_name);
                    }
                }
                // The maps passed are the loader's own instances, not copies.
                if(listener != null){
                    listener.onChineseLoaded(chineseNames);
                    listener.onEnglishLoaded(englishNames);
                    listener.onLoadFinished();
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
     * Callback order is onChineseLoaded, then onEnglishLoaded, then onLoadFinished, all on the
     * loading thread.
     */
    public interface LanguageListener{
        void onChineseLoaded(Map<String, String> chineseNames);
        void onEnglishLoaded(Map<String, String> englishNames);
        void onLoadFinished();
    }
}
