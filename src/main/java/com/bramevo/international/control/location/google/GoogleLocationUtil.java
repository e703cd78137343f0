/*
 * Gets a single location fix through the shared GoogleLocationHelper and reports the outcome
 * through LocationGoogleListener. Once Google Play services is confirmed, it resets the helper,
 * restarts it with the application context, connects and requests updates. The first valid fix is
 * uploaded to the server and saved to preferences, and updates then stop. Missing Play services, a
 * failed connection, no last-known location, and a null or invalid fix all end in
 * onLocationFailed.
 */
package com.bramevo.international.control.location.google;

import android.location.Location;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntity;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.LogUtils;
import com.google.android.gms.location.LocationListener;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class GoogleLocationUtil {

    public static void requestLocation(final LocationGoogleListener listener) {
        BluedCommonUtils.checkGooglePlay(new BluedCommonUtils.GooglePlayListener() {
            @Override
            public void onAvailable() {
                final GoogleLocationHelper helper = GoogleLocationHelper.getInstance();
                // Replaces any listener set by an earlier call; success is reported from
                // reportLocation, so onLocationSuccess does nothing.
                helper.setCommonListener(new BluedCommonUtils.LocationCommonListener() {
                    @Override
                    public void onLocationSuccess() {

                    }

                    @Override
                    public void onLocationFailure() {
                        if(listener!=null){
                            listener.onLocationFailed();
                        }
                    }
                });
                if (helper != null) {
                    // Clears the flags from an earlier run before start builds a new client, so a
                    // stale mUpdatesRequested can't make requestUpdates skip.
                    helper.restartUpdates();
                    // The application context is not an Activity, so the helper never shows the
                    // settings resolution dialog from here.
                    helper.start(AppInfo.getAppContext());
                    helper.connect();
                    helper.setLocationListener(new LocationListener() {
                        @Override
                        @Instrumented
                        public void onLocationChanged(Location location) {
                            VdsAgent.onLocationChanged(this,location);
                            if (location == null) {
                                if (listener != null) {
                                    listener.onLocationFailed();
                                }
                            } else {
                                LogUtils.logDefault("定位Log: Google Location: 谷歌定位结果Longitude："
                                        + location.getLongitude());
                                LogUtils.logDefault("定位Log: Google Location: 谷歌定位结果Latitude："
                                        + location.getLatitude());
                                reportLocation(location.getLongitude(), location.getLatitude(), listener);
                                // Stops and disconnects after the first fix, so each
                                // requestLocation call gets one result.
                                helper.restartUpdates();
                                LogUtils.logDefault("定位Log: Google Location: 谷歌定位成功！");
                            }
                        }
                    });
                    // The new client has only begun connecting, so this marks the request as
                    // pending and onConnected issues it.
                    helper.requestUpdates();
                }
            }

            @Override
            public void onUnavailable() {
                LogUtils.logDefault("定位Log: Google Location: 没有谷歌框架用高德定位：");
                if(listener!=null){
                    listener.onLocationFailed();
                }
            }
        });
    }

    /**
     * Accepts a fix unless either coordinate equals Double.MIN_VALUE or both are zero; for example
     * (0, 0) is rejected, while (0, 51.5) passes because only one coordinate needs to be nonzero.
     */
    private static void reportLocation(final double longitude, final double latitude, final LocationGoogleListener listener) {
        LogUtils.logDefault("定位Log: 谷歌： onGetLocation   longitude：" + longitude + ",latitude:" + latitude);
        if (longitude != Double.MIN_VALUE && latitude != Double.MIN_VALUE && (longitude != 0 || latitude != 0)) {
            if (listener != null) {
                // The listener hears of success before the upload, and upload errors never reach
                // it.
                listener.onLocationReceived();
            }
            // The server update's result is ignored, and the coordinates are saved locally right
            // after the call without waiting for it.
            CommonHttpUtils.updateLocation(new BluedUIHttpResponse(null) {
                @Override
                public void onUIUpdate(BluedEntity entity) {
                    handleEntity((BluedEntityA) entity);
                }

                public void handleEntity(BluedEntityA<Object> result) {
                }

                @Override
                public boolean onHandleError(int i, String s, String s1) {
                    return true;
                }
            }, longitude, latitude, null);

            LogUtils.logDefault("定位Log: Google Location: 同步到服务器");
            BluedPreferences.setLongitude(longitude);
            BluedPreferences.setLatitude(latitude);
            LogUtils.logDefault("定位Log: Google Location: 记录到本地");
        } else {
            // The error toast is posted to the UI handler so it is shown from the main thread.
            AppInfo.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.showToastRes(R.string.biao_location_error);
                }
            });
            if (listener != null) {
                listener.onLocationFailed();
            }
        }
    }

    /**
     * Callback for requestLocation: onLocationReceived after a valid fix, onLocationFailed on the
     * failure paths.
     */
    public interface LocationGoogleListener {
        void onLocationReceived();

        void onLocationFailed();
    }

}
