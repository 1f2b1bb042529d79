/*
 * Typed access to the app's default SharedPreferences, plus encrypted storage of the user token.
 * Each getter returns the stored value, or the caller's default when the key is absent. Each
 * setter writes one key and commits it at once. The token is encrypted with SimpleDES before it is
 * saved and decrypted when it is read, keyed by the device's ANDROID_ID.
 */
package com.miletro.hh.schedule.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class PreferenceUtil {

    /**
     * Kept only so the token methods can reach the ContentResolver that supplies ANDROID_ID.
     */
    private Context context;
    private SharedPreferences preferences;

    /**
     * 获取该软件的 默认的 SharedPreferences
     */
    public PreferenceUtil(Context mContext) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        this.context = mContext;
    }

    /**
     * Like the other getters, this delegates to the typed SharedPreferences getter. A key stored
     * under a different type makes that getter throw ClassCastException.
     */
    public boolean getSettingParam(String name, boolean defaultBoolean) {
        boolean flag = preferences.getBoolean(name, defaultBoolean);
        return flag;
    }

    public String getSettingParam(String name, String defaultString) {
        String resultString = preferences.getString(name, defaultString);
        return resultString;
    }

    public float getSettingParam(String name, float defaultFloat) {
        float resultFloat = preferences.getFloat(name, defaultFloat);
        return resultFloat;
    }

    public int getSettingParam(String name, int defaultInt) {
        int resultInt = preferences.getInt(name, defaultInt);
        return resultInt;
    }

    public long getSettingParam(String name, long defaultlong) {
        long resultlong = preferences.getLong(name, defaultlong);
        return resultlong;
    }

    /**
     * commit() writes synchronously, and its boolean return reports whether the write reached
     * storage.
     */
    public boolean setSettingParam(String name, boolean b) {
        return preferences.edit().putBoolean(name, b).commit();
    }

    public boolean setSettingParam(String name, String s) {
        return preferences.edit().putString(name, s).commit();
    }

    public boolean setSettingParam(String name, int i) {
        return preferences.edit().putInt(name, i).commit();
    }

    public boolean setSettingParam(String name, float f) {
        return preferences.edit().putFloat(name, f).commit();
    }

    public boolean setSettingParam(String name, long l) {
        return preferences.edit().putLong(name, l).commit();
    }

    /**
     * Deleting a key makes the getters fall back to their defaults again.
     */
    public boolean removeParam(String name) {
        return preferences.edit().remove(name).commit();
    }


    public void setToken(String token) {
        // The device's ANDROID_ID is the DES key. DESKeySpec uses only its first 8 bytes, and a
        // shorter key makes encode fail.
        String key = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String encode = SimpleDES.encode(key, token);
        // If encode failed it returns null, and putString with null removes the key, so any
        // earlier token is lost.
        preferences.edit().putString(Const.PK_TOKEN, encode).commit();
    }


    public String getToken() {
        // A missing token gives "". SimpleDES.decode swallows every failure, so an absent token,
        // one that cannot be decrypted, or a changed ANDROID_ID all end in "".
        String encode = preferences.getString(Const.PK_TOKEN, "");
        String key = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = SimpleDES.decode(key, encode);
        return token;
    }

}
