/*
 * Reads manifest data for the running app through the PackageManager: the meta-data Bundle
 * declared on the application, an activity, a service or a receiver, plus the list of requested
 * permissions. Each lookup asks for GET_META_DATA (or GET_PERMISSIONS), prints and swallows
 * NameNotFoundException, and returns null when no info came back, so callers must null-check every
 * result. getMetaDataByType routes an int type code to the matching getter. readMetaDataString
 * instead reads from a Bundle held on App, not from these lookups.
 */
package com.jalnoren.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnoren.app.App;

/**
 * MetaData元数据
 */
public class AppMetaData {


    /**
     * Application
     */
    public static final int TYPE_APPLICATION = 0;
    /**
     * Activity
     */
    public static final int TYPE_ACTIVITY = 1;
    /**
     * Service
     */
    public static final int TYPE_SERVICE = 2;
    /**
     * Receiver
     */
    public static final int TYPE_RECEIVER = 3;

    /**
     * 获取Application上的元数据
     */
    public static Bundle getApplicationMetaData() {
        ApplicationInfo info = null;
        try {
            info = App.get().getPackageManager().getApplicationInfo(
                    App.get().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null == info) {
            return null;
        }
        // metaData is itself null when the component declares no meta-data entries, so a non-null
        // info can still yield null here.
        return info.metaData;
    }

    /**
     * 获取Activity上的元数据
     */
    public static Bundle getActivityMetaData(Activity activity) {
        ActivityInfo info = null;
        try {
            // The activity's own ComponentName is looked up, so the Bundle comes from the manifest
            // entry for that exact activity class.
            info = activity.getPackageManager().getActivityInfo(
                    activity.getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null == info) {
            return null;
        }
        return info.metaData;
    }

    /**
     * 获取Service上的元数据
     *
     * @param cls 目标服务,一般为当前服务类
     */
    public static Bundle getServiceMetaData(Class<?> cls) {
        // The ComponentName pairs the app's package with cls. A class with no service entry in the
        // manifest raises NameNotFoundException, and the method then returns null.
        ComponentName serviceName = new ComponentName(App.get(), cls);
        ServiceInfo info = null;
        try {
            info = App.get().getPackageManager().getServiceInfo(serviceName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null == info) {
            return null;
        }
        return info.metaData;
    }

    /**
     * 获取Receiver上的元数据
     */
    public static Bundle getReceiverMetaData(Class<?> cls) {
        ComponentName cmpName = new ComponentName(App.get(), cls);
        ActivityInfo receiverInfo = null;
        try {
            // Receivers come back as ActivityInfo, the same holder type PackageManager uses for
            // activities.
            receiverInfo = App.get().getPackageManager().getReceiverInfo(
                    cmpName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null == receiverInfo) {
            return null;
        }
        return receiverInfo.metaData;
    }

    /**
     * 根据类型获取元数据
     *
     * @param cls 目标服务或接收器类
     */
    public static Bundle getMetaDataByType(Activity activity, int type, Class<?> cls) {

        // activity is only used for TYPE_ACTIVITY and cls only for the service and receiver types;
        // an unknown type yields null.
        switch (type) {

            case TYPE_APPLICATION:
                return getApplicationMetaData();
            case TYPE_ACTIVITY:
                return getActivityMetaData(activity);
            case TYPE_SERVICE:
                return getServiceMetaData(cls);
            case TYPE_RECEIVER:
                return getReceiverMetaData(cls);
            default:
                return null;

        }
    }

    /**
     * 读取Application上的元数据，非空时去掉首字符
     */
    public static String readMetaDataString(String key) {
        // The default "" means a missing key gives an empty string rather than null.
        String str = App.get().metaData.getString(key, "");
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(str)) {
            // Drops exactly the first character: a stored "x42" returns "42", and a one-character
            // value returns "". When the key is empty, whatever was read is returned unchanged.
            return str.substring(1, str.length());
        }
        return str;
    }

    /**
     * 获取程序需要的权限
     */
    public static String[] getRequestedPermissions() {
        PackageInfo info = null;
        try {
            info = App.get().getPackageManager().getPackageInfo(
                    App.get().getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null == info) {
            return null;
        }
        // requestedPermissions stays null when the manifest requests no permissions.
        return info.requestedPermissions;
    }
}
