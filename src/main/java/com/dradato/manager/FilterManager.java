/*
 * Saves and reads product filter values as strings in the private "filters" preferences file. Each
 * value is keyed by its TYPE_OF_FILTER's lowercase name. saveFilter stores all three types, but
 * getFilterValue always answers "" for CATEGORY, so only the two price bounds read back what was
 * saved.
 */
package com.dradato.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradato.utils.AppLogger;

public enum FilterManager {

    INSTANCE;

    private final String TAG;

    FilterManager() {
        TAG = FilterManager.class.getSimpleName();
    }

    private SharedPreferences getStorage(Context context) {
        return context.getSharedPreferences("filters", Context.MODE_PRIVATE);
    }

    /**
     * Values are stored exactly as given, with no numeric check on price strings, and commit
     * writes synchronously.
     */
    public void saveFilter(Context context, TYPE_OF_FILTER type, String filter) {
        if (type == TYPE_OF_FILTER.MIN_PRICE
                || type == TYPE_OF_FILTER.MAX_PRICE
                || type == TYPE_OF_FILTER.CATEGORY) {
            getStorage(context).edit()
                    .putString(type.toString(), filter)
                    .commit();
        } else {
            AppLogger.e(TAG, "Not implemented yet");
        }
    }

    /**
     * A missing key yields an empty string. For example, MIN_PRICE before any save returns "".
     */
    public String getFilterValue(Context context, TYPE_OF_FILTER type) {

        if (TYPE_OF_FILTER.CATEGORY == type) {
            return "";
        }
        return getStorage(context).getString(type.toString(), "");
    }

    public void clearAllFilter(Context context) {
        getStorage(context).edit()
                .clear()
                .commit();
    }

    /**
     * Removes one key only, whereas clearAllFilter wipes every key in the file.
     */
    public void clearFilter(Context context, TYPE_OF_FILTER type) {
        getStorage(context).edit()
                .remove(type.toString())
                .commit();
    }


    /**
     * toString returns the storage key; for example, MAX_PRICE maps to "max_price", which is the
     * name every preference call uses.
     */
    public enum TYPE_OF_FILTER {

        MIN_PRICE("min_price"),
        MAX_PRICE("max_price"),
        CATEGORY("category");

        private String val;

        TYPE_OF_FILTER(String val) {
            this.val = val;

        }

        @Override
        public String toString() {
            return val;
        }
    }
}
