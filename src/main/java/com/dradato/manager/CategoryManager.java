/*
 * Stores one category object as JSON in the private "cat" preferences file under the key
 * "category", then reads it back with Gson as whichever class the caller asks for. Saving and
 * loading share only that single key, so each save replaces the previous value.
 */
package com.dradato.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dradato.utils.AppLogger;

public enum CategoryManager {

    INSTANCE;

    private final String TAG;
    private final String KEY_CATEGORY;

    CategoryManager() {
        TAG = CategoryManager.class.getSimpleName();
        KEY_CATEGORY = "category";
    }

    private SharedPreferences getStorage(Context context) {
        return context.getSharedPreferences("cat", Context.MODE_PRIVATE);
    }

    /**
     * A new Gson serialises the object on each call, and the result is committed synchronously.
     * Any exception is logged and swallowed, which leaves the earlier stored value in place.
     */
    public void saveCategories(Context context, Object info) {

        try {
            getStorage(context).edit()
                    .putString(KEY_CATEGORY, (new Gson()).toJson(info))
                    .commit();

            AppLogger.d(TAG, "Categories added successfully : " + getStorage(context).getString(KEY_CATEGORY, ""));

        } catch (Exception ex) {
            AppLogger.e(TAG, "Error", ex);
        }

    }

    /**
     * When parsing fails, the exception is logged and null is returned. When nothing is stored,
     * the empty default string reaches Gson, which also yields null.
     */
    public Object getCategories(Context context, Class type) {
        String info = "";
        try {
            info = getStorage(context).getString(KEY_CATEGORY, "");

            return (new Gson()).fromJson(info, type);
        } catch (Exception ex) {
            AppLogger.e(TAG, "Error", ex);
        }
        return null;
    }
}
