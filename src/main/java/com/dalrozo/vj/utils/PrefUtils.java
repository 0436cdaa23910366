/*
 * Keeps the SDK's small settings (WeChat share tip flag, Weibo token and expiry, MAC, user id,
 * token, rid, task and foot flags) in one private SharedPreferences file. init must run before any
 * other call: it opens the file and creates the single Editor that every setter reuses, and until
 * then prefs and editor are null. Each setter puts one key and calls commit, so the value is
 * written before it returns. Each getter reads its key with a fixed default.
 */
package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    /**
     * Public and static, so any code shares these same objects with the methods below.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    private static String prefName = "com.dalrozo.ifalemesdk";
    private static Context appContext;

    /**
     * Calling init again reopens the file and replaces both prefs and editor.
     */
    public static void init(Context context) {
        appContext = context;

        prefs = context.getSharedPreferences(prefName,
                android.content.Context.MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
        }
    }

    /**
     * 微信首次分享
     * 
     * @param flag
     */
    public static void setFirstWXShare(Boolean flag) {
        editor.putBoolean("FirstWXShare", flag);
        editor.commit();
    }

    /**
     * 微信首次分享
     * 
     */
    public static Boolean isFirstWXShare() {
        // Defaults to true, so the share tip counts as first-time until false has been saved.
        return prefs.getBoolean("FirstWXShare", true);
    }

    /**
     * 微博 token
     * 
     * @param accessToken
     */
    public static void setWbAccessToken(String accessToken) {
        editor.putString("WBaccess_token", accessToken);
        editor.commit();
    }

    /**
     * 微博 token
     * 
     */
    public static String getWbAccessToken() {
        return prefs.getString("WBaccess_token", "");
    }

    /**
     * 微博 Expires
     * 
     * @param expiresIn
     */
    public static void setWbExpiresIn(Long expiresIn) {
        // Turns a lifetime in seconds into an absolute time in milliseconds. For example, a clock
        // of 1,000,000 ms and expiresIn 7200 store 8,200,000. A null expiresIn throws on unboxing.
        Long time = System.currentTimeMillis() + expiresIn * 1000;
        editor.putLong("wbexpires_in", time);
        editor.commit();

    }

    /**
     * 微博 Expires
     * 
     */
    public static Boolean isWbExpired() {
        Long cur = System.currentTimeMillis();
        Logger.debug("SpfUtils", "cur:" + cur + "  wbexpires_in:"
                + prefs.getLong("wbexpires_in", 0));
        // The test is strict, so a time equal to the stored one is not yet expired. With nothing
        // stored, the default 0 makes this return true.
        if (cur > prefs.getLong("wbexpires_in", 0)) {
            return true;
        }
        return false;
    }

    /**
     * 
     * @param mac
     */
    public static void setSdkMac(String mac) {
        editor.putString("SDKMAC", mac);
        editor.commit();
    }

    public static String getSdkMac() {
        return prefs.getString("SDKMAC", "");
    }

    /**
     * 
     * @param id
     */
    public static void setUserId(String id) {
        editor.putString("User_id", id);
        editor.commit();
    }

    public static String getUserId() {
        return prefs.getString("User_id", "");
    }

    /**
     * 得到标志
     * 
     * @param name
     * @return
     */
    public static synchronized Boolean getFlag(String name) {
        // Reads any boolean key by name and gives false if it is absent. Only this, setFlag and
        // the CurrentTask pair are synchronized.
        return prefs.getBoolean(name, false);
    }

    /**
     * 设置标志
     * 
     * @param name
     * @param flag
     */
    public static synchronized void setFlag(String name, Boolean flag) {
        editor.putBoolean(name, flag);
        editor.commit();
    }

    /**
     * 
     * @param token
     */
    public static void setToken(String token) {
        editor.putString("T", token);
        editor.commit();
    }

    public static String getToken() {
        return prefs.getString("T", "");
    }

    /**
     * 
     * @param rid
     */
    public static void setRid(String rid) {
        editor.putString("vj_Rid", rid);
        editor.commit();
    }

    public static String getRid() {
        return prefs.getString("vj_Rid", "");
    }

    public static synchronized Boolean isCurrentTask() {
        return prefs.getBoolean("CurrentTask", false);
    }

    /**
     * 
     * @param flag
     */
    public static synchronized void setCurrentTask(Boolean flag) {
        editor.putBoolean("CurrentTask", flag);
        editor.commit();
    }

    public static Boolean isQdiFoot() {
        // Defaults to true, unlike the generic flags read by getFlag.
        return prefs.getBoolean("QdiFoot", true);
    }

    /**
     * 
     * @param flag
     */
    public static void setQdiFoot(Boolean flag) {
        editor.putBoolean("QdiFoot", flag);
        editor.commit();
    }

}
