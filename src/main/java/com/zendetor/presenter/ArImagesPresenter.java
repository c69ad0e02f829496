/*
 * Requests the AR image list for type "android" as form parameters through the requester, and
 * passes the URL strings from the reply's data array to the view.
 */
package com.zendetor.presenter;

import okhttp3.Response;
import okhttp3.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.request.ArImagesRequester;
import com.zendetor.request.ArImagesRequesterImpl;
import com.zendetor.net.HttpCallback;
import com.zendetor.net.LoadListener;
import com.zendetor.ui.callback.ImagesView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ArImagesPresenter {
    private ImagesView view;
    private ArImagesRequester model;

    public ArImagesPresenter(ImagesView v) {
        view = v;
        // model is always null at this point in the constructor, so a new requester is always
        // created.
        if(model == null) {
            model = new ArImagesRequesterImpl();
        }
    }

    public void loadImages(LoadListener listener) {
        Map<String, String> imagesMap = new HashMap<>();
        imagesMap.put("type", "android");

        HttpCallback callback = new HttpCallback(listener) {
            @Override
            public void onSuccess(Response response, String json) {
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
                // The reply must be a JSON object with an integer errcode. Only errcode 0 reaches
                // the view; any other value does nothing, and so does a transport error, since
                // onError is empty.
                int errcode = jsonObject.get("errcode").getAsInt();
                if (errcode == 0) {
                    JsonArray jsonArrays = jsonObject.get("data").getAsJsonArray();
                    if (jsonArrays != null) {
                        ArrayList<String> urls = new ArrayList<>();
                        for (int i = 0; i < jsonArrays.size(); i++) {
                            // Each element of data is read as a plain string;
                            // {"errcode":0,"data":["u1","u2"]} shows a list of two.
                            urls.add(jsonArrays.get(i).getAsString());
                        }
                        view.showImages(urls);
                    }
                }
            }

            @Override
            public void onError(Call call, IOException e) { }
        };
        // The same listener goes to the requester and to the callback, which calls its
        // onRequestFinish when the reply or failure arrives.
        model.sendMap("http://api.service.example/v1/arimages/", imagesMap, callback, listener);
    }
}
