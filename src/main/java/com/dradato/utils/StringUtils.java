/*
 * Validates and formats strings for input checks. Each validator first calls isValid, which treats
 * null, empty and the literal text "null" as invalid and logs the value in both cases.
 */
package com.dradato.utils;

import android.util.Patterns;

public class StringUtils {
    private static String TAG = StringUtils.class.getSimpleName();

    public static Boolean isValid(String mString) {
        if (mString == null || mString.isEmpty() || mString.equals("null")) {
            AppLogger.i(TAG, "In-valid String : " + mString);
            return false;
        } else {
            AppLogger.i(TAG, "Valid String : " + mString);
            return true;
        }
    }

    public static String capitalizeFirstLetter(String input) {
        String output = "";
        try {
            // Uppercases only the first character. Empty input throws inside the try and comes
            // back unchanged, and null input returns null.
            output = input.substring(0, 1).toUpperCase() + input.substring(1);
        } catch (Exception e) {
            AppLogger.e(TAG, "capitalizeFirstLetter(String input) : " + input, e);
            output = input;
        }
        return output;
    }

    public static Boolean isValidEmail(String mString) {
        boolean isEmail = false;
        if (isValid(mString)) {
            return Patterns.EMAIL_ADDRESS.matcher(mString).matches();
        }
        return isEmail;
    }

    public static Boolean isWebUrl(String mString) {
        boolean isWebUrl = false;
        if (isValid(mString)) {
            return Patterns.WEB_URL.matcher(mString).matches();
        }
        return isWebUrl;
    }

    public static Boolean isValidMobileNo(String mString) {
        boolean isValidMobile = false;
        if (isValid(mString)) {
            // Only the length is checked, 8 to 10 characters inclusive, so any characters pass,
            // not just digits.
            if ((mString.length() >= 8) && (mString.length() <= 10)) {
                isValidMobile = true;
            }
        }
        return isValidMobile;
    }
}
