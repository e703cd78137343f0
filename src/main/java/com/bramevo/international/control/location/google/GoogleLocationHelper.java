/*
 * Wraps a Google Play services GoogleApiClient and the fused location provider in one lazily
 * created shared instance, which also serves as its own connection, settings-result and location
 * callback. start() stores the context, builds the client, a high-accuracy request and a settings
 * request, then asks the Settings API whether the device settings satisfy it, with the answer
 * arriving in onResult. requestUpdates needs a connected client, so an early call sets
 * mConnectPending and onConnected repeats it. Each fix is stored with its time and passed to the
 * external listener, while a failed connection or an empty last-known location is reported to the
 * common listener.
 */
package com.bramevo.international.control.location.google;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.LogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.DateFormat;
import java.util.Date;

public class GoogleLocationHelper implements LocationModule,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback,
        LocationListener {

    private Context context;
    private Activity activity;
    /**
     * Created by getInstance and shared by every caller, so lastLocation and the flags persist
     * across start() calls.
     */
    private static GoogleLocationHelper instance;
    /**
     * Most recent fix; it is never cleared, so once it is set, onConnected skips the last-known
     * lookup on later connects.
     */
    protected Location lastLocation;
    private GoogleApiClient apiClient;
    /**
     * Receives each fix forwarded by onLocationChanged and is replaced by setLocationListener.
     */
    private LocationListener externalListener;
    protected LocationRequest locationRequest;
    /**
     * Static, and rebuilt from the current locationRequest on each start().
     */
    public static LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Set when requestUpdates runs before the client is connected so that onConnected requests
     * updates; only stopUpdates clears it.
     */
    protected Boolean mConnectPending = false;
    /**
     * Prevents registering for updates twice; it becomes true only after a request made with
     * location permission.
     */
    protected Boolean mUpdatesRequested = false;
    /**
     * Local time of the last fix or last-known lookup, formatted as text in the default locale.
     */
    protected String mLastUpdateTime;
    /**
     * Notified of failures from a failed connection or an empty last-known location.
     */
    private BluedCommonUtils.LocationCommonListener commonListener;

    public static GoogleLocationHelper getInstance() {
        if (instance == null) {
            instance = new GoogleLocationHelper();
        }
        return instance;
    }

    public void setCommonListener(BluedCommonUtils.LocationCommonListener commonListener) {
        this.commonListener = commonListener;
    }

    /**
     * Must run before connect or requestUpdates because it creates apiClient; each call builds a
     * new client, so callers stop and disconnect the old one first, as GoogleLocationUtil does
     * through restartUpdates.
     */
    public void start(Context context) {
        this.context = context;
        // Only an Activity context allows the settings resolution dialog; any other context leaves
        // activity null.
        this.activity = context instanceof Activity ? (Activity) context : null;
        buildApiClient();
        createLocationRequest();
        buildSettingsRequest();
        checkSettings();
    }

    /**
     * When the client isn't connected this only marks the request as pending; otherwise it
     * registers this instance as the location listener once.
     */
    public void requestUpdates() {
        if (!apiClient.isConnected()) {
            // Updates are requested once the client connects
            mConnectPending = true;
        } else {
            if (!mUpdatesRequested) {
                // With neither fine nor coarse permission nothing is registered and
                // mUpdatesRequested stays false, so a later call can try again.
                if (ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(
                            apiClient,
                            locationRequest,
                            this);
                    mUpdatesRequested = true;
                }
            }
        }
    }

    /**
     * Stops updates and disconnects but does not reconnect; callers must run start, connect and
     * requestUpdates again to resume.
     */
    public void restartUpdates() {
        stopUpdates();
        disconnect();
    }

    public void stopUpdates() {
        // Updates are removed only from a connected client, but both flags are reset in every
        // case, so a pending connect no longer starts updates.
        if (mUpdatesRequested && apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi
                        .removeLocationUpdates(apiClient, this);
            }
        }
        mConnectPending = false;
        mUpdatesRequested = false;
    }

    public void connect() {
        if (apiClient != null && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    public void disconnect() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    public void setLocationListener(LocationListener locationListener) {
        this.externalListener = locationListener;
    }


    /**
     * Needs buildSettingsRequest to have run, since it checks against mLocationSettingsRequest.
     */
    protected void checkSettings() {
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient,
                        mLocationSettingsRequest);
        result.setResultCallback(this);
    }

    protected synchronized void buildApiClient() {
        LogUtils.logDefault("定位Log: Google Location: Building GoogleApiClient");
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Asks for a fix about every 5 s, accepts fixes as often as every 2.5 s, and uses high
        // accuracy.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(2500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        mLocationSettingsRequest = builder.build();
    }


    @Override
    @Instrumented
    public void onLocationChanged(Location location) {
        VdsAgent.onLocationChanged(this, location);
        // Each fix is kept and timestamped before it is forwarded, so lastLocation stays current
        // even with no external listener.
        lastLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        if (this.externalListener != null) {
            externalListener.onLocationChanged(location);
        }
    }


    @Override
    public void onConnected(Bundle connectionHint) {
        LogUtils.logDefault("定位Log: Google Location: GoogleApiClient onConnected");
        // Completes a requestUpdates call that was made before the connection was up.
        if (mConnectPending) {
            requestUpdates();
        }
        // Only while no fix is held does it read the provider's cached last location, and a null
        // result counts as a failure.
        if (lastLocation == null) {
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                if (lastLocation != null) {
                    LogUtils.logDefault("定位Log: Google Location: 当前最新的维度： " + lastLocation.getLatitude());
                    LogUtils.logDefault("定位Log: Google Location: 当前最新的经度： " + lastLocation.getLongitude());
                } else {
                    LogUtils.logDefault("定位Log: Google Location: getLastLocation坐标为空");
                    if (commonListener != null) {
                        commonListener.onLocationFailure();
                    }
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogUtils.logDefault("定位Log: Google Location: GoogleApiClient onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtils.logDefault("定位Log: Google Location: GoogleApiClient onConnectionFailed: " + connectionResult.getErrorMessage());
        if (commonListener != null) {
            commonListener.onLocationFailure();
        }
    }

    /**
     * Only RESOLUTION_REQUIRED with an Activity opens a dialog, whose result returns to that
     * activity with request code 1; the other codes are only logged.
     */
    public void handleSettingsResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                LogUtils.logDefault("定位Log: Google Location: All location settings are satisfied.");
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                if (activity != null) {
                    LogUtils.logDefault("定位Log: Google Location: Location settings are not satisfied. Show the user a dialog to" +
                            "upgrade location settings ");
                    try {
                        status.startResolutionForResult(activity, 1);
                    } catch (IntentSender.SendIntentException e) {
                        LogUtils.logDefault("定位Log: Google Location: PendingIntent unable to execute request.");
                    }
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                LogUtils.logDefault("定位Log: Google Location: Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                break;
        }
    }

    @Override
    public void onResult(Result result) {
        // The cast holds because this instance registers as a result callback only in
        // checkSettings, whose result is a LocationSettingsResult.
        handleSettingsResult((LocationSettingsResult) result);
    }
}
