/*
 * Loads three fixed point paths from text assets during construction, on the caller's thread, and
 * getPath returns one of them by number. Each line "x,y" becomes one MarkPoint in picture
 * coordinates. A path whose asset cannot be opened stays empty.
 */
package com.zendetor.tool;

import android.content.Context;

import com.zendetor.bean.MarkPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MarkPointLoader {
    private Context context;
    private List<MarkPoint> pathOnePoints = new ArrayList<>();
    private List<MarkPoint> pathTwoPoints = new ArrayList<>();
    private List<MarkPoint> pathThreePoints = new ArrayList<>();
    public MarkPointLoader(Context context) {
        super();
        this.context = context;
        loadPath("data/path1.txt", pathOnePoints);
        loadPath("data/path2.txt", pathTwoPoints);
        loadPath("data/path3.txt", pathThreePoints);
        
    }
    /**
     * Fills points only when the list is empty. Each line is split on commas and its first two
     * fields are parsed as floats; for example, "120.5,348" gives pic_x 120.5 and pic_y 348.0.
     * Extra fields are ignored. A line with fewer than two fields, or with a value that is not a
     * number, throws an exception that is not caught here.
     */
    private void loadPath(String name,List<MarkPoint> points){
        if(points.size() <= 0){
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(name);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String path = null;
                while((path = bufferedReader.readLine()) != null){
                    String splits[] = path.split(",");
                    MarkPoint point = new MarkPoint();
                    point.setPic_x(Float.valueOf(splits[0]));
                    point.setPic_y(Float.valueOf(splits[1]));
                    points.add(point);
                }
            } catch (IOException e) {
            }finally{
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
     * Maps 1, 2 and 3 to the paths read from path1.txt, path2.txt and path3.txt; any other value
     * returns null. The lists returned are the loader's own.
     */
    public List<MarkPoint> getPath(int range){
        List<MarkPoint> path = null;
        if(range == 1){
            path = pathOnePoints;
        }else if(range == 2){
            path = pathTwoPoints;
        }else if(range == 3){
            path = pathThreePoints;
        }
        return path;
    }
}
