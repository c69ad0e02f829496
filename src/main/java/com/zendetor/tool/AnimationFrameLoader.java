/*
 * Reads the frame-animation plist asset once, when the object is constructed, into a list of
 * string-keyed FrameParam maps that getFrames returns. The constructor runs loadFrames on the
 * caller's thread, so the data is ready as soon as the constructor returns. The plist root must be
 * an array whose elements are all dictionaries.
 */
package com.zendetor.tool;

import android.content.Context;

import com.zendetor.tool.plist.FrameParam;
import com.zendetor.tool.plist.PlistArray;
import com.zendetor.tool.plist.PlistBuilder;
import com.zendetor.tool.plist.PlistDict;
import com.zendetor.tool.plist.PlistParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnimationFrameLoader {
    
    private Context context = null;
    /**
     * Holds one entry per element of the plist root array, in file order. It stays empty when the
     * asset cannot be opened.
     */
    private List<Map<String,FrameParam>> frames = new ArrayList<>();
    
    public AnimationFrameLoader(Context context) {
        super();
        this.context = context;
        loadFrames();
    }
    
    private void loadFrames(){
        InputStream inputStream = null;
        try{
            // Clearing first stops a repeated load from appending duplicate entries.
            frames.clear();
            inputStream = this.context.getAssets().open("data/Frame_animations.plist");
            PlistParser parser = new PlistParser();
            parser.setBuilder(new PlistBuilder());
            // An IllegalStateException from the parser is only printed. Reading then goes on with
            // whatever the builder already holds.
            try {
                parser.parse(inputStream);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            Object result = parser.getResult();
            // These casts assume the builder produced a root that holds an array. Any other shape
            // throws a ClassCastException, which this method does not catch.
            PlistArray array = (PlistArray) ((PlistBuilder)result).getRoot().getArray();
            for (int i = 0; i < array.size(); i++) {
                PlistDict dict = (PlistDict) array.objectAt(i);
                Map<String, FrameParam> object = dict.getEntries();
                frames.add(object);
            }
        }catch(IOException ioe){
            // 读取失败时只关闭流
        }finally{
            try{
                if(inputStream != null) inputStream.close();
            }catch(IOException ioe){
                ioe.printStackTrace();
            }
        }
    }
    
    /**
     * Returns the loader's own list, so changes a caller makes to it show up here.
     */
    public List<Map<String, FrameParam>> getFrames() {
        return frames;
    }
    
}
