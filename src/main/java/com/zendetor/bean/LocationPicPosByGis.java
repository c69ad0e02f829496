/*
 * Turns a GIS coordinate into a picture pixel position by inverse-distance interpolation over
 * reference points, each pairing a picture position with a GIS position. The points are read from
 * a JSON file on a background thread into a static map, after which a static Handler gets message
 * 1, or message 0 when the file is missing or unreadable. getLocationPosInPic takes the ten
 * nearest points and returns the weighted average of their picture positions.
 */
package com.zendetor.bean;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zendetor.MyApplication;
import com.zendetor.tool.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/*
 * 根据gis获取图片位置信息，用于已经定位后获取用户在图片中的位置
 */
public class LocationPicPosByGis {

    private static final int POINT_NUM = 10;
    private static LocationPicPosByGis uniqueInstance = null;
    private Vector<String> m_vecTens;
    private static ConcurrentHashMap<String, PicGisPoint> m_mapPicGises;
    private static Handler mHandler;

    /**
     * Evaluated once when the class loads, so MyApplication.appContext must already be set by
     * then.
     */
    private static final String FILE_PATH = MyApplication.appContext.getFilesDir().getAbsolutePath()+"/gic_pic/gic_pic.json";

    private LocationPicPosByGis() {}

    /**
     * Each weight is (1/d)/Σ(1/d), so all weights sum to 1. With nine points at distance 2 and one
     * at distance 1, the sum is 5.5, giving the near point about 0.18 and each other point about
     * 0.091. With fewer than ten candidates, weights are left unchanged.
     */
    private void assignWeight() {
        int size = m_vecTens.size();
        if (size < POINT_NUM)
            return;
        double sum = 0;
        for (int i = 0; i < size; i++) {
            sum += 1.0 / m_mapPicGises.get(m_vecTens.elementAt(i)).fDistance;
        }
        for (int i = 0; i < size; i++) {
            PicGisPoint point = m_mapPicGises.get(m_vecTens.elementAt(i));
            point.fWeight = 1.0 / point.fDistance / sum;
        }
    }

    private double distancePoint(GBPoint p0, GBPoint p1) {
        double x = p0.x - p1.x;
        double y = p0.y - p1.y;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Stores each point's distance to (x, y) in its fDistance field and keeps the keys of the ten
     * nearest. Once ten are held, sortTenNearestPos moves the farthest to the last slot, and a new
     * point replaces it only if closer: a new point at 4.2 replaces one at 5.0, while one at 6.0
     * is skipped. The kept keys end up unordered.
     */
    private void findTenNearestPos(double x, double y) {
        m_vecTens = new Vector<String>();
        m_vecTens.clear();
        double dis = 0;
        Set<String> key = m_mapPicGises.keySet();
        for (Iterator<String> it = key.iterator(); it.hasNext();) {
            String s = it.next();
            PicGisPoint point = m_mapPicGises.get(s);
            if (point == null) 
                continue;
                
            GBPoint gisPos = new GBPoint();
            gisPos.x = x;
            gisPos.y = y;
            dis = distancePoint(point.gis_pos, gisPos);
            m_mapPicGises.get(s).fDistance = dis;
            if (m_vecTens.size() < POINT_NUM) {
                m_vecTens.add(s);
            } else {
                sortTenNearestPos();
                point = m_mapPicGises.get(m_vecTens.elementAt(POINT_NUM - 1));
                if (dis < point.fDistance) {
                    m_vecTens.setElementAt(s, (POINT_NUM - 1));
                }
            }
        }
    }

    /**
     * Because assignWeight makes the weights sum to 1, this sum is the weighted average of the
     * kept picture positions; it is (0, 0) when the map is empty.
     */
    private PointF getExpectedPicPos() {
        PointF ans = new PointF(0, 0);
        int size = m_vecTens.size();
        for (int i = 0; i < size; i++) {
            PicGisPoint point = m_mapPicGises.get(m_vecTens.elementAt(i));
            ans.x += point.fWeight * point.pic_pos.x;
            ans.y += point.fWeight * point.pic_pos.y;
        }
        return ans;
    }

    /**
     * Creating the instance also replaces the map with an empty one, so call this before
     * setPicGisMap or points already loaded are lost.
     */
    public static LocationPicPosByGis getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new LocationPicPosByGis();
            m_mapPicGises = new ConcurrentHashMap<>();
        }
        return uniqueInstance;
    }

    public static void readComplete(final int state){
        if (mHandler != null){
            mHandler.sendEmptyMessage(state);
        }
    }

    /**
     * Each call starts a new single-thread executor. Lines are joined without separators before
     * parsing. A parse error is thrown inside the task and held in the discarded Future, so no
     * message is sent for it.
     */
    private void readFile(){
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                File file = new File(FILE_PATH);
                if(!file.exists()){
                    if (mHandler != null){
                        mHandler.sendEmptyMessage(0);
                    }
                    return;
                }
                BufferedReader bufferedReader = null;
                String result = "";
                try {
                    bufferedReader = new BufferedReader(new FileReader(file));
                    String line;
                    int index = 1;
                    while ((line = bufferedReader.readLine()) != null){
                        Logger.log("line " + index + ": " + line);
                        result += line;
                        index++;
                    }
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    readComplete(0);
                    return;
                } finally {
                    if (bufferedReader != null){
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            readComplete(0);
                        }
                    }
                }
                JsonArray list = new JsonParser().parse(result).getAsJsonArray();
                setPicGisMap(new Gson(), list.size(), list);
                readComplete(1);
            }
        });
    }

    /**
     * Truncates picture coordinates to int for the key, so a point at (120.7, 45.2) is stored as
     * 120_45, and a later entry with the same truncated position replaces the earlier one.
     */
    public static void setPicGisMap(Gson gson, int size, JsonArray resultList){
        for (int i = 0; i < size; i++) {
            PicAndGisInfo info = gson.fromJson(resultList.get(i), PicAndGisInfo.class);
            PicGisPoint point = new PicGisPoint();
            point.pic_pos = new Point(0, 0);
            point.pic_pos.x = (int) info.pic_x;
            point.pic_pos.y = (int) info.pic_y;
            point.gis_pos = new GBPoint();
            point.gis_pos.x = Double.valueOf(info.gis_x);
            point.gis_pos.y = Double.valueOf(info.gis_y);
            String key = String.format("%d_%d", point.pic_pos.x, point.pic_pos.y);
            if (m_mapPicGises == null){
                m_mapPicGises = new ConcurrentHashMap<>();
            }
            m_mapPicGises.put(key, point);
        }
    }

    // 将距离最远的点换到最后一位
    private void sortTenNearestPos() {
        int size = m_vecTens.size();
        if (size < POINT_NUM)
            return;
        int farthestIndex = 0;
        PicGisPoint point = m_mapPicGises.get(m_vecTens.elementAt(0));
        double farthest = point.fDistance;
        for (int i = 1; i < size; i++) {
            point = m_mapPicGises.get(m_vecTens.elementAt(i));
            if (farthest < point.fDistance) {
                farthest = point.fDistance;
                farthestIndex = i;
            }
        }
        String temp = m_vecTens.elementAt(POINT_NUM - 1);
        m_vecTens.set(POINT_NUM - 1, m_vecTens.elementAt(farthestIndex));
        m_vecTens.set(farthestIndex, temp);
    }

    /**
     * Writes only when the file does not exist yet, creating parent directories first. An existing
     * file is left as it is, so the first saved data stays until that file is removed. Bytes use
     * the platform default charset.
     */
    public static void writeToFile(final String result) {
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fout = null;
                try {
                    File file = new File(FILE_PATH);
                    if (!file.exists()) {
                        File parent = file.getParentFile();
                        parent.mkdirs();
                        file.createNewFile();
                    } else {
                        return;
                    }

                    fout = new FileOutputStream(file);
                    fout.write(result.getBytes());
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Resets all shared state; the instance this is called on must not be used afterwards, and the
     * next getInstance builds a fresh one.
     */
    public void clear() {
        mHandler = null;
        m_mapPicGises.clear();
        m_mapPicGises = null;
        uniqueInstance = null;
    }

    /**
     * The order matters: findTenNearestPos sets the distances that assignWeight reads, and
     * assignWeight sets the weights that getExpectedPicPos sums.
     */
    public PointF getLocationPosInPic(double gisX, double gisY) {
        findTenNearestPos(gisX, gisY);
        assignWeight();
        return getExpectedPicPos();
    }

    /**
     * When points are already loaded, reports success at once with message 1 instead of reading
     * the file again.
     */
    public void readConfigData(){
        if (m_mapPicGises == null || m_mapPicGises.size() <= 0){
            readFile();
        } else {
            if (mHandler != null){
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Stored statically and shared by every caller; set it before readConfigData, because messages
     * sent while it is null are dropped.
     */
    public void setOnReadPicPosSucHandler(Handler handler){
        mHandler = handler;
    }
}
