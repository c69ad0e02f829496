/*
 * Reads the image-on-map configuration, a JSON array asset, into a list of ImageOnMapInfo during
 * construction, on the caller's thread; getImages returns it. An I/O failure is printed and leaves
 * the list empty. Malformed JSON throws out of the constructor.
 */
package com.zendetor.tool;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zendetor.bean.ImageOnMapInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageOnMapLoader {
    private Context context = null;

    private Gson gson = new Gson();
    private List<ImageOnMapInfo> images = new ArrayList<>();

    public ImageOnMapLoader(Context context) {
        super();
        this.context = context;
        loadImages();
    }

    private void loadImages(){
        // Loads only into an empty list, so calling this again cannot duplicate entries.
        if(images == null || images.size() <= 0){
            InputStream inputStream = null;

            try {
                inputStream = context.getAssets().open("data/image_on_map_config.json");
                String infos = CommonUtils.readStream(inputStream);
                JsonArray jsonArray = new JsonParser().parse(infos).getAsJsonArray();
                // One ImageOnMapInfo per array element, kept in file order.
                for (JsonElement navigationBarElement : jsonArray) {
                    ImageOnMapInfo navigationBar = gson.fromJson(navigationBarElement, ImageOnMapInfo.class);
                    images.add(navigationBar);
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
    public List<ImageOnMapInfo> getImages() {
        return images;
    }
}
