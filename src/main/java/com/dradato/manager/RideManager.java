/*
 * Holds the in-memory ride request: the pickup and drop-off coordinates with their addresses, a
 * location-permission flag, and a sales-available number that NearByServiceManager updates after
 * each poll. The setters store values even before init and only log that init is missing.
 * getSource, getSourceAddress and isRidePrepared instead return null, "" or false until init runs.
 * destroy clears the route and ends initialisation, while resetRideManager clears the same route
 * fields and keeps the manager initialised. Neither of them touches the permission flag.
 */
package com.dradato.manager;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.dradato.utils.AppLogger;
import com.dradato.utils.StringUtils;

public enum RideManager {

    INSTANCE;

    private final String TAG;
    private boolean isInitialize = false;
    private Context context;

    /**
     * A numeric value taken as delivered by the nearby-drivers response. It becomes 0 again after
     * reset or destroy.
     */
    private Integer isSalesAvailable = 0;
    private LatLng source, destination;
    private String sourceAddress, destinationAddress;
    /**
     * This flag survives destroy and reset, so only its setter changes it.
     */
    private boolean isLocationPermissionGranted = false;

    RideManager() {
        TAG = RideManager.class.getSimpleName();
    }

    /**
     * A second init is ignored and keeps the first context.
     */
    public void init(Context context) {
        AppLogger.i(TAG, "Called --> init(Context context)");
        if (isInitialize) {
            AppLogger.e(TAG, TAG + " is already initialized");
            return;
        }
        AppLogger.i(TAG, TAG + " is initializing");
        isInitialize = true;
        this.context = context;
        AppLogger.i(TAG, TAG + " initializing completed");
        AppLogger.i(TAG, "Called --> init(Context context) completed");
    }

    public void setLocationPermissionGranted(boolean isPermissionGranted) {
        isLocationPermissionGranted = isPermissionGranted;
    }

    public boolean isLocationPermissionGranted() {
        return isLocationPermissionGranted;
    }

    public void setSource(LatLng latLng, String address) {
        AppLogger.i(TAG, "Called --> setSource(LatLng latLng, String  address) "
                + latLng + ", " + address);
        // Unlike the getters, this does not return when uninitialised, so the value is kept and
        // becomes readable after init.
        if (!isInitialize) {
            AppLogger.e(TAG, TAG + " is not initialized");
        }
        source = latLng;
        sourceAddress = address;
        AppLogger.i(TAG, "Called --> setSource(LatLng latLng, String  address) "
                + latLng + ", " + address + " completed");
    }


    public void setDestination(LatLng latLng, String address) {
        AppLogger.i(TAG, "Called --> setDestination(LatLng latLng, String  address) "
                + latLng + ", " + address);
        if (!isInitialize) {
            AppLogger.e(TAG, TAG + " is not initialized");
        }
        destination = latLng;
        destinationAddress = address;
        AppLogger.i(TAG, "Called --> setDestination(LatLng latLng, String  address) "
                + latLng + ", " + address + " completed");
    }

    public void setSalesAvailable(Integer salesAvailable) {
        AppLogger.i(TAG, "setSalesAvailable(boolean isSalesAvailable) " + salesAvailable);
        if (!isInitialize) {
            AppLogger.e(TAG, TAG + " is not initialized");
        }
        // The value is stored even before init, just as setSource and setDestination do.
        isSalesAvailable = salesAvailable;
        AppLogger.i(TAG, "setSalesAvailable(boolean isSalesAvailable) " + salesAvailable + " completed");
    }

    public Integer isSalesAvailable() {

        return isSalesAvailable;
    }

    /**
     * Returns null before init, even when setSource has already stored a position.
     */
    public LatLng getSource() {
        if (!isInitialize) {
            AppLogger.e(TAG, TAG + " is not initialized");
            return null;
        }

        return source;
    }


    public boolean isRidePrepared() {
        if (!isInitialize) {
            AppLogger.e(TAG, TAG + " is not initialized");
            return false;
        }
        if (!isLocationPermissionGranted) {
            AppLogger.e(TAG, "Location permission not granted");
            return false;
        }
        // A ride counts as prepared only after init, with location permission, a pickup position
        // and a valid pickup address; the destination is not checked. For example, a source that
        // is set with an address of "" gives false.
        return source != null && StringUtils.isValid(sourceAddress);
    }

    /**
     * Addresses become "" rather than null, so after a later init getSourceAddress returns ""
     * until setSource runs again.
     */
    public void destroy() {
        if (!isInitialize) {
            AppLogger.e(TAG, TAG + " is not initialized");
            return;
        }
        isInitialize = false;
        isSalesAvailable = 0;
        source = null;
        destination = null;
        sourceAddress = "";
        destinationAddress = "";
        context = null;
    }

    public String getSourceAddress() {
        if (!isInitialize) {
            AppLogger.e(TAG, TAG + " is not initialized");
            return "";
        }
        return sourceAddress;
    }


    /**
     * Keeps the init state and the context, so the setters and getters keep working without a new
     * init.
     */
    public void resetRideManager() {
        AppLogger.i(TAG, "Called --> resetRideManager()");
        if (!isInitialize) {
            AppLogger.e(TAG, TAG + " is not initialized");
            return;
        }
        isSalesAvailable = 0;
        source = null;
        destination = null;
        sourceAddress = "";
        destinationAddress = "";
        AppLogger.i(TAG, "Called --> resetRideManager() completed");
    }
}
