package com.dradato.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Helper Mech to manage resources using application context
 */
public class ResourceManager {
    private static final String TAG = ResourceManager.class.getSimpleName();

    /**
     * Get String data from resource folder for particular key
     *
     * @param resId Res ID of the string by which we can get it from resource folder
     * @return String from resource folder in return
     */

    public static String loadString(Context context, int resId) {
        // An unknown id returns "" instead of throwing. Callers cannot tell this apart from an
        // empty string resource.
        String result = "";
        try {
            result = context.getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            AppLogger.e(TAG, "loadString : Resource not found with id : " + resId, e);
        }
        return result;
    }

    /**
     * Get Integer data from resource folder for particular key
     *
     * @param resId Res ID of the integer by which we can get it from resource folder
     * @return Integer from resource folder in return
     */

    public static int loadInteger(Context context, int resId) {
        // An unknown id returns 0, which cannot be told apart from a real 0.
        int result = 0;
        try {
            result = context.getResources().getInteger(resId);
        } catch (Resources.NotFoundException e) {
            AppLogger.e(TAG, "loadInteger : Resource not found with id : " + resId, e);
        }
        return result;
    }

    /**
     * Returns the entry name only; for R.string.app_name this is "app_name". Any failure returns
     * "".
     */
    private static String getNameOfResourceUsingId(Context context, int id) {
        String resourceName = "";
        try {
            resourceName = context.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            // Unknown id: fall back to an empty name
        }
        return resourceName;
    }
}
