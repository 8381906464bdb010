/*
 * Fetches channel box data from the server and downloads each app and focus icon one at a time.
 * Once a chain of downloads completes, its list is stored as JSON in CacheStore under the "boxc.b"
 * group. buildBoxDataJson later reads both cached lists back and drops this app's own entry. It
 * then lifts up to two entries chosen from BoxBridge's package list to fixed positions and
 * serializes the result. buildBoxDataJson only returns data after both the app and focus download
 * chains have completed at least once; until then it returns an empty string.
 */
package com.jalnoren.plugin.webview;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.app.AppConfig;
import com.jalnoren.bridge.BoxBridge;
import com.jalnoren.core.AdRules;
import com.jalnoren.core.CacheStore;
import com.jalnoren.core.Logger;
import com.jalnoren.core.UrlResolver;
import com.jalnoren.core.download.DownloadManager;
import com.jalnoren.core.download.DownloadResult;
import com.jalnoren.plugin.webview.api.BoxApi;
import com.jalnoren.plugin.webview.bean.BaseRespBean;
import com.jalnoren.plugin.webview.bean.BoxDataBean;
import com.jalnoren.plugin.webview.bean.ChannelAppBean;
import com.jalnoren.plugin.webview.bean.ChannelBean;
import com.jalnoren.plugin.webview.bean.ChannelFocusBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 渠道盒子数据处理
 */
public class ChannelBoxManager {

    private static ChannelBoxManager instance;

    private ChannelBoxManager() {
    }

    /**
     * Uses the same lazy, lock-checked singleton creation as the other bridge classes, so all
     * callers share one manager.
     */
    public static ChannelBoxManager getInstance() {
        if (instance == null) {
            synchronized (ChannelBoxManager.class) {
                if (instance == null) {
                    instance = new ChannelBoxManager();
                }
            }
        }
        return instance;
    }

    /**
     * 拼接盒子数据 json
     */
    public String buildBoxDataJson() {
        BoxDataBean boxDataBean = new BoxDataBean();

        // Both strings are written only when a download chain reaches the end of its list. If
        // either is missing or empty, the method returns "" instead of JSON, so callers must treat
        // "" as "no data yet".
        String focus = CacheStore.getInstance().getString("boxc.b", "BOX_CHANNEL_FOCUS_DATA");
        String app = CacheStore.getInstance().getString("boxc.b", "BOX_CHANNEL_APP_DATA");
        if (!TextUtils.isEmpty(focus) && !TextUtils.isEmpty(app)) {
        } else {
            return "";
        }
        // The focus list is passed through exactly as cached; only the app list is adapted below.
        boxDataBean.setFocuslist(new Gson().fromJson(focus, new TypeToken<List<ChannelFocusBean>>() {
        }.getType()));
        List<ChannelAppBean> appList = new Gson().fromJson(app, new TypeToken<List<ChannelAppBean>>() {
        }.getType());

        // When the app list is null or empty, applist is never set on the bean. Gson omits null
        // fields by default, so the JSON then carries only focuslist.
        if (appList != null && !appList.isEmpty()) {
            //盒子适配逻辑
            List<String> enjoyDatas = BoxBridge.getEnjoyDatas();
            Logger.info("enjoyDatas:" + new Gson().toJson(enjoyDatas));
            if (enjoyDatas == null) {
                enjoyDatas = new ArrayList<>();
            }
            //移除本应用
            for (ChannelAppBean channelAppBean : appList) {
                // Only the first entry matching this app's key is removed. The break is required
                // because removing from the list inside a for-each would throw
                // ConcurrentModificationException on the next step. Every entry reached here must
                // have a non-null app_key.
                if (channelAppBean.getApp_key().equals(App.getInstance().appKey)) {
                    appList.remove(channelAppBean);
                    break;
                }
            }
            if (!enjoyDatas.isEmpty()) {//有适配的应用
                ChannelAppBean recommendBeanApp1 = null;
                ChannelAppBean recommendBeanApp2 = null;
                for (String pkg : enjoyDatas) {
                    // Skips blank package names, this app itself, and packages that AdRules
                    // rejects.
                    if (TextUtils.isEmpty(pkg) || pkg.equals(App.getInstance().appKey) || (!AdRules.isAllowed(pkg))) {
                        continue;
                    }
                    boolean notInList = true;
                    // A package already present in the channel list reuses that entry. It fills
                    // the first free recommendation slot, and the first slot is never overwritten.
                    for (int j = 0; j < appList.size(); j++) {
                        if (pkg.equals(appList.get(j).getApp_key())) {
                            if (recommendBeanApp1 == null) {
                                recommendBeanApp1 = appList.get(j);
                            } else if (recommendBeanApp2 == null) {
                                recommendBeanApp2 = appList.get(j);
                            }
                            notInList = false;
                        }
                    }

                    // For a package not in the channel list, an entry is built from the installed
                    // app label. Its icon is expected at APP_ICON_DIR/<pkg>.png. The entry is only
                    // kept when the label is non-empty and that file exists. getAppLabel returns
                    // "" for uninstalled packages, so those drop out here.
                    if (notInList) {
                        //组装数据
                        ChannelAppBean appBean = new ChannelAppBean();
                        appBean.setApp_key(pkg);
                        appBean.setApp_name(getAppLabel(pkg));
                        appBean.setLogoPath(AppConfig.PathConstants.APP_ICON_DIR);
                        if (!TextUtils.isEmpty(appBean.getApp_name())) {//名称不为空才返回
                            // Strips the "-星星乐园" suffix from the label before it is shown.
                            if (appBean.getApp_name().endsWith("-星星乐园")) {
                                appBean.setApp_name(appBean.getApp_name().replace("-星星乐园", ""));
                            }
                            File file = new File(appBean.getLogoPath() + "/" + pkg + ".png");
                            if (file.exists()) {
                                if (recommendBeanApp1 == null) {
                                    recommendBeanApp1 = appBean;
                                    Logger.info("enjoyDatas app1 " + new Gson().toJson(recommendBeanApp1));
                                } else if (recommendBeanApp2 == null) {
                                    recommendBeanApp2 = appBean;
                                    Logger.info("enjoyDatas app2 " + new Gson().toJson(recommendBeanApp2));
                                }
                            }
                        }
                    }
                    // Stops scanning once both slots are filled, so there are at most two
                    // recommendations, taken in the order BoxBridge returns them.
                    if (recommendBeanApp1 != null && recommendBeanApp2 != null) {
                        break;
                    }
                }

                // recommendBeanApp1 goes to index 0, and recommendBeanApp2 is added when the new
                // list holds exactly 3 entries, i.e. at index 3. Original entries with either
                // recommended key are skipped, so nothing appears twice. Example: [A,B,C,D,E] with
                // rec1=C and new rec2=X gives [C,A,B,X,D,E]. With [A] and rec1=A, the size never
                // reaches 3, so rec2 is not placed.
                List<ChannelAppBean> newApplist = new ArrayList<>();
                for (int i = 0; i < appList.size(); i++) {
                    boolean isRepetition = false;//是否是推荐 app
                    if (recommendBeanApp1 != null) {
                        if (newApplist.size() == 0) {
                            newApplist.add(recommendBeanApp1);
                        }
                        isRepetition = appList.get(i).getApp_key().equals(recommendBeanApp1.getApp_key());
                    }
                    if (recommendBeanApp2 != null) {
                        if (newApplist.size() == 3) {
                            newApplist.add(recommendBeanApp2);
                        }
                        if (!isRepetition) {
                            isRepetition = appList.get(i).getApp_key().equals(recommendBeanApp2.getApp_key());
                        }
                    }
                    if (!isRepetition) {
                        newApplist.add(appList.get(i));
                    }
                }
                boxDataBean.setApplist(newApplist);
            } else {//无适配应用
                // No usable recommendations, so the list is used as is, already without this app.
                boxDataBean.setApplist(appList);
            }
        }

        // Each call builds a fresh Gson instance. The serialized bean is returned without caching
        // it.
        return new Gson().toJson(boxDataBean);
    }


    /**
     * 拉取渠道盒子的数据
     */
    public void requestChannelData() {
        //---- -----------请求接口盒子渠道图标-------------------------------------//
        BoxApi.getInstance()
                .fetchChannels()
                .enqueue(new Callback<BaseRespBean<ChannelBean>>() {
                    @Override
                    public void onResponse(Call<BaseRespBean<ChannelBean>> call, Response<BaseRespBean<ChannelBean>> response) {
                        // A null body or null nested data throws inside the try and is only
                        // printed. In that case neither download chain starts and the caches keep
                        // their previous values.
                        try {
                            BaseRespBean<ChannelBean> data = response.body();
                            // The app and focus chains start back to back, each running its
                            // downloads one at a time. Both use the same secret key and resource
                            // URL from the response.
                            downloadAppIcons(data.getData().getSecret_key(), data.getData().getResource_url(), data.getData().getData().getApplist(), 0);
                            downloadFocusIcons(data.getData().getSecret_key(), data.getData().getResource_url(), data.getData().getData().getFocuslist(), 0);
                            Logger.info("webview onResponse " + new Gson().toJson(data.getData().getData()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseRespBean<ChannelBean>> call, Throwable t) {
                        // A network failure is only logged. There is no retry, and the cached data
                        // stays as it was.
                        Logger.info("webview  onFailure");
                    }
                });
    }

    /**
     * 下载轮播图资源
     */
    private void downloadFocusIcons(String secretKey, String resourceUrl, final List<ChannelFocusBean> list, final int index) {
        // This is a recursive chain: the next index is processed only after the current icon
        // exists or has downloaded. Reaching the end writes the whole list, with url, logoPath and
        // logoUrl filled in, to the focus cache. Example: with 3 items, icon 0 already present,
        // icon 1 downloads, icon 2 fails; the chain stops and the cache is not written this round.
        if (list == null) {
            return;
        }
        if (index >= list.size()) {
            if (!list.isEmpty()) {
                //数据处理 放入缓存
                CacheStore.getInstance().putString("boxc.b", "BOX_CHANNEL_FOCUS_DATA", new Gson().toJson(list));
            }
            return;
        }

        // The resource URL and app_logo are joined with no separator added, so any slash must come
        // from the server values.
        String url = resourceUrl + list.get(index).getApp_logo();
        Logger.debug("downloadChannelFocusIcon", "url = " + url);
        final String iconName = list.get(index).getApp_key();
        // Replaces each item's url with the resolved one. resolveUrl returns null on any
        // exception, so url can end up null.
        list.get(index).setUrl(resolveUrl(list.get(index).getUrl(), secretKey));
        list.get(index).setLogoPath(AppConfig.PathConstants.CHANNEL_ICON_DIR);
        list.get(index).setLogoUrl(url);
        // The icon file is named by app key plus ".png". An existing file skips the download, so a
        // new logo under the same key is not fetched again.
        File iconFile = new File(list.get(index).getLogoPath() + "/" + iconName + ".png");
        if (iconFile.exists()) {
            Logger.debug("downloadChannelFocusIcon", "图标已存在" + iconFile.getPath());
            downloadFocusIcons(secretKey, resourceUrl, list, index + 1);
            return;
        }
        DownloadManager.getInstance().start(DownloadManager.getInstance()
                .createTask(url, null, iconName, AppConfig.PathConstants.CHANNEL_ICON_DIR), new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadResult(DownloadResult result) {
                // Other status values are ignored. Only a later callback with status 5 moves the
                // chain on.
                if (result.status == 5) {// 下载成功
                    Logger.debug("downloadChannelFocusIcon", "下载成功 iconBean = " + list.get(index).getApp_key());
                    downloadFocusIcons(secretKey, resourceUrl, list, index + 1);
                } else if (result.status == 4) {// 下载失败
                    Logger.debug("downloadChannelFocusIcon", "下载失败 iconBean = " + list.get(index).getApp_key());
                }
            }
        });
    }

    /**
     * 下载应用图标
     */
    private void downloadAppIcons(String secretKey, String resourceUrl, final List<ChannelAppBean> list, final int index) {
        // Works the same way as downloadFocusIcons, but for the app list, and writes to the
        // BOX_CHANNEL_APP_DATA cache key.
        if (list == null) {
            return;
        }
        if (index >= list.size()) {
            if (!list.isEmpty()) {
                //数据处理 放入缓存
                CacheStore.getInstance().putString("boxc.b", "BOX_CHANNEL_APP_DATA", new Gson().toJson(list));
            }
            return;
        }
        String url = resourceUrl + list.get(index).getApp_logo();
        Logger.debug("downloadChannelAppIcon", "url = " + url);
        final String iconName = list.get(index).getApp_key();
        list.get(index).setUrl(resolveUrl(list.get(index).getUrl(), secretKey));
        list.get(index).setLogoPath(AppConfig.PathConstants.CHANNEL_ICON_DIR);
        list.get(index).setLogoUrl(url);
        File iconFile = new File(list.get(index).getLogoPath() + "/" + iconName + ".png");
        if (iconFile.exists()) {
            Logger.debug("downloadChannelFocusIcon", "图标已存在" + iconFile.getPath());
            downloadAppIcons(secretKey, resourceUrl, list, index + 1);
            return;
        }

        DownloadManager.getInstance().start(DownloadManager.getInstance()
                .createTask(url, null, iconName, AppConfig.PathConstants.CHANNEL_ICON_DIR), new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadResult(DownloadResult result) {
                if (result.status == 5) {// 下载成功
                    Logger.debug("downloadChannelAppIcon", "下载成功 iconBean = " + list.get(index).getApp_key());
                    downloadAppIcons(secretKey, resourceUrl, list, index + 1);
                } else if (result.status == 4) {// 下载失败
                    Logger.debug("downloadChannelAppIcon", "下载失败 iconBean = " + list.get(index).getApp_key());
                }
            }
        });

    }


    /**
     * 缓存 app 的 logo
     */
    public void downloadAppLogos(final List<ChannelAppBean> list, final int index) {
        // Unlike downloadAppIcons, this uses the logoUrl and logoPath already stored on each bean
        // and leaves url untouched. That fits a list read back from the cache. It writes to the
        // same app cache key when finished.
        if (list == null) {
            return;
        }
        if (index >= list.size()) {
            if (!list.isEmpty()) {
                //数据处理 放入缓存
                CacheStore.getInstance().putString("boxc.b", "BOX_CHANNEL_APP_DATA", new Gson().toJson(list));
            }
            return;
        }
        String url = list.get(index).getLogoUrl();
        Logger.debug("downloadChannelAppIcon", "url = " + url);
        final String iconName = list.get(index).getApp_key();
        File iconFile = new File(list.get(index).getLogoPath() + "/" + iconName + ".png");
        if (iconFile.exists()) {
            Logger.debug("downloadChannelFocusIcon", "图标已存在" + iconFile.getPath());
            downloadAppLogos(list, index + 1);
            return;
        }

        DownloadManager.getInstance().start(DownloadManager.getInstance()
                .createTask(url, null, iconName, list.get(index).getLogoPath()), new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadResult(DownloadResult result) {
                if (result.status == 5) {// 下载成功
                    Logger.debug("downloadChannelAppIcon", "下载成功 iconBean = " + list.get(index).getApp_key());
                    downloadAppLogos(list, index + 1);
                } else if (result.status == 4) {// 下载失败
                    Logger.debug("downloadChannelAppIcon", "下载失败 iconBean = " + list.get(index).getApp_key());
                }
            }
        });

    }


    /**
     * 使用 secretKey 解析 url
     */
    public String resolveUrl(String url, String secretkey) {
        try {
            // The key is stored in a static field of UrlResolver and stays set after this call.
            // Any exception from resolving yields null instead of propagating.
            UrlResolver.secretKey = secretkey;
            return UrlResolver.resolve(url);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取appLabel
     */
    public String getAppLabel(String pkgName) {
        String appLabel = "";
        try {
            // Stays "" when the package is not installed, because NameNotFoundException is caught.
            // buildBoxDataJson relies on that empty value to reject the package.
            PackageManager packageManager = App.getInstance().context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
            appLabel = applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appLabel;
    }
}
