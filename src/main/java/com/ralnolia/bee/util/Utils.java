/*
 * Collects stateless static helpers for Android screens and services. Message dispatch goes
 * through the callback held by Cache, so a message is handled synchronously on the calling thread,
 * and it is dropped when no callback is registered. The other helpers read device, package or
 * running-service information from system services and return it as strings or booleans. They also
 * hide the soft keyboard, show an error dialog, or format a timestamp.
 */
package com.ralnolia.bee.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralnolia.bee.R;
import com.ralnolia.bee.ui.component.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Utils {

    /**
     * 通过Cache中的回调分发消息
     * 
     * @param msg
     */
    public static void notifyMessage(Message msg) {
        // With no registered callback, the message is silently discarded.
        Handler.Callback callBack = Cache.getCache().getCallBack();
        if (callBack != null) {
            callBack.handleMessage(msg);
        }
    }

    /**
     * 通过Cache中的回调分发消息
     * 
     * @param code
     * @param obj
     */
    public static void notifyMessage(int code, Object obj) {
        Message msg = Message.obtain();
        msg.what = code;
        if (obj != null) {
            msg.obj = obj;
        }
        // Each message gets a fresh random number in arg1, taken from the hash of a new UUID.
        // Handlers can use it to tell otherwise identical messages apart.
        msg.arg1 = Math.abs(UUID.randomUUID().hashCode());
        Handler.Callback callBack = Cache.getCache().getCallBack();
        if (callBack != null) {
            callBack.handleMessage(msg);
        }
    }

    /**
     * 隐藏键盘
     * 
     * @param context
     */
    public static void hideInput(Activity context) {
        // The window token comes from the focused view, so nothing happens when no view has focus.
        View view = context.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        }

    }

    /**
     * 获得手机型号、厂商、系统版本
     * 
     * @return
     */
    public static String getDeviceInfo() {
        // Produces "brand|model|release". Any exception is swallowed, and whatever was appended
        // before it is returned.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(android.os.Build.BRAND).append("|");
            sb.append(android.os.Build.MODEL).append("|");
            sb.append(android.os.Build.VERSION.RELEASE);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    /**
     * 获得手机安装的所有非系统应用
     * 
     * @param context
     * @return
     */
    public static String getAllApk(Context context) {
        StringBuilder sb = new StringBuilder();
        PackageManager manager = context.getApplicationContext()
                .getPackageManager();
        List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            // A package counts as non-system when its FLAG_SYSTEM bit is clear. Each name is
            // followed by "|", so the result has a trailing separator, or is empty if nothing
            // matches.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                sb.append(packageInfo.applicationInfo.packageName);
                sb.append("|");
            }
        }
        return sb.toString();
    }

    /**
     * 判断服务是否存活
     * 
     * @param context
     * @param serviceClassName
     * @return
     */
    public static boolean isServiceAlive(Context context,
            String serviceClassName) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for as many running services as the system will report, then compares fully
        // qualified class names exactly.
        List<ActivityManager.RunningServiceInfo> serviceList = manager
                .getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < serviceList.size(); i++) {
            String className = serviceList.get(i).service.getClassName();
            if (serviceClassName.equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示错误对话框，带确认按钮
     * 
     * @param context
     * @param message
     */
    public static void showError(Context context, String message) {
        String[] buttons = {context.getString(R.string.button_close)};
        // Shows a dialog with a single close button whose label comes from R.string.button_close.
        new MessageDialog(context, "1000", MessageDialog.STYLE_VERTICAL_1,
                null, message, buttons).show();
    }

    /**
     * time is epoch milliseconds, formatted in the default locale and time zone. A new
     * SimpleDateFormat is built each call because instances are not thread-safe to share.
     */
    public static String dateFormat(long time, String format) {
		SimpleDateFormat sd = new SimpleDateFormat(format);
		String dateString = sd.format(new Date(time));
		return dateString;
	}

    /**
     * 检测服务是否存在
     * 
     * @param serviceName
     * @param context
     * @return 服务存在返回true, 否则false
     */
    public static boolean isServiceRunning(String serviceName, Context context) {

        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Unlike isServiceAlive, this looks at no more than 100 running services, so a match
        // beyond that count reports false.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(100);

        if (!(serviceList.size() > 0)) {
            return false;
        }

        for (ActivityManager.RunningServiceInfo rsi : serviceList) {
            String className = rsi.service.getClassName();
            if (className.equals(serviceName)) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

}
