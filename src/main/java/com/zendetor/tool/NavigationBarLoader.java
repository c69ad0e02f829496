/*
 * Reads the navigation bar configuration, a JSON array asset, into a list of NavigationBarInfo at
 * construction time, on the calling thread; getNavigationBars returns it. An I/O failure is
 * printed and leaves the list empty. Malformed JSON throws out of the constructor.
 */
package com.zendetor.tool;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zendetor.bean.NavigationBarInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NavigationBarLoader {
    private Context context = null;
    private Gson gson = new Gson();
    private List<NavigationBarInfo> navigationBars = new ArrayList<>();
    
    public NavigationBarLoader(Context context) {
        super();
        this.context = context;
        loadNavigationBars();
    }

    private void loadNavigationBars(){
        // Skips loading when the list already has entries, so repeated calls cannot duplicate
        // bars.
        if(navigationBars == null || navigationBars.size() <= 0){
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open("data/nav_config.json");
                String infos = CommonUtils.readStream(inputStream);
                JsonArray jsonArray = new JsonParser().parse(infos).getAsJsonArray();
                // One bar per array element, kept in file order.
                for (JsonElement navigationBarElement : jsonArray) {
                    NavigationBarInfo navigationBar = gson.fromJson(navigationBarElement, NavigationBarInfo.class);
                    navigationBars.add(navigationBar);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Returns the loader's own list rather than a copy.
     */
    public List<NavigationBarInfo> getNavigationBars() {
        return navigationBars;
    }
}
