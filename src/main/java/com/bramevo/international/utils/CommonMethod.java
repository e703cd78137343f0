package com.bramevo.international.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.net.HttpManager;
import com.bramevo.android.core.net.IRequestHost;
import com.bramevo.android.similarity.http.BluedHttpTools;
import com.bramevo.android.similarity.http.BluedUIHttpResponse;
import com.bramevo.android.similarity.http.parser.BluedEntityA;
import com.bramevo.international.R;
import com.bramevo.international.http.BluedHttpUrl;
import com.bramevo.international.http.CommonHttpUtils;
import com.bramevo.international.model.BluedAlbum;
import com.bramevo.international.ui.find.model.BluedRecommendUsers;
import com.bramevo.international.ui.user.model.Country;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.view.tip.CommonAlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers of the screens: the loading dialog, unit and time formatting, profile labels,
 * the verified badge, follow/unfollow, device and app facts, bitmaps and file upload.
 */
public class CommonMethod {

    /** Hour and minute, for times of today. */
    public static final ThreadLocal<SimpleDateFormat> TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
    };

    /** Month and day, for dates of this year. */
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT_THIS_YEAR = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MM-dd", Locale.getDefault());
        }
    };

    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT_FULL = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
    };

    private static final double CM_PER_INCH = 2.54;
    private static final double LBS_PER_KG = 2.2046;

    // ---- Loading dialog ----

    /** A spinner without title or frame; back closes it, a touch outside does not. */
    public static Dialog getLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** Shows the dialog unless it is null, already showing, or its activity is finishing. */
    public static void showDialog(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // ---- Text ----

    /** Length for input limits: a character outside ASCII counts as two. */
    public static int getTextLength(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    /** "note(name)": the note the user gave someone, followed by their own name. */
    public static String formatNoteName(String note, String name) {
        return note + "(" + name + ")";
    }

    /** 999 stays "999", 1234 becomes "1.2K", 2500000 becomes "2.5M". */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return String.format(Locale.US, "%.1fK", count / 1000.0);
        }
        return String.format(Locale.US, "%.1fM", count / 1000000.0);
    }

    /** Milliseconds as "m:ss". */
    public static String formatDuration(long millis) {
        long seconds = Math.round(millis / 1000.0);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    // ---- Units: heights arrive in cm, weights in kg, distances in km ----

    /**
     * 1 metric, 2 imperial. A saved choice (1 or 2) wins; otherwise the countries that use
     * imperial units (US, Liberia, Myanmar) get 2.
     */
    public static int getUnitSystemType(int unitSetting, Locale locale) {
        if (unitSetting == 1 || unitSetting == 2) {
            return unitSetting;
        }
        String country = locale.getCountry();
        if ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) {
            return 2;
        }
        return 1;
    }

    private static boolean isImperial(Locale locale) {
        return getUnitSystemType(BluedPreferences.getUnitSystem(), locale) == 2;
    }

    /**
     * "175" becomes "175 cm" (or "175" without unit) in metric and 5'9" in imperial. Text that is
     * not a number comes back unchanged.
     */
    public static String formatHeight(String cm, Locale locale, boolean withUnit) {
        double value;
        try {
            value = Double.parseDouble(cm.trim());
        } catch (Exception e) {
            return cm;
        }
        if (isImperial(locale)) {
            long inches = Math.round(value / CM_PER_INCH);
            return inches / 12 + "'" + inches % 12 + "\"";
        }
        return Math.round(value) + (withUnit ? " cm" : "");
    }

    /** "65" becomes "65 kg" (or "65") in metric and "143 lbs" (or "143") in imperial. */
    public static String formatWeight(String kg, Locale locale, boolean withUnit) {
        double value;
        try {
            value = Double.parseDouble(kg.trim());
        } catch (Exception e) {
            return kg;
        }
        if (isImperial(locale)) {
            return Math.round(value * LBS_PER_KG) + (withUnit ? " lbs" : "");
        }
        return Math.round(value) + (withUnit ? " kg" : "");
    }

    /** A label like 5'9" in centimetres (175); 0 when it has no feet mark. */
    public static int convertHeightToCm(String feetInches) {
        int feetMark = feetInches.indexOf('\'');
        if (feetMark < 0) {
            return 0;
        }
        int feet = StringDealwith.parseIntOrDefault(feetInches.substring(0, feetMark).trim(), 0);
        int inches = StringDealwith.parseIntOrDefault(feetInches.substring(feetMark + 1).replace("\"", "").trim(), 0);
        return (int) Math.round((feet * 12 + inches) * CM_PER_INCH);
    }

    /** Pounds (text) in whole kilograms. */
    public static int convertWeightToKg(String lbs) {
        return (int) Math.round(StringDealwith.parseDoubleOrDefault(lbs.trim(), 0) / LBS_PER_KG);
    }

    /** The metric weight picker values (R.array.weight_key_little) in pounds, same positions. */
    public static String[] getWeightLbsLittle(Context context) {
        return toPounds(context.getResources().getStringArray(R.array.weight_key_little));
    }

    /** The metric weight picker values (R.array.weight_key_more) in pounds, same positions. */
    public static String[] getWeightLbsMore(Context context) {
        return toPounds(context.getResources().getStringArray(R.array.weight_key_more));
    }

    private static String[] toPounds(String[] kilograms) {
        String[] pounds = new String[kilograms.length];
        for (int i = 0; i < kilograms.length; i++) {
            try {
                pounds[i] = String.valueOf(Math.round(Double.parseDouble(kilograms[i]) * LBS_PER_KG));
            } catch (NumberFormatException e) {
                // the "unlimited" entry
                pounds[i] = kilograms[i];
            }
        }
        return pounds;
    }

    /**
     * Kilometres as "1.2 km" or, in imperial, "0.7 mi"; precise gives two decimals. Text that is
     * not a number comes back unchanged.
     */
    public static String formatDistance(String km, Locale locale, boolean precise) {
        double value;
        try {
            value = Double.parseDouble(km.trim());
        } catch (Exception e) {
            return km;
        }
        String unit = " km";
        if (isImperial(locale)) {
            value = value / 1.609344;
            unit = " mi";
        }
        return String.format(locale, precise ? "%.2f" : "%.1f", value) + unit;
    }

    // ---- Places ----

    /**
     * The name of an area code such as "1_86_11": the area itself and its country, e.g.
     * "Beijing, China". A code no list knows comes back as it is.
     */
    public static String getCityName(String areaCode) {
        List<Country> areas = BluedCommonInstance.getInstance().getCountries();
        if (areas == null || areaCode == null) {
            return areaCode;
        }
        String name = null;
        for (Country area : areas) {
            if (areaCode.equals(area.nation_code)) {
                name = area.nation;
                break;
            }
        }
        Country country = BluedCommonInstance.getInstance().findCountry(areas, areaCode);
        if (country != null && !country.nation.equals(name)) {
            name = name == null ? country.nation : name + ", " + country.nation;
        }
        return name == null ? areaCode : name;
    }

    /** The areas one level below parentCode: their codes are parentCode + "_" + one part. */
    public static List<Country> getAreaList(String parentCode) {
        List<Country> children = new ArrayList<Country>();
        List<Country> areas = BluedCommonInstance.getInstance().getCountries();
        if (areas == null) {
            return children;
        }
        String prefix = parentCode + "_";
        for (Country area : areas) {
            if (area.nation_code.startsWith(prefix) && area.nation_code.indexOf('_', prefix.length()) < 0) {
                children.add(area);
            }
        }
        return children;
    }

    // ---- Profile labels ----

    public static String getRoleString(String role) {
        return labelAt(R.array.user_role_labels, StringDealwith.parseIntOrDefault(role, 0));
    }

    public static String getShapeString(String shape) {
        return labelAt(R.array.user_shape_labels, StringDealwith.parseIntOrDefault(shape, 0));
    }

    /** The ethnicity at its position in the registration list (R.array.race_array_key_2). */
    public static String getEthnicityString(int ethnicity) {
        return labelAt(R.array.race_array_key_2, ethnicity);
    }

    /** Looking-for is a bit set over R.array.user_mate_labels; the labels are joined with ", ". */
    public static String getMateString(Context context, Locale locale, int mate) {
        String[] labels = context.getResources().getStringArray(R.array.user_mate_labels);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < labels.length; i++) {
            if ((mate & (1 << i)) != 0) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(labels[i]);
            }
        }
        return text.toString();
    }

    private static String labelAt(int arrayRes, int index) {
        String[] labels = AppInfo.getAppContext().getResources().getStringArray(arrayRes);
        return index >= 0 && index < labels.length ? labels[index] : "";
    }

    // ---- Time: the server sends seconds since 1970 ----

    /** A server timestamp in milliseconds. Values already in milliseconds are kept; bad text is 0. */
    public static long toTimeMillis(String timestamp) {
        long value = StringDealwith.parseLongOrDefault(timestamp, 0L);
        // below 1e11 the value can only be seconds (1e11 ms is 1973, 1e11 s is the year 5138)
        return value < 100000000000L ? value * 1000L : value;
    }

    /** Post, comment and visit times: "just now", "5 min ago", "3 h ago", "Yesterday 18:20", "03-14", "2019-03-14". */
    public static String formatTimestamp(Context context, long millis) {
        long diff = System.currentTimeMillis() - millis;
        Date date = new Date(millis);
        if (diff < 60 * 1000L) {
            return context.getString(R.string.biao_time_just);
        }
        if (diff < 60 * 60 * 1000L) {
            return context.getString(R.string.time_minutes_ago, (int) (diff / (60 * 1000L)));
        }
        if (isToday(millis)) {
            return context.getString(R.string.time_hours_ago, (int) (diff / (60 * 60 * 1000L)));
        }
        if (isYesterday(millis)) {
            return context.getString(R.string.biao_msg_yesterday) + " " + TIME_FORMAT.get().format(date);
        }
        if (isThisYear(millis)) {
            return DATE_FORMAT_THIS_YEAR.get().format(date);
        }
        return DATE_FORMAT_FULL.get().format(date);
    }

    /** Last time online: "Online now" within 15 minutes, then minutes, hours, days ago, then the date. "" for no time. */
    public static String formatOnlineTime(Context context, long millis) {
        if (millis <= 0) {
            return "";
        }
        long minutes = (System.currentTimeMillis() - millis) / (60 * 1000L);
        if (minutes < 15) {
            return context.getString(R.string.user_info_online_now);
        }
        if (minutes < 60) {
            return context.getString(R.string.time_minutes_ago, (int) minutes);
        }
        if (minutes < 24 * 60) {
            return context.getString(R.string.time_hours_ago, (int) (minutes / 60));
        }
        if (minutes < 30 * 24 * 60) {
            return context.getString(R.string.time_days_ago, (int) (minutes / (24 * 60)));
        }
        return DATE_FORMAT_FULL.get().format(new Date(millis));
    }

    public static boolean isThisYear(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    public static boolean isToday(long millis) {
        return DATE_FORMAT_FULL.get().format(new Date(millis)).equals(DATE_FORMAT_FULL.get().format(new Date()));
    }

    public static boolean isYesterday(long millis) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return DATE_FORMAT_FULL.get().format(new Date(millis)).equals(DATE_FORMAT_FULL.get().format(yesterday.getTime()));
    }

    /** Parses text with the pattern; null when it does not fit. */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The text in the pattern's own padded form, e.g. "2000-1-5" to "2000-01-05"; "" when it does not parse. */
    public static String convertDate(String text, String pattern) {
        Date date = parseDate(text, pattern);
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Full years from the birthday to today; 0 for no date. */
    public static int getAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    // ---- Verified badge and relationships ----

    /**
     * Shows the verified badge for vbadge 6 and hides the view otherwise. style (1 profile, 2 grid,
     * 3 list) is the place it is shown in; the view's own size sets the badge size. live has no
     * badge of its own.
     */
    public static void setVerifyIcon(ImageView view, String vbadge, String live, int style) {
        if (StringDealwith.parseIntOrDefault(vbadge, 0) == 6) {
            view.setImageResource(R.drawable.verified_badge);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /** Relationship bits: 1 I follow, 2 follows me, 4 blocked me, 8 I blocked. */
    public static boolean isRelationshipBlocked(String relationship) {
        return (StringDealwith.parseIntOrDefault(relationship, 0) & 12) != 0;
    }

    /**
     * Follows the user, or unfollows when the relationship has the "I follow" bit (after a
     * confirmation when confirmUnfollow). The new relationship from the server goes to done.
     */
    public static void addOrRemoveAttention(final Context context, final IAddOrRemoveAttentionDone done, final String uid,
                                            String relationship, final String from, final IRequestHost requestHost,
                                            boolean confirmUnfollow) {
        final String myUid = UserInfo.getInstance().getLoginResult().getUid();
        if ((StringDealwith.parseIntOrDefault(relationship, 0) & 1) == 0) {
            done.showLoading();
            CommonHttpUtils.followUser(new AttentionResponse(done, requestHost, true), myUid, uid, from, requestHost);
            return;
        }
        final Runnable unfollow = new Runnable() {
            @Override
            public void run() {
                done.showLoading();
                CommonHttpUtils.unfollowUser(new AttentionResponse(done, requestHost, false), myUid, uid, requestHost);
            }
        };
        if (!confirmUnfollow) {
            unfollow.run();
            return;
        }
        CommonAlertDialog.showDialog(context, null,
                context.getResources().getString(R.string.common_string_notice),
                context.getResources().getString(R.string.cancel_follow_hint), null, null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unfollow.run();
                    }
                }, null, null, true);
    }

    private static class AttentionResponse extends BluedUIHttpResponse<BluedEntityA<BluedRecommendUsers>> {
        private final IAddOrRemoveAttentionDone done;
        private final boolean follow;

        AttentionResponse(IAddOrRemoveAttentionDone done, IRequestHost requestHost, boolean follow) {
            super(requestHost);
            this.done = done;
            this.follow = follow;
        }

        @Override
        protected void onUIUpdate(BluedEntityA<BluedRecommendUsers> entity) {
            if (entity.hasData()) {
                UserInfo.getInstance().getLoginResult().setAttentionCount(follow ? 1 : -1);
                if (follow) {
                    done.updateRelationship(entity.data.get(0).relationship);
                } else {
                    done.updateRelationshipOnly(entity.data.get(0).relationship);
                }
            }
        }

        @Override
        protected void onUIFinish() {
            super.onUIFinish();
            done.hideLoading();
        }
    }

    /** The screen that follows or unfollows through addOrRemoveAttention. */
    public interface IAddOrRemoveAttentionDone {
        void showLoading();

        void hideLoading();

        /** After a follow. */
        void updateRelationship(String relationship);

        /** After an unfollow. */
        void updateRelationshipOnly(String relationship);
    }

    // ---- Device and app ----

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    /** "wifi", "2g", "3g", "4g", "mobile" for other cellular kinds, or "none". */
    public static String getNetworkType() {
        NetworkInfo info = getActiveNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "mobile";
        }
    }

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppInfo.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** The mobile operator's name, "" without a SIM. */
    public static String getNetworkOperator() {
        TelephonyManager manager = (TelephonyManager) AppInfo.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        Context context = AppInfo.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A manifest meta-data value of the application, "" when it is not there. */
    public static String getMetaDataValue(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(name) != null) {
                return String.valueOf(info.metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Keeps the keyboard closed when a form screen opens and lets the window shrink above it. */
    public static void setupActivity(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** Puts the app in the background by showing the home screen. */
    public static void backToLauncher(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }

    /** A text file from the app's assets, lines joined with "\n"; "" when it cannot be read. */
    public static String readAssetFile(String fileName) {
        StringBuilder text = new StringBuilder();
        try {
            InputStream in = AppInfo.getAppContext().getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    // ---- Bitmaps and sizes ----

    /** The view as drawn now, at its laid-out size. */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    /**
     * {width, height} of a chat picture: its own size, with the aspect ratio kept between 1:3 and
     * 3:1 so very long pictures still show as a bubble.
     */
    public static int[] getScaledImageSize(int width, int height) {
        if (width > height * 3) {
            width = height * 3;
        } else if (height > width * 3) {
            height = width * 3;
        }
        return new int[]{width, height};
    }

    /** {width, height} of the picture scaled to cover a screen-wide box of boxHeight pixels. */
    public static int[] getClipSize(int width, int height, int boxHeight) {
        float scale = Math.max((float) AppInfo.screenWidth / width, (float) boxHeight / height);
        return new int[]{Math.round(width * scale), Math.round(height * scale)};
    }

    /** getClipSize for the square box of the screen's width. */
    public static int[] getDefaultClipSize(int width, int height) {
        return getClipSize(width, height, AppInfo.screenWidth);
    }

    // ---- Upload ----

    /**
     * Uploads the file at path. The app was built for the Qiniu cloud (host, backup and ip name its
     * upload hosts and album carries its token); here the file goes to the app's own backend instead,
     * as the multipart field "file" of POST /blued/qiniu/upload, which answers the file's url and
     * key. The listener hears onSuccess(url, key) or onFailure(path) on the UI thread.
     */
    public static void uploadToQiniu(String host, String backup, String ip, final String path, BluedAlbum album,
                                     final QiNiuListener listener) {
        if (listener.isCancelled()) {
            return;
        }
        BluedUIHttpResponse<BluedEntityA<UploadedFile>> response = new BluedUIHttpResponse<BluedEntityA<UploadedFile>>() {
            private boolean succeeded;

            @Override
            protected void onUIUpdate(BluedEntityA<UploadedFile> entity) {
                if (entity.hasData() && !listener.isCancelled()) {
                    succeeded = true;
                    UploadedFile file = entity.data.get(0);
                    listener.onProgress(file.key, 1.0);
                    listener.onSuccess(file.url, file.key);
                }
            }

            @Override
            protected void onUIFinish() {
                super.onUIFinish();
                if (!succeeded) {
                    listener.onFailure(path);
                }
            }
        };
        HttpManager.upload(BluedHttpUrl.getBaseUrl() + "/blued/qiniu/upload", path, "file", response)
                .setHeaders(BluedHttpTools.getHeaders(true)).execute();
    }

    /** What the backend answers for an uploaded file. */
    static class UploadedFile {
        String url;
        String key;
    }

    public interface QiNiuListener {
        void onProgress(String key, double percent);

        boolean isCancelled();

        void onSuccess(String url, String key);

        void onFailure(String path);
    }
}
