/*
 * Keeps one default address as JSON in the private "address" preferences file. Gson writes any
 * object on save and reads it back as the requested class on load. Clearing stores an empty
 * string, which the getter then turns into null. AppManager.doLogout calls this clear step.
 */
package com.dradato.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dradato.utils.AppLogger;

public enum DefaultDAddressManager {

    INSTANCE;

    private final String TAG;
    private final String KEY_DEF_ADDRESS;

    DefaultDAddressManager() {
        TAG = DefaultDAddressManager.class.getSimpleName();
        KEY_DEF_ADDRESS = "address";
    }

    private SharedPreferences getStorage(Context context) {
        return context.getSharedPreferences("address", Context.MODE_PRIVATE);
    }

    /**
     * The write is committed synchronously, and the stored JSON is read back for the log.
     * Exceptions are logged and not rethrown.
     */
    public void saveDefaultAddress(Context context, Object info) {

        try {
            getStorage(context).edit()
                    .putString(KEY_DEF_ADDRESS, (new Gson()).toJson(info))
                    .commit();

            AppLogger.d(TAG, "Default address added successfully : " + getStorage(context).getString(KEY_DEF_ADDRESS, ""));

        } catch (Exception ex) {
            AppLogger.e(TAG, "Error", ex);
        }

    }

    /**
     * The caller's class must match the shape that was saved; otherwise parsing fails and null is
     * returned. An empty stored string also gives null.
     */
    public Object getDefaultAddress(Context context, Class type) {
        String info = "";
        try {
            info = getStorage(context).getString(KEY_DEF_ADDRESS, "");

            return (new Gson()).fromJson(info, type);
        } catch (Exception ex) {
            AppLogger.e(TAG, "Error", ex);
        }
        return null;
    }

    /**
     * The key is overwritten with an empty string instead of being removed, so later reads return
     * null as "no address".
     */
    public void clearDefaultAddress(Context context) {
        try {

            getStorage(context).edit().putString(KEY_DEF_ADDRESS, "").commit();

        } catch (Exception ex) {
            AppLogger.e(TAG, "Error", ex);
        }
    }

}
