/*
 * Stand-in for Fabric (io.fabric.sdk.android, not served: Fabric/Crashlytics is a crash-report
 * service that sends to its maker's servers). with() logs which kits the app starts; nothing is
 * reported anywhere, crashes keep going to the platform's own handler and log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        StringBuilder names = new StringBuilder();
        for (Kit kit : kits) {
            names.append(names.length() > 0 ? ", " : "").append(kit.getClass().getSimpleName());
        }
        Log.i("Fabric", "started with " + names + " (stand-in: no reports are sent)");
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
