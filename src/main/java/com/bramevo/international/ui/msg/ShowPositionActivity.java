/*
 * Displays a received position on a Google map, taking longitude, latitude and address strings
 * from the launching Intent under the keys SendPositionActivity defines. Missing coordinates
 * become "0". The map manager is created only when the Google Play check reports availability, and
 * it is given this activity after those fields are filled. The my-position button recentres the
 * map on the manager's current location.
 */
package com.bramevo.international.ui.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.core.ui.BaseFragmentActivity;
import com.bramevo.international.R;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.StringDealwith;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ShowPositionActivity extends BaseFragmentActivity implements View.OnClickListener {
    public String longitude;
    public String latitude;
    public String address;
    public LinearLayout googleMapLayout;
    /**
     * Set by the Google Play check in onCreate and read by initViews, readIntentExtras and the
     * my-position button, so the check runs before all of them.
     */
    boolean googlePlayAvailable;

    private ShowPositionGoogleManager googleManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_msg_position);
        BluedCommonUtils.checkGooglePlay(new BluedCommonUtils.GooglePlayListener() {
            @Override
            public void onAvailable() {
                googlePlayAvailable = true;
            }

            @Override
            public void onUnavailable() {
                googlePlayAvailable = false;
            }
        });
        initViews(savedInstanceState);
        readIntentExtras();
        setTitleBackground(R.drawable.app_title_bg);
    }

    /**
     * Lets the window draw the status bar background, clears the translucent-status flag, and
     * gives the first child of the content view the given background; nothing is set if the
     * content view has no children.
     */
    private void setTitleBackground(int resId) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup mContentView = (ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content);
        if (mContentView.getChildCount() > 0) {
            mContentView.getChildAt(0).setBackgroundResource(resId);
        }
    }

    private void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.ctt_left)).setOnClickListener(this);
        ((TextView) findViewById(R.id.ctt_center)).setText(R.string.position);
        ((TextView) findViewById(R.id.ctt_right)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.img_return_my_position)).setOnClickListener(this);
        googleMapLayout = (LinearLayout) findViewById(R.id.ll_google_map_show);
        if (googlePlayAvailable) {
            googleMapLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after the Google Play check, because that result decides whether the manager is
     * created.
     */
    private void readIntentExtras() {
        Intent intent_get_extra = getIntent();
        longitude = intent_get_extra
                .getStringExtra(SendPositionActivity.EXTRA_LONGITUDE);
        latitude = intent_get_extra
                .getStringExtra(SendPositionActivity.EXTRA_LATITUDE);
        address = intent_get_extra
                .getStringExtra(SendPositionActivity.EXTRA_ADDRESS);
        // Null or empty coordinates fall back to "0", so neither field is null or empty once this
        // returns.
        if (StringDealwith.isNullOrEmpty(longitude)) {
            longitude = "0";
        }
        if (StringDealwith.isNullOrEmpty(latitude)) {
            latitude = "0";
        }
        if (googlePlayAvailable) {
            googleManager = new ShowPositionGoogleManager(this);
        }
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ctt_left:
                finish();
                break;
            case R.id.img_return_my_position:
               if (googlePlayAvailable) {
                    // Reads the manager's currentLocation; a location of (0,0) is treated as
                    // unknown and leaves the camera unmoved.
                    double latitude_my_position = googleManager.currentLocation.getLatitude();
                    double longitude_my_position = googleManager.currentLocation.getLongitude();
                    LatLng latLng_my_position = new LatLng(latitude_my_position,
                            longitude_my_position);
                    if (latLng_my_position.latitude !=0 || latLng_my_position.longitude !=0) {
                        // Jumps to the location at zoom 15 rather than animating.
                        googleManager.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng_my_position, 15));
                    }
                }
            default:
                break;
        }
    }
}
