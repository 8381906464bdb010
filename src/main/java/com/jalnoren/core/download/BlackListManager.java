/*
 * Keeps a comma-joined list of package names in preferences. For a finished download it lists the
 * package, opens the system installer on the APK through a FileProvider URI, and keeps the record
 * in a map keyed by package. One package-added receiver, registered on the first successful
 * launch, removes the matching record and tells its listener that the install completed. A failed
 * download is only listed.
 */
package com.jalnoren.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.core.Logger;
import com.jalnoren.core.PrefsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The packages whose APK was downloaded (the black list: they are not downloaded again). A record
 * of a finished download asks the installer to install it, and hears back when the package is
 * added.
 */
public class BlackListManager {

    private static final String KEY_BLACK_LIST = "DOWNLOAD_BLACK_LIST";

    private static final BlackListManager instance = new BlackListManager();

    private final Map<String, DownloadRecord> pending = new HashMap<String, DownloadRecord>();
    private BroadcastReceiver packageReceiver;

    public static BlackListManager getInstance() {
        return instance;
    }

    /** A downloaded APK: listed, and offered to the installer. */
    public void addRecord(DownloadRecord record) {
        // The package is listed before the installer is tried, so even a failed launch keeps it
        // from being downloaded again.
        addToBlackList(record.getKey());
        try {
            Uri uri = FileProvider.getUriForFile(App.get(), App.get().getPackageName() + ".fileprovider",
                    DownloadTask.apkFile(record.getKey()));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because the activity is started from the application context. The
            // read grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            App.get().startActivity(intent);
        } catch (Exception e) {
            Logger.e("install " + record.getKey() + " failed: " + e);
            // On failure the record is not kept, so a later package-added event cannot reach it.
            record.getListener().onInstallFailed(record);
            return;
        }
        registerPackageReceiver();
        // A second record for the same package replaces the first, and the first record's listener
        // then never hears back.
        pending.put(record.getKey(), record);
    }

    /** A download that went wrong: listed only. */
    public void addErrorRecord(DownloadRecord record) {
        addToBlackList(record.getKey());
    }

    public List<String> getBlackList() {
        String list = PrefsUtil.getString(KEY_BLACK_LIST, "");
        // An empty stored value gives an empty list; otherwise the result is a new ArrayList, so
        // addToBlackList can add to it.
        return TextUtils.isEmpty(list) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(list.split(",")));
    }

    private void addToBlackList(String pkg) {
        List<String> list = getBlackList();
        if (!list.contains(pkg)) {
            list.add(pkg);
            PrefsUtil.putString(KEY_BLACK_LIST, TextUtils.join(",", list));
        }
    }

    private void registerPackageReceiver() {
        if (packageReceiver != null) {
            return;
        }
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A package-added broadcast carries a package: URI whose scheme-specific part is
                // the package name.
                String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
                DownloadRecord record = pending.remove(pkg);
                if (record != null) {
                    record.getListener().onInstallComplete(record);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        App.get().registerReceiver(packageReceiver, filter);
    }
}
