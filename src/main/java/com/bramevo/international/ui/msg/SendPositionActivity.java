/*
 * Lets the user pick a position on a Google map and returns it to the caller as longitude,
 * latitude and address strings in the result Intent. SendPositionGoogleManager writes latitude,
 * longitude, address and isAddressLoading into the public fields while it reverse-geocodes the map
 * centre. Pressing send either returns at once or, if a lookup is still running, sets
 * isSendRequested and shows loadingDialog. In that case the manager calls completeSend when the
 * address arrives. The map parts are created and used only when the Google Play check reports
 * availability.
 */
package com.bramevo.international.ui.msg;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevo.android.core.AppMethods;
import com.bramevo.international.R;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.Methods;
import com.bramevo.international.utils.StringDealwith;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SendPositionActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * True between a send press made during an address lookup and the moment completeSend runs.
     */
    public boolean isSendRequested;
    public boolean isAddressLoading;
    public Dialog loadingDialog;
    public double longitude;
    public double latitude;
    public String address;
    public boolean googlePlayAvailable;
    public LinearLayout googleMapLayout;

    /**
     * These extra keys are also read by ShowPositionActivity.
     */
    public static String EXTRA_LONGITUDE = "lot";
    public static String EXTRA_LATITUDE = "lat";
    public static String EXTRA_ADDRESS = "address";
    private SendPositionGoogleManager googleManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_position);
        // initViews and initGoogleManager both read googlePlayAvailable, so this check is made
        // before them.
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
        initGoogleManager();
    }

    /**
     * Without Google Play, googleManager stays null; every use of it here is guarded by
     * googlePlayAvailable.
     */
    private void initGoogleManager() {
        if (googlePlayAvailable) {
            googleManager = new SendPositionGoogleManager(this);
        }
    }

    private void initViews(Bundle savedInstanceState) {
        loadingDialog = CommonMethod.getLoadingDialog(this);
        findViewById(R.id.iv_left_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.ctt_left).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.iv_left_btn)).setOnClickListener(SendPositionActivity.this);
        ((TextView) findViewById(R.id.ctt_center)).setText(R.string.position);
        TextView tx_right = ((TextView) findViewById(R.id.ctt_right));
        tx_right.setText(R.string.send);
        tx_right.setTextSize(17);
        tx_right.setOnClickListener(SendPositionActivity.this);
        ((ImageView) findViewById(R.id.img_return_my_position)).setOnClickListener(SendPositionActivity.this);
        googleMapLayout = (LinearLayout) findViewById(R.id.ll_google_map_show);
        if (googlePlayAvailable) {
            googleMapLayout.setVisibility(View.VISIBLE);
        }
    }

    public void sendResult() {
        Intent intent = new Intent();
        // A coordinate equal to 0 or Double.MIN_VALUE causes both to be sent as empty strings. For
        // example, latitude 31.2 with longitude 0 sends two empty values.
        if (longitude == Double.MIN_VALUE || latitude == Double.MIN_VALUE
                || longitude == 0 || latitude == 0) {
            intent.putExtra(EXTRA_LONGITUDE, "");
            intent.putExtra(EXTRA_LATITUDE, "");
        } else {
            intent.putExtra(EXTRA_LONGITUDE, "" + longitude);
            intent.putExtra(EXTRA_LATITUDE, "" + latitude);
        }
        // 将address中的英文的,替换成.
        if (!TextUtils.isEmpty(address)) {
            String sendAddress = address.replace(",", ".");
            intent.putExtra(EXTRA_ADDRESS, sendAddress);
        }
        // setResult and finish run only while the activity is still alive, since completeSend can
        // arrive from a lookup callback.
        if (Methods.isActivityAlive(this)) {
            setResult(RESULT_OK, intent);
            SendPositionActivity.this.finish();
        }
    }

    /**
     * Called from the manager's address callback when a send was requested while the address was
     * loading.
     */
    public void completeSend() {
        isSendRequested = false;
        CommonMethod.closeDialog(loadingDialog);
        sendResult();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_left_btn:
                finish();
                break;
            case R.id.ctt_right:
                // Without a network, the send is refused with a toast and no state changes.
                if (!CommonMethod.isNetworkAvailable()) {
                    AppMethods.showToast(R.string.network_timeout);
                    return;
                }
                isSendRequested = true;
                // While a lookup runs, the send waits behind the loading dialog; otherwise the
                // latest stored values are returned immediately.
                if (isAddressLoading) {
                    CommonMethod.showDialog(loadingDialog);
                } else {
                    isSendRequested = false;
                    CommonMethod.closeDialog(loadingDialog);
                    sendResult();
                }
                break;
            case R.id.img_return_my_position:
                if (googlePlayAvailable) {
                    googleManager.animateToLastLocation(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the location updates the manager requested, checking first that its
        // locationManager has been set.
        if (googlePlayAvailable) {
            if (null != googleManager && googleManager.locationManager != null) {
                googleManager.locationManager.removeUpdates(googleManager.locationListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonMethod.closeDialog(loadingDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the returned result has both coordinate strings non-empty, the map moves there at
        // the manager's zoomLevel; LatLng takes latitude first.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                String longitude_show = data.getStringExtra(EXTRA_LONGITUDE);
                String latitude_show = data.getStringExtra(EXTRA_LATITUDE);
                if (!StringDealwith.isNullOrEmpty(longitude_show) && !StringDealwith.isNullOrEmpty(latitude_show) && googlePlayAvailable) {
                    LatLng latLng_show = new LatLng(Double.valueOf(latitude_show), Double.valueOf(longitude_show));
                    googleManager.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng_show, googleManager.zoomLevel));
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
