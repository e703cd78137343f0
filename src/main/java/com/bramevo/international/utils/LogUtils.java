package com.bramevo.international.utils;

import android.util.Log;

import com.bramevo.android.core.AppInfo;
import com.bramevo.android.core.AppMethods;

/**
 * enabled controls the logXxx methods. debugEnabled controls the "BluedInter" methods, which
 * return 0 while it is off.
 */
public class LogUtils {

    private static boolean enabled = true;

    public static String TAG = "LogUtils";
    private static boolean debugEnabled = false;

    /**
     * Shared by every logObjects call and reset at the start of each one.
     */
    static StringBuffer buffer = new StringBuffer();

    /**
     * Messages that StringDealwith.isNullOrEmpty rejects are not shown. Any exception is printed
     * and not rethrown.
     */
    public static void showToast(String msg) {
        try {
            if (!StringDealwith.isNullOrEmpty(msg)) {
                AppMethods.showToast(msg, true, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showToastRes(int msgRes) {
        try {
            String message = AppInfo.getAppContext().getResources().getString(msgRes);
            AppMethods.showToast(message, true, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Identical to showToastRes except that it passes false as the second argument to
     * AppMethods.showToast.
     */
    public static void showToastResQuiet(int msgRes) {
        try {
            String message = AppInfo.getAppContext().getResources().getString(msgRes);
            AppMethods.showToast(message, false, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void logCommon(String tag, String msg) {
        if (enabled) {
            Log.d("jzblog_common", tag + "===" + msg);
        }
    }

    public static void logIm(String tag, String msg) {
        if (enabled) {
            Log.d("jzblog_im", tag + "===" + msg);
        }
    }

    public static void logDb(String tag, String msg) {
        if (enabled) {
            Log.d("jzblog_db", tag + "===" + msg);
        }
    }

    public static void logDefault(String msg) {
        if (enabled) {
            Log.d("jzblog", msg);
        }
    }

    public static void logHttp(String tag, String msg) {
        if (enabled) {
            Log.d("jzblog_http", tag + "===" + msg);
        }
    }

    public static void logLjx(String tag, String msg) {
        if (enabled) {
            Log.d("ljx", tag + "===" + msg);
        }
    }

    /**
     * Send a WARN log message with the default tag.
     *
     * @param message The message you would like logged.
     * @return The number of bytes written.
     */
    public static int warn(String message) {
        // Passes an empty tag, so the logged text is the caller tag, a space, then the message.
        return warnTagged("", message);
    }

    /**
     * Send a WARN log message with the default tag.
     *
     * @param message The message you would like logged.
     * @return The number of bytes written.
     */
    public static int info(String message) {
        return infoTagged("", message);
    }

    /**
     * Send a WARN log message with a custom tag.
     *
     * @param tag     The tag you would like to use.
     * @param message The message you would like logged.
     * @return The number of bytes written.
     */
    public static int warnTagged(String tag, String message) {
        // The caller tag appears only when a method named "d" (case-insensitive) is on the stack;
        // otherwise it is empty.
        return debugEnabled ? Log.w("BluedInter", getCallerTag("d") + tag + " " + message) : 0;
    }

    public static int logObjects(Object... arrays) {
        if (arrays == null) {
            Log.d("tag", "d --> null");
            return -1;
        }
        buffer.setLength(0);
        for (int i = 0; i < arrays.length; i++) {
            buffer.append(arrays[i] + "\n");
        }

        return debugEnabled ? Log.w("BluedInter", getCallerTag("d") + " " + buffer.toString()) : 0;
    }

    /**
     * Send a WARN log message with a custom tag.
     *
     * @param tag     The tag you would like to use.
     * @param message The message you would like logged.
     * @return The number of bytes written.
     */
    public static int infoTagged(String tag, String message) {
        // Logs at WARN level even though the method is named info, and looks up callers through
        // "i".
        return debugEnabled ? Log.w("BluedInter", getCallerTag("i") + tag + " " + message) : 0;
    }

    /**
     * Send an ERROR log message with a custom tag.
     *
     * @param tag     The tag you would like to use.
     * @param message The message you would like logged.
     * @return The number of bytes written.
     */
    public static int errorTagged(String tag, String message) {
        return debugEnabled ? Log.e("BluedInter", getCallerTag("e") + tag + " " + message) : 0;
    }

    /**
     * Send a DEBUG log message with a custom tag.
     *
     * @param tag       The tag you would like to use.
     * @param message   The message you would like logged.
     * @param throwable An exception to log
     * @return The number of bytes written.
     */
    public static int logThrowable(String tag, String message, Throwable throwable) {
        // Adds no caller tag and logs at DEBUG level together with the throwable.
        return debugEnabled ? Log.d("BluedInter", tag + ": " + message, throwable) : 0;
    }

    /**
     * Walks the stack from the innermost frame. At the first frame named method that has at least
     * two frames after it, it takes the next frame, or skips one more when the next frame has the
     * same name. It returns "" when no frame qualifies.
     */
    private static String getCallerTag(String method) {
        StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
        StackTraceElement target = null;

        for (int i = 0; i < stackTraceElements.length; i++) {
            if (stackTraceElements[i].getMethodName().equalsIgnoreCase(method)) {
                if (i + 2 < stackTraceElements.length) {
                    if (stackTraceElements[i + 1].getMethodName().equalsIgnoreCase(method)) {
                        target = stackTraceElements[i + 2];
                        break;
                    } else {
                        target = stackTraceElements[i + 1];
                        break;
                    }
                }
            }
        }

        if (target == null) {
            return "";
        } else {
            String callerClassName = target.getClassName();
            // Reduces the class name to its simple name without any inner-class part. For example,
            // "a.b.Outer$1" becomes "Outer", which gives "Outer-> run():".
            if (callerClassName.contains("$")) {
                callerClassName =
                        callerClassName.substring(callerClassName.lastIndexOf(".") + 1, callerClassName.indexOf("$"));
            } else {
                callerClassName = callerClassName.substring(callerClassName.lastIndexOf(".") + 1);
            }
            return callerClassName + "-> " + target.getMethodName() + "()" + ":";
        }
    }

}
