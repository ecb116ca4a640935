/*
 * Builds the short app hash for SMS Retriever from the package name and each signing certificate.
 * getAppSignatures reads the certificates and passes each to hash, which digests, trims and
 * encodes the result.
 */
package com.dradato.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the app hash that an OTP SMS must carry for the SMS Retriever to hand it to this app:
 * SHA-256 of "packageName signature", first 9 bytes, Base64 without padding, 11 characters.
 */
public class AppSignatureHelper extends ContextWrapper {

    private static final String TAG = AppSignatureHelper.class.getSimpleName();
    /**
     * 9 bytes are 72 bits, which Base64 turns into exactly 12 characters.
     */
    private static final int NUM_HASHED_BYTES = 9;
    /**
     * Only the first 11 of those 12 characters form the hash.
     */
    private static final int NUM_BASE64_CHAR = 11;

    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * One hash per signing certificate of the app.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // When the package lookup fails, or there are no signatures, the list comes back empty
            // rather than null.
            if (signatures != null) {
                for (Signature signature : signatures) {
                    String hash = hash(packageName, signature.toCharsString());
                    // A null hash means SHA-256 was not available; that certificate is skipped.
                    if (hash != null) {
                        appCodes.add(hash);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.e(TAG, "Unable to find package to obtain hash.", e);
        }
        return appCodes;
    }

    private static String hash(String packageName, String signature) {
        // The digest input is the package name, one space, then the certificate in its character
        // form.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appInfo.getBytes(Charset.forName("UTF-8")));
            byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, NUM_HASHED_BYTES);
            // NO_WRAP keeps a line break out of the text and NO_PADDING keeps out '='; with 9
            // input bytes no padding arises anyway.
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            return base64Hash.substring(0, NUM_BASE64_CHAR);
        } catch (NoSuchAlgorithmException e) {
            AppLogger.e(TAG, "hash:NoSuchAlgorithm", e);
        }
        return null;
    }
}
