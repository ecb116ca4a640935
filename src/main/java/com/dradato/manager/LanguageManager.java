/*
 * Applies the language code saved under "language" to the given context. It updates that context's
 * resource configuration in place and also returns a wrapped context carrying the same locale.
 * When no valid code is stored, it changes nothing and returns null, so callers must fall back to
 * the original context.
 */
package com.dradato.manager;

import android.content.Context;
import android.content.res.Configuration;

import com.dradato.ui.base.ContextWrapper;
import com.dradato.utils.AppLogger;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.StringUtils;

import java.util.Locale;

public enum LanguageManager {

    INSTANCE;

    private final String TAG;

    LanguageManager() {
        TAG = LanguageManager.class.getSimpleName();
    }

    public Context loadSavedLanguageContext(Context context) {
        AppLogger.i(TAG, "Called --> loadSavedLanguage(Context context)");

        ContextWrapper contextWrapper = null;
        String lang = LocalPreferences.getString(context, "language");

        // The decision on what counts as a usable code rests entirely on StringUtils.isValid; a
        // rejected value ends in a null return.
        if (!StringUtils.isValid(lang)) {

            AppLogger.w(TAG, "No language selected");
            return contextWrapper;
        }

        AppLogger.i(TAG, "Language selected : " + lang + ", applying language on application");

        // The stored value is used directly as a language code with no country part; for example,
        // "en" gives Locale("en").
        Locale locale = new Locale(lang);
        contextWrapper = ContextWrapper.wrap(context, locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // updateConfiguration also changes the passed context's own resources, so strings loaded
        // from it switch language even if the returned wrapper is not used.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());

        AppLogger.i(TAG, "Language selected : " + lang + ", applied language on application");
        AppLogger.i(TAG, "Called --> loadSavedLanguage(Context context) completed");
        return contextWrapper;
    }


}
