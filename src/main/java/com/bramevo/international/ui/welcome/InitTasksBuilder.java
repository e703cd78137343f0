/*
 * Builds the app's startup work as named InitTask objects, appended to the caller's list in a
 * fixed order for InitTaskManager to run. The setChannel task stores the distribution channel in
 * AppInfo.channel. The Adjust tracker choice, the APM extras, the Shumei options and the device-ID
 * query all read that field later, so their place after setChannel matters. A few tasks override
 * isBlocking or isHighPriority to return true, and the rest keep the InitTask defaults. The
 * private helpers at the bottom hold the longer setup bodies.
 */
package com.bramevo.international.ui.welcome;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.shuzilm.core.Main;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.bramevo.android.blued_apm.BluedAPM;
import com.bramevo.android.chat.BluedChat;
import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;
import com.bramevo.android.core.init.InitTask;
import com.bramevo.android.core.init.InitTaskManager;
import com.bramevo.android.core.net.StringHttpResponseHandler;
import com.bramevo.android.core.utils.PageTimeUtils;
import com.bramevo.android.http.BluedAPMReport;
import com.bramevo.android.pulltorefresh.InternationalPullLoadingLayout;
import com.bramevo.android.share.Constants;
import com.bramevo.android.similarity.utils.LocaleUtils;
import com.bramevo.android.similarity.utils.PermissionHelper;
import com.bramevo.android.similarity.view.pulltorefresh.PullToRefreshHelper;
import com.bramevo.international.R;
import com.bramevo.international.app.BluedAppHandoverListener;
import com.bramevo.international.app.BluedApplication;
import com.bramevo.international.dataCollect.DataCollectManager;
import com.bramevo.international.emoticon.manager.EmotionManager;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.ui.home.manager.WelcomeADManager;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.AdjustUtils;
import com.bramevo.international.utils.BluedCommonUtils;
import com.bramevo.international.utils.BluedPreferences;
import com.bramevo.international.utils.CommonMethod;
import com.bramevo.international.utils.GrowingIOHelper;
import com.bramevo.international.utils.LogUtils;
import com.bramevo.international.utils.NetworkChangeReceiver;
import com.bramevo.international.utils.ReadFileHelper;
import com.ishumei.smantifraud.SmAntiFraud;
import com.mcxiaoke.packer.helper.PackerNg;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class InitTasksBuilder implements InitTaskManager.OnTaskListBuilder {

    @Override
    public void buildTaskList(final Application application, ArrayList<InitTask> tasks) {

        tasks.add(new InitTask("UserInfo") {
            @Override
            public boolean isBlocking() {
                return true;
            }

            @Override
            public boolean isHighPriority() {
                return true;
            }

            @Override
            public void execute() {
                // The returned values are discarded, so these calls matter only for the loading
                // they do inside UserInfo.
                UserInfo.getInstance().getLoginResult();
                UserInfo.getInstance().getInstagramUsername();
            }
        });

        tasks.add(new InitTask("setChannel") {
            @Override
            public void execute() {

                // PackerNg reads a channel embedded in the APK, and a null or empty result falls
                // back to manifest meta-data. If both are missing, or the package lookup throws, a
                // null or empty channel is still stored in AppInfo.
                String channel = PackerNg.getChannel(application);
                if (TextUtils.isEmpty(channel)) {
                    // Fall back to the channel declared in the manifest meta-data
                    ApplicationInfo appInfo = null;
                    try {
                        appInfo = application.getPackageManager()
                                .getApplicationInfo(application.getPackageName(),
                                        PackageManager.GET_META_DATA);
                        if (appInfo != null && appInfo.metaData != null) {
                            channel = appInfo.metaData.getString("UMENG_CHANNEL");
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                AppInfo.setChannel(channel);
            }
        });

        tasks.add(new InitTask("initAdjust") {
            @Override
            public void execute() {
                // Placed after setChannel because initAdjust picks the default tracker from
                // AppInfo.channel.
                initAdjust(application);

            }
        });

        tasks.add(new InitTask("setIMEI") {
            @Override
            public void execute() {

                // The IMEI is stored only when both permission checks pass and
                // AppMethods.isValidDeviceId accepts it. Otherwise AppInfo's IMEI is left
                // unchanged.
                if (PermissionHelper.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    TelephonyManager mTelephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
                    if (ActivityCompat.checkSelfPermission(application, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    String imei = mTelephonyManager.getDeviceId();
                    if (AppMethods.isValidDeviceId(imei)) {
                        AppInfo.setImei(imei);
                    }
                }
            }
        });

        tasks.add(new InitTask("APM") {
            @Override
            public void execute() {
                // The channel and network extras are computed once, at the moment this task runs.
                BluedAPM.setEnabled(true);
                BluedAPM.setLogReport(new BluedAPMReport());
                BluedAPM.addExtra("platform", "android_international");
                BluedAPM.addExtra("channel", AppInfo.channel);
                BluedAPM.addExtra("net", CommonMethod.getNetworkType());
                BluedAPM.addExtra("net_op", CommonMethod.getNetworkOperator());

            }
        });

        tasks.add(new InitTask("LotAndLat") {
            @Override
            public void execute() {
                requestLocation();
            }
        });

        tasks.add(new InitTask("initSysEmotion") {
            @Override
            public boolean isBlocking() {
                return true;
            }

            @Override
            public void execute() {
                EmotionManager.init();
            }
        });


        tasks.add(new InitTask("AutoStartService") {
            @Override
            public void execute() {

                BluedChat.getInstance().startIMService(application);
            }
        });

        tasks.add(new InitTask("appActive") {
            @Override
            public void execute() {

                // The active time is reset to 0 on every run, whether or not a report is pending.
                BluedPreferences.setAppActiveTime(0L);

                if (!BluedPreferences.isAppActiveReported()) {
                    // The upload is posted 2000 ms later on the UI handler, and only onSuccess
                    // sets the reported flag. A failed upload therefore leaves the flag clear, and
                    // the next run of this task tries again, while every run after a success skips
                    // it.
                    AppInfo.getUIHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            CommonHttpUtils.uploadDeviceInfo(new StringHttpResponseHandler() {
                                @Override
                                public void onSuccess(String content) {

                                    BluedPreferences.setAppActiveReported();
                                }
                            });
                        }
                    }, 2000L);
                }
            }
        });

        tasks.add(new InitTask("TwitterConfig") {
            @Override
            public void execute() {
                TwitterConfig config = new TwitterConfig.Builder(application)
                        .logger(new DefaultLogger(Log.DEBUG))
                        .twitterAuthConfig(new TwitterAuthConfig(Constants.KEY_KEY_TT, Constants.KEY_SECRETY_TT))
                        .debug(false)
                        .build();
                // Twitter.initialize must run before any Twitter login or share call.
                Twitter.initialize(config);
            }
        });

        tasks.add(new InitTask("PullToRefresh") {
            @Override
            public void execute() {
                PullToRefreshHelper.setLoadingTexts(R.string.pull_to_refresh_pull_label,
                        R.string.pull_to_refresh_release_label,
                        R.string.pull_to_refresh_refreshing_label,
                        R.string.click_to_load_more, R.string.load_more_no_more);
                PullToRefreshHelper.setLoadingLayoutClassName(InternationalPullLoadingLayout.class.getName());
            }
        });

        tasks.add(new InitTask("DataCollect") {
            @Override
            public void execute() {
                DataCollectManager.getInstance().init(AppInfo.getAppContext());
            }
        });

        tasks.add(new InitTask("CalligraphyConfig") {
            @Override
            public void execute() {
                // Makes views read their font from the fontPath attribute by default.
                CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                        .setFontAttrId(R.attr.fontPath)
                        .build());
            }
        });

        tasks.add(new InitTask("NCShumeiGIO") {
            @Override
            public void execute() {

                // These three unrelated setups share one task and run one after another in this
                // order.
                NetworkChangeReceiver.init(application);

                initSmAntiFraud();

                GrowingIOHelper.init(application);

            }
        });

        tasks.add(new InitTask("AppLanguage") {
            @Override
            public void execute() {
                // Applies the locale that NewUserLanguageSelectFragment saves through
                // LocaleUtils.saveLocale.
                initLocale(application);
            }
        });

        tasks.add(new InitTask("数盟统计") {
            @Override
            public void execute() {
                try {
                    String funcAppKey = "YOUR_SHUMENG_APP_KEY";
                    Main.init(application, funcAppKey);
                } catch (Exception e) {
                    // The exception is printed and not rethrown.
                    e.printStackTrace();
                }
            }

        });

        tasks.add(new InitTask("initShumengDevicesId") {
            @Override
            public boolean isBlocking() {
                return true;
            }

            @Override
            public void execute() {

                try {
                    // Queries the ID from Main, which the previous task initializes. On an
                    // exception, shumengDeviceId keeps its earlier value.
                    BluedApplication.shumengDeviceId = Main.getQueryID(application, AppInfo.channel, "optionMessage");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });


        tasks.add(new InitTask("PageTimeInit") {
            @Override
            public void execute() {

                PageTimeUtils.init(ReadFileHelper.loadPagebizTable());

            }
        });


        tasks.add(new InitTask("registerAppHandover") {
            @Override
            public void execute() {
                // BluedApplication's static field and AppInfo end up holding the same listener
                // instance.
                BluedApplication.appHandoverListener = new BluedAppHandoverListener(application);
                AppInfo.setAppHandoverListener(BluedApplication.appHandoverListener);
            }
        });


        tasks.add(new InitTask("请求广告接口和下载图片") {
            @Override
            public void execute() {
                WelcomeADManager.getInstance().requestAdsAndDownloadImages();
            }
        });


    }

    /**
     * Initializes Adjust in the "production" environment. A null AppInfo.channel gets no default
     * tracker.
     */
    private void initAdjust(Application application) {
        String appToken = AdjustUtils.appToken;
        AdjustConfig config = new AdjustConfig(application, appToken, "production");

        // Three specific channel values each map to one default tracker token, and any other
        // channel sets none.
        if ("e0302a".equals(AppInfo.channel)) {
            config.setDefaultTracker("a55z6ub");
        } else if ("e0303a".equals(AppInfo.channel)) {
            config.setDefaultTracker("q7u7gqb");
        } else if ("e0304a".equals(AppInfo.channel)) {
            config.setDefaultTracker("4yop8pi");
        }


        // Adjust.onCreate runs before the lifecycle hooks below can call onResume or onPause.
        Adjust.onCreate(config);

        // Reports each activity resume and pause to Adjust for session tracking. Each call to
        // initAdjust registers a further callback that stays for the Application's lifetime.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Adjust.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Adjust.onPause();
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void requestLocation() {
        LogUtils.logCommon("InitTasksBuilder", "LocationHelper 调用定位更新。。。");
        BluedCommonUtils.requestLocation(true, 30, false, null);
    }

    private void initSmAntiFraud() {
        SmAntiFraud.SmOption smOption = new SmAntiFraud.SmOption();
        smOption.setOrganization("YOUR_SHUMEI_ORGANIZATION");
        smOption.setChannel(AppInfo.channel);
        smOption.setAppId("2");
        // Uses AppInfo.getAppContext rather than the task's Application, so AppInfo's context must
        // already be set when this runs.
        SmAntiFraud.create(AppInfo.getAppContext(), smOption);
    }

    private void initLocale(Application application) {
        LocaleUtils.applySavedLocale(application);
    }


}
