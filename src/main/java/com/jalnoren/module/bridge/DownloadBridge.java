package com.jalnoren.module.bridge;

import com.jalnoren.config.AdDownloadManager;
import com.jalnoren.core.HostConfig;
import com.jalnoren.core.Logger;
import com.jalnoren.core.download.BlackListManager;

/** Direct APK downloads from the program's download server. */
public class DownloadBridge {

    public static class DownloadManager {

        /** Only a source with an ad type can download directly. */
        public static boolean canDownload(int channelType) {
            return channelType > 0;
        }

        /** Downloads the package's APK; a package on the black list is refused. */
        public static void download(String packageName, String property, int channelType) {
            if (BlackListManager.getInstance().getBlackList().contains(packageName)) {
                Logger.w(packageName + " is blocked: not downloaded");
                return;
            }
            String url = HostConfig.getDownloadHost() + "apk/" + packageName + ".apk";
            AdDownloadManager.getInstance().startDownloadTask(url, packageName, property, channelType + "|" + property);
        }
    }
}
