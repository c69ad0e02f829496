/*
 * Rebuilds scene labels from a cached server response, parsing it synchronously when the loader is
 * constructed. The response must be an object whose "errcode" is 0 and whose "data" is an array,
 * and each element of that array becomes one SceneLabel. If nothing is cached for the given
 * version, or the code is not 0, the list stays empty.
 */
package com.zendetor.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.zendetor.bean.SceneLabel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the labels from a cached server response in "cacheData" under "sceneLabel" plus the
 * label data version, the key MapDataPresenter.fetchSceneLabel writes it under.
 */
public class SceneLabelLoader {
    private Context context;
    private Gson gson = new Gson();
    private List<SceneLabel> sceneLabels = new ArrayList<>();
    public SceneLabelLoader(Context context, String version) {
        super();
        this.context = context;
        loadLabels(version);
    }
    private void loadLabels(String version){
        if(sceneLabels == null || sceneLabels.size() <= 0){
            SharedPreferences sPreferences = context.getSharedPreferences("cacheData", Context.MODE_PRIVATE);
            // The version is appended directly to the key, so each data version has its own entry.
            // A missing entry reads as "" and parsing is skipped.
            String data = sPreferences.getString("sceneLabel"+version, "");
            if(data.length() > 0){
                JsonObject dataJsonObj = new JsonParser().parse(data).getAsJsonObject();
                // errcode must be present and numeric, or this line throws.
                int errCode = dataJsonObj.get("errcode").getAsInt();
                if(errCode == 0){
                    JsonArray array = dataJsonObj.get("data").getAsJsonArray();
                    for (JsonElement element : array) {
                        // Each element is turned back into text and read through a lenient
                        // JsonReader before Gson maps it onto SceneLabel.
                        JsonReader reader = new JsonReader(new StringReader(element.toString()));        
                        reader.setLenient(true);
                        SceneLabel label = gson.fromJson( reader, SceneLabel.class);
                        sceneLabels.add(label);
                    }
                }
            }
        }
    }
    /**
     * Returns the loader's own list rather than a copy.
     */
    public List<SceneLabel> getLabels() {
        return sceneLabels;
    }
}
