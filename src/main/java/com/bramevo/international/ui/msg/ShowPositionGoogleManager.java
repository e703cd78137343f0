/*
 * Shows a received position on a Google map for ShowPositionActivity. The constructor first reads
 * the device's last known location, then asks the map fragment for its map. When the map arrives,
 * it places one marker at the activity's latitude and longitude, titled with its address, and
 * zooms there. The activity's layout must already hold the gmapsView fragment. The position fields
 * must be set by the time the map is ready, because the callback reads them then.
 */
package com.bramevo.international.ui.msg;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.bramevo.international.R;
import com.bramevo.international.utils.StringDealwith;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Drives the map of ShowPositionActivity: a marker with the address at the received position,
 * the camera on it, and the device's last known location for the "my position" button
 * (0,0 while there is none).
 */
public class ShowPositionGoogleManager {
    /**
     * Starts with latitude and longitude 0, and is updated in place rather than replaced.
     */
    public Location currentLocation = new Location("");
    /**
     * Null until onMapReady runs.
     */
    public GoogleMap googleMap;
    private final ShowPositionActivity activity;

    public ShowPositionGoogleManager(ShowPositionActivity activity) {
        this.activity = activity;
        readLastKnownLocation();
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gmapsView);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // Coordinates come as strings. A value that does not parse falls back to 0, which
                // puts the marker at 0,0.
                LatLng position = new LatLng(StringDealwith.parseDoubleOrDefault(ShowPositionGoogleManager.this.activity.latitude, 0),
                        StringDealwith.parseDoubleOrDefault(ShowPositionGoogleManager.this.activity.longitude, 0));
                googleMap.addMarker(new MarkerOptions().position(position).title(ShowPositionGoogleManager.this.activity.address));
                // Zoom level 15 on the marker position.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
            }
        });
    }

    private void readLastKnownLocation() {
        // Without either location permission, the location stays at its initial 0,0.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is asked. A null answer leaves the location unchanged.
        Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last != null) {
            currentLocation.setLatitude(last.getLatitude());
            currentLocation.setLongitude(last.getLongitude());
        }
    }
}
