/*
 * Static helpers shared across the app: geographic distance, text lookup in
 * MyApplication.currentStrings, saving and restoring the logged-in user, network and memory
 * checks, bitmap and drawable helpers, phone-number checks and a reflective input-method cleanup.
 * getUserInfo and saveUserInfo both fill the single MyApplication.currentUser instance, creating
 * it on first use, so every caller sees the same user object. saveUserInfo sets the JPush alias
 * for that user and clearUserInfo deletes it.
 */
package com.zendetor.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.MyApplication;
import com.zendetor.bean.GBUserDetialInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具类
 *
 */
public class CommonUtils {
	
	/**
	 * Sphere radius in metres used by distance; the result scales linearly with it.
	 */
	private final static double radiusOfEarth = 6378137;
	private static double toRadians(double d) {
		return d * Math.PI / 180;
	}

    /**
     * 返回两个地理坐标点的球面距离，返回单位：米
     */
    public static double distance(double longitude1, double latitude1, double longitude2, double latitude2) {
        // Arguments come longitude first, then latitude. This is the haversine formula: a and b
        // are the latitude and longitude differences in radians, and s is the central angle before
        // it is scaled by the radius. Example: two points on the equator one degree of longitude
        // apart give s ≈ 0.0174533 rad, and distance returns 111319.
        double radiusLat1 = toRadians(latitude1);
        double radiusLat2 = toRadians(latitude2);
        double a = radiusLat1 - radiusLat2;
        double b = toRadians(longitude1) - toRadians(longitude2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radiusLat1) * Math.cos(radiusLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * radiusOfEarth;
        s = Math.round(s * 10000) / 10000;
        return s;
    }

	/**
	 * Restores the user from the JSON string saved under "user_info_save" and copies name, avator,
	 * signature, sex and id into MyApplication.currentUser. Returns that object, or null when
	 * nothing is saved. All five keys must be present, because Gson's get returns null for a
	 * missing key and the isJsonNull call would then throw.
	 */
	public static GBUserDetialInfo getUserInfo(){
		GBUserDetialInfo user = null;
		SharedPreferences sPreferences = MyApplication.appContext.getSharedPreferences("user_info_save", Context.MODE_PRIVATE);
		String userInfo = sPreferences.getString("user_info_save", null);
		// A field whose JSON value is null keeps whatever the shared user object already held.
		if (userInfo != null) {
			if (MyApplication.currentUser == null) {
				MyApplication.currentUser = new GBUserDetialInfo();
			}

			JsonObject userObj = new JsonParser().parse(userInfo).getAsJsonObject();
			if(!userObj.get("name").isJsonNull())
				MyApplication.currentUser.name = userObj.get("name").getAsString();
			Logger.log("LoginPresenter onReceiveInfo avator=" + userObj.get("avator"));
			if(!userObj.get("avator").isJsonNull())
				MyApplication.currentUser.avator = userObj.get("avator").getAsString();
			if(!userObj.get("signature").isJsonNull())
				MyApplication.currentUser.signature = userObj.get("signature").getAsString();
			if(!userObj.get("sex").isJsonNull())
				MyApplication.currentUser.sex = userObj.get("sex").getAsInt();
			if(!userObj.get("id").isJsonNull())
				MyApplication.currentUser.id = userObj.get("id").getAsInt();
			user = MyApplication.currentUser;
		}
		return user;
	}
	/**
	 * Reads the whole stream as text in the platform default charset and ends every line with
	 * "\n", the last one included. The stream is closed in every case. If an I/O error happens
	 * mid-read, the text gathered so far is returned. Example: the bytes "a\r\nb" yield "a\nb\n".
	 */
	public static String readStream(InputStream inputStream) {
        String readLine = null;
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder resultBuilder = new StringBuilder();
        try {
            while ((readLine = bufferedReader.readLine()) != null) {
                resultBuilder.append(readLine + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultBuilder.toString();
    }
	/**
	 * Returns the translated text for textKey in upper case, or "" when the key is not in the
	 * current string table.
	 */
	public static String getTextUpper(String textKey){
		if(MyApplication.currentStrings.containsKey(textKey)){
			return MyApplication.currentStrings.get(textKey).toUpperCase();
		}else{
			return "";
		}
	}
	/**
	 * The Chinese language setting gets the secondary typeface; every other setting gets the
	 * calligraphy one.
	 */
	public static void applyTypeface(TextView text){
		if(CommonUtils.isChineseLanguage(MyApplication.appContext)){
			text.setTypeface(MyApplication.secondaryTypeface);
		}else{
			text.setTypeface(MyApplication.calligraphyTypeface);
		}
	}
	/**
	 * Saves the user JSON first, then copies the same five fields as getUserInfo into the shared
	 * user, so all five keys must be present. commit writes synchronously, so the value is stored
	 * before the alias is set.
	 */
	public static void saveUserInfo(JsonObject userObj){
		if (MyApplication.currentUser == null) {
			MyApplication.currentUser = new GBUserDetialInfo();
		}
		String userInfo = userObj.toString();
		SharedPreferences sPreferences = MyApplication.appContext.getSharedPreferences("user_info_save",
				0);
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putString("user_info_save", userInfo);
		editor.commit();
		if(!userObj.get("name").isJsonNull())
			MyApplication.currentUser.name = userObj.get("name").getAsString();
		Logger.log("LoginPresenter onReceiveInfo avator=" + userObj.get("avator"));
		if(!userObj.get("avator").isJsonNull())
			MyApplication.currentUser.avator = userObj.get("avator").getAsString();
		if(!userObj.get("signature").isJsonNull())
			MyApplication.currentUser.signature = userObj.get("signature").getAsString();
		if(!userObj.get("sex").isJsonNull())
			MyApplication.currentUser.sex = userObj.get("sex").getAsInt();
		if(!userObj.get("id").isJsonNull())
			MyApplication.currentUser.id = userObj.get("id").getAsInt();
		// The alias is the numeric user id as text, and it is set only when a non-empty name came
		// through. The same sequence number 111 is passed to deleteAlias in clearUserInfo.
		if (MyApplication.currentUser != null && MyApplication.currentUser.name != null && MyApplication.currentUser.name.length() > 0){
			//极光推送设置推送id
			JPushInterface.setAlias(MyApplication.appContext, 111, String.valueOf(MyApplication.currentUser.id));
		}
	}
	/**
	 * Returns true as soon as any network known to the ConnectivityManager is in the CONNECTED
	 * state. Returns false when the service or the network list is missing, or when none is
	 * connected.
	 */
	public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = 
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
	/**
	 * Encodes the bitmap as PNG, a lossless format that ignores the quality value 100, and
	 * recycles it afterwards if asked. Recycling comes after compress, so the bytes are taken
	 * first. When needRecycle is true, the caller must not use bmp again.
	 */
	public static byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Looks up drawables named prefix1 to prefixN by name; for example, prefix "frame_" with
	 * number 3 resolves frame_1, frame_2 and frame_3. A name with no match leaves 0 in its slot,
	 * which is what getIdentifier returns.
	 */
	public static int[] getDrawableIds(Context context,String prefix,int number){
		int[] ids = new int[number];
		for(int i = 0; i < number; i++){
			String packName = context.getPackageName();
			int ResId = context.getResources().getIdentifier(prefix+(i+1), "drawable", packName); 
			ids[i] = ResId;
		}
		return ids;
	}
	/**
	 * Same lookup as getTextUpper but with no change of case; returns "" for an unknown key.
	 */
	public static String translate(String key){
		if(MyApplication.currentStrings.containsKey(key)){
			return MyApplication.currentStrings.get(key);
		}else{
			return "";
		}
	}
	/**
	 * Deletes the saved user JSON, and removes the push alias when the in-memory user has a name.
	 * MyApplication.currentUser itself is left as it is.
	 */
	public static void clearUserInfo(){
		SharedPreferences sPreferences = MyApplication.appContext.getSharedPreferences("user_info_save",
				0);
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.remove("user_info_save");
		editor.commit();
		if (MyApplication.currentUser != null && MyApplication.currentUser.name != null && MyApplication.currentUser.name.length() > 0){
			JPushInterface.deleteAlias(MyApplication.appContext, 111);
		}
	}
	/**
	 * Looks only at the type of the active network: true when it is Wi-Fi, false when there is no
	 * active network or it is of another type.
	 */
	public static boolean isWifiConnected(Context context) {  
        ConnectivityManager connectivityManager = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        boolean result = false;  
       
        if (connectivityManager != null) {  
            NetworkInfo mobNetInfo = connectivityManager.getActiveNetworkInfo();  
            if (mobNetInfo != null) {
                    if (mobNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
                    	result = true;
                    }
            } 
        } 
        
        return result;  
	}  
	/**
	 * Same result as translate: the mapped text, or "" when the key is missing.
	 */
	public static String translateFallback(String key){
		if(MyApplication.currentStrings.containsKey(key)){
			return MyApplication.currentStrings.get(key);
		}else{
			return "";
		}
	}
	public static boolean isFirstInApp(Context context){
		SharedPreferences sPreferences = context.getSharedPreferences("newbie_guide", Context.MODE_PRIVATE);
		sPreferences.getBoolean("is_first_in_app", true);
		return false;
	}
	public static String decodeUnicodeEscapes(String str){
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(str);
		char ch;
		String temp = str;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			temp = temp.replace(matcher.group(1), ch + "");
		}
		return temp;
	}
	/**
	 * Reads "language_setting" from the "setting" preferences and returns true only for the exact
	 * value "CN". The setting must already exist, because a missing value comes back as null and
	 * the equals call would throw.
	 */
	public static boolean isChineseLanguage(Context context){
		SharedPreferences sPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sPreferences.getString("language_setting", null).equals("CN");
	}
	public static long getAvailableMemoryMb(Context context){
	    ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
	    manager.getMemoryInfo(info);

	    // availMem is in bytes; integer division gives whole mebibytes, so 1,610,612,736 bytes
	    // gives 1536.
	    return info.availMem/(1024*1024);// 获取剩余内存空间
	}
    /**
     * 判断手机号码是否合理
     *
     * @param phoneNumbers
     */
    public static boolean isValidPhoneNumber(String phoneNumbers) {
        boolean allValid = true;
        // Only 11-character strings are accepted. Each character must be an ISO digit, and then
        // the whole string must match a 1, then one of 3, 4, 5, 7 or 8, then nine more digits.
        // Example: "13812345678" passes, "12812345678" fails the pattern, and "1381234567" fails
        // the length check.
        if(!TextUtils.isEmpty(phoneNumbers)&&phoneNumbers.length() == 11){ // phone contains digits only excluding hyphens(-)and parentheses ()
            int i = 0;
            for (i = 0; i < 11; i++) {
                allValid = allValid && PhoneNumberUtils.isISODigit(phoneNumbers.charAt(i));
                // Returns false at the first non-digit, before the pattern is tried.
                if (!allValid)return allValid;
            }
            Pattern p = Pattern.compile("1[34578]([0-9]){9}");
            Matcher m;
            m = p.matcher(phoneNumbers);
            allValid = allValid && m.matches();
        }else {
            allValid = false;
        }
        return allValid;
    }
    /**
     * 输入法造成的内存泄漏
     */
    public static void fixInputMethodLeak(Context destContext) {
        // Clears the input method manager's hidden references to views that belong to destContext.
        // The fields mCurRootView, mServedView and mNextServedView are read and set by reflection.
        if (destContext == null) {
            return;
        }


        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Order matters here: the loop stops at the first field that holds a view from another
        // context, so later fields are left untouched. Null or non-View values are skipped. Any
        // reflection failure, such as a field that does not exist on this platform, is printed and
        // the loop moves on.
        String [] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];

            try{
                f = imm.getClass().getDeclaredField(param);

                if (f.isAccessible() == false) {
                    f.setAccessible(true);
                }

                obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) {
                        f.set(imm, null);
                    } else {
                        break;
                    }
                }
            }catch(Throwable throwable){
                throwable.printStackTrace();
            }
        }
    }
    public CommonUtils() {
    }
}
