/*
 * Drives the Google map inside SendPositionActivity. Once the map is ready, it listens for the
 * device location, centres the camera on the last known fix, and reverse-geocodes the point at the
 * camera centre. Results are written straight into the activity's public fields, and a pending
 * send is completed from the geocode callback. Camera moves are debounced so that a lookup starts
 * 500 ms after the last move. lastLocation is shared by the initial camera move, the location
 * listener and the my-position button.
 */
package com.bramevo.international.ui.msg;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.international.R;
import com.bramevo.international.manager.ThreadPoolRunnable;
import com.bramevo.international.ui.discover.model.MapsApiUtils;
import com.bramevo.international.utils.CommonMethod;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SendPositionGoogleManager {
    /**
     * Null until the map is ready; SendPositionActivity.onPause checks for this before removing
     * updates.
     */
    public LocationManager locationManager;
    /**
     * Null until updateLastKnownLocation runs with a permission granted; after that it holds the
     * newest fix, or (0,0) if none is known.
     */
    private Location lastLocation = null;
    public MyCurrentLocationListener locationListener = new MyCurrentLocationListener();
    public GoogleMap map;
    private SendPositionActivity activity;
    /**
     * Read by SendPositionActivity when it moves the camera to a returned position.
     */
    public float zoomLevel = 15;

    public SendPositionGoogleManager(SendPositionActivity activity) {
        this.activity = activity;
        initMap();
    }

    /**
     * The map fragment must already be in the activity layout under gmapsView; all setup waits for
     * the asynchronous map callback, so map is null until then.
     */
    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gmapsView);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.getUiSettings().setTiltGesturesEnabled(true);
                locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                // getBestProvider returns null when no enabled provider matches, and then no
                // updates are requested.
                String provider = getBestProvider();
                if (provider != null) {
                    // Location updates are requested only with either location permission. The
                    // camera setup, the address lookup and the camera listener run regardless.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationManager.requestLocationUpdates(provider, 5000, 1, locationListener);// 监听位置变化，time:5000是间隔时间，单位ms;distance:1米
                    }
                }
                // Order matters: the fix is loaded first so the camera can be placed on it, and
                // the address lookup then reads the camera target that was just set.
                updateLastKnownLocation();
                moveCameraToLastLocation(true);
                resolveCenterAddress();
                map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    // A single runnable is reused, so removeCallbacks can cancel the lookup still
                    // pending from the previous move.
                    Runnable cameraRunnable = new ThreadPoolRunnable("GoogleMapRunnable") {
                        @Override
                        public void run() {
                            super.run();
                            resolveCenterAddress();
                        }
                    };

                    @Override
                    public void onCameraMove() {
                        // Marks the address as loading on every move, so a send pressed mid-drag
                        // waits for the new lookup.
                        activity.isAddressLoading = true;
                        AppInfo.getUIHandler().removeCallbacks(cameraRunnable);
                        // Each move pushes the lookup back by 500 ms, so a drag lasting 2 s
                        // triggers one lookup about 500 ms after it stops.
                        AppInfo.getUIHandler().postDelayed(cameraRunnable, 500);
                    }
                });
            }

        });
    }

    /**
     * Reads the camera target and hands it to MapsApiUtils; all three callbacks clear
     * isAddressLoading.
     */
    private void resolveCenterAddress() {
        activity.isAddressLoading = true;
        MapsApiUtils.reverseGeocode(
                map.getCameraPosition().target.latitude,
                map.getCameraPosition().target.longitude, new MapsApiUtils.GoogleAddressListener() {
                    @Override
                    public void onAddressResult(double lat,double lng,String value) {
                        activity.isAddressLoading = false;
                        activity.latitude = lat;
                        activity.longitude = lng;
                        activity.address = value;
                        // Finishes a send that was waiting on this lookup.
                        if (activity.isSendRequested) {
                            activity.completeSend();
                        }
                    }

                    @Override
                    public void onFailed() {
                        // On failure the stored address keeps its earlier value, and
                        // isSendRequested is not cleared here.
                        activity.isAddressLoading = false;
                        AppMethods.showToast(R.string.network_timeout);
                    }

                    @Override
                    public void onFinished() {
                        activity.isAddressLoading = false;
                        // Closes the loading dialog once the lookup ends, whether it succeeded or
                        // failed.
                        CommonMethod.closeDialog(activity.loadingDialog);
                    }
                }, false);
    }

    private void updateLastKnownLocation() {

        Location location_gps = null;
        // Without either location permission it returns before touching lastLocation, leaving it
        // null, so the later camera moves to it do nothing.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String provider = getBestProvider();
        if (provider != null) {
            location_gps = locationManager.getLastKnownLocation(provider);
        }


        // Falls back to the network provider's last fix when the best provider has none.
        if (location_gps == null) {
            location_gps = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // Created at (0,0) so the listener can detect the first fix; any fix found overwrites the
        // coordinates.
        if (lastLocation == null) {
            lastLocation = new Location("");
        }
        if (location_gps != null) {
            lastLocation.setLatitude(location_gps.getLatitude());
            lastLocation.setLongitude(location_gps.getLongitude());
        }
    }

    /**
     * Asks for a low-power, fine-accuracy provider, choosing among enabled providers only.
     */
    private String getBestProvider() {
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        return locationManager.getBestProvider(criteria, true);
    }

    private void moveCameraToLastLocation(boolean zoom) {
        if (lastLocation != null) {
            double latitude_my_position = lastLocation.getLatitude();
            double longitude_my_position = lastLocation.getLongitude();
            LatLng latLng_my_position = new LatLng(latitude_my_position,
                    longitude_my_position);
            // (0,0) means no fix was ever stored, so the camera is left where it is.
            if (latLng_my_position.latitude != 0 || latLng_my_position.longitude != 0) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng_my_position, 15));
            }
        }
    }

    /**
     * Called by the my-position button; it animates at zoom 15 rather than jumping.
     */
    public void animateToLastLocation(boolean zoom) {
        if (lastLocation != null) {
            double latitude_my_position = lastLocation.getLatitude();
            double longitude_my_position = lastLocation.getLongitude();
            LatLng latLng_my_position = new LatLng(latitude_my_position,
                    longitude_my_position);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng_my_position, 15));
        }
    }

    class MyCurrentLocationListener implements LocationListener {
        @Override
        @Instrumented
        public void onLocationChanged(Location location) {
            VdsAgent.onLocationChanged(this, location);
            // Only the first fix animates the camera (which fires the camera-move listener and so
            // starts a new address lookup after the debounce). Later fixes are kept for the
            // my-position button and leave a place the user panned to where it is.
            if (location != null) {
                // Reads the old coordinates before overwriting them; (0,0) means nothing was
                // stored yet.
                boolean firstFix = lastLocation.getLatitude() == 0 && lastLocation.getLongitude() == 0;
                lastLocation.setLatitude(location.getLatitude());
                lastLocation.setLongitude(location.getLongitude());
                if (firstFix) {
                    animateToLastLocation(true);
                }
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }
}
