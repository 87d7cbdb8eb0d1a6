/*
 * Singleton over the private "photo_prefs" shared preferences, looked up from the Application on
 * each call, so it works only after AppController's onCreate. Writes use apply, which updates
 * memory at once and disk later; missing booleans read as false.
 */
package galteza.san.photo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import galteza.san.photo.MitUtils.AdsGridServiceUtils.AppController;

public class SpUtil {
    private static final SpUtil INSTANCE = new SpUtil();

    public static SpUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppController.getInstance().getSharedPreferences("photo_prefs", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }
}
