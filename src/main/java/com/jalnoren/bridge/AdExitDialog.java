package com.jalnoren.bridge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.R;
import com.jalnoren.app.App;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.SystemDownloadBean;
import com.jalnoren.bbmodule.plugin.babybusad.logic.BBADSystem;
import com.jalnoren.config.ConfigManager;
import com.jalnoren.config.ProfileManager;
import com.jalnoren.core.AdRules;
import com.jalnoren.core.AdSwitchChecker;
import com.jalnoren.core.AnalyticsLogger;
import com.jalnoren.core.AppUtils;
import com.jalnoren.core.MarketLauncher;
import com.jalnoren.core.NetworkChecker;
import com.jalnoren.core.PrefsUtil;
import com.jalnoren.core.ResourceLoader;
import com.jalnoren.core.ToastUtil;
import com.jalnoren.analytics.AdStatistics;
import com.jalnoren.analytics.PlayTimeStats;
import com.jalnoren.plugins.interfaces.ShutdownService;
import com.google.gson.Gson;

/**
 * 退出广告桥接类
 * 处理退出应用时的广告展示、退出确认弹窗等逻辑
 */
public class AdExitDialog extends ServiceLocator implements ShutdownService {

    /**
     * Time in milliseconds of the last dialog request that passed the 500 ms check, shared by
     * showQuitConfirm and showExitDialog. It starts at 0, so the first request always passes.
     */
    private static long lastShowTime;
    /**
     * Scratch holder for the time of the current request; it is read only inside the method that
     * just set it.
     */
    private static long currentTime;

    /**
     * 显示退出时的缓存广告
     * 有网络且有缓存广告时显示广告，否则展示默认退出弹窗
     */
    public static void showCachedAd() {
        // 命中规则时直接显示退出确认
        if (AdRules.isBlocked() || AdRules.isLimited()) {
            // When AdRules reports blocked or limited, no ad data is fetched at all.
            showQuitConfirm();
            return;
        }
        // Asks for ad data of the SHUTDOWN type only; the answer is a JSON string, and null or ""
        // means no ad.
        String mediaJson = JalnorenAdBridge.getADData(BBADSystem.AdType.SHUTDOWN);
        boolean hasNetwork = NetworkChecker.isNetworkAvailable();
        // Both conditions are required: offline with cached data still gets the quit confirm.
        // TextUtils.isEmpty treats null and "" alike.
        if (hasNetwork && !TextUtils.isEmpty(mediaJson)) {
            showAdFromJson(mediaJson);
        } else {
            showQuitConfirm();
        }
    }

    /**
     * 解析广告JSON数据并展示退出广告
     */
    private static void showAdFromJson(String mediaJson) {
        // Gson returns null for JSON that is the literal null, and the ad plugin answers "{}" (an ad
        // without an image) when it has none: both go to the quit confirm. Malformed JSON throws
        // instead and is not caught here.
        ADMediaBean media = new Gson().fromJson(mediaJson, ADMediaBean.class);
        if (media == null || media.getLocalImagePath() == null) {
            showQuitConfirm();
            return;
        }

        SystemDownloadBean downloadBean = toDownloadBean(media);
        if (downloadBean == null) {
            showQuitConfirm();
            return;
        }

        // The bean may still be dropped inside showExitDialog if another dialog was accepted less
        // than 500 ms ago.
        showExitDialog(downloadBean);
    }

    /**
     * 将广告数据转换为下载任务数据
     */
    private static SystemDownloadBean toDownloadBean(ADMediaBean media) {
        // Builds the adInfo tag used in every report and in openLink. For example, an all-ages ad
        // with adID "17" gives "2|通龄|17". An age-group ad uses the age label in the middle. A
        // default image uses the appKey instead of the ad id. Anything else is just "2|".
        String adInfoTag;
        if (AdSwitchChecker.isAllAges(media.getMediaType())) {
            adInfoTag = "2|通龄|" + media.getAdID();
        } else if (AdSwitchChecker.isAgeGroup(media.getMediaType())) {
            adInfoTag = "2|" + AdSwitchChecker.getAgeLabel(media.getMediaAge())
                    + "|" + media.getAdID();
        } else if (AdSwitchChecker.isDefaultImage(media.getAdType())) {
            adInfoTag = "2|默认图|" + media.getAppKey();
        } else {
            adInfoTag = "2|";
        }

        // showNum, ident and updateTime are copied so that recordAdShow can later write the show
        // count; without them it skips the write.
        SystemDownloadBean downloadBean = new SystemDownloadBean();
        downloadBean.setAdId(media.getAdID());
        downloadBean.setAdInfo(adInfoTag);
        downloadBean.setLocalImagePath(media.getLocalImagePath());
        downloadBean.setAppLink(media.getAppLink());
        downloadBean.setAppName(media.getAppName());
        downloadBean.setAppKey(media.getAppKey());
        downloadBean.setShowNum(media.getShowNum());
        downloadBean.setIdent(media.getIdent());
        downloadBean.setUpdateTime(media.getUpdateTime());
        downloadBean.setMediaType(media.getMediaType());
        downloadBean.setAdType(media.getAdType());
        return downloadBean;
    }

    /**
     * 显示退出时的广告
     * 条件满足时使用自有广告，否则显示退出确认弹窗
     */
    public static void showExitAd() {
        // The own-ad path needs all three: the "JalnorenAd" config flag, a network connection and
        // the ad switch. Failing any one of them shows the quit confirm.
        if (ConfigManager.getInstance().isEnabled("JalnorenAd")
                && NetworkChecker.isNetworkAvailable()
                && AdSwitchChecker.isSwitchOn()) {
            JalnorenAdBridge.showDefaultShutDown();
        } else {
            showQuitConfirm();
        }
    }

    /**
     * 显示本地广告图片的退出弹窗
     *
     * @param picturePath       图片本地路径
     * @param link              点击跳转链接
     * @param packageName       应用包名
     * @param downloadApkName   下载的apk名称
     * @param adCategoryId      广告id加类型
     * @param updateTime        未使用
     * @param showCount         未使用
     */
    public static void showLocalAd(String picturePath, String link, String packageName,
                                    String downloadApkName, String adCategoryId,
                                    int updateTime, int showCount) {
        // Only five fields are set, so ident, showNum and updateTime stay empty and recordAdShow
        // writes nothing for ads shown this way; updateTime and showCount are not passed on.
        SystemDownloadBean bean = new SystemDownloadBean();
        bean.setAppKey(packageName);
        bean.setLocalImagePath(picturePath);
        bean.setAppLink(link);
        bean.setAppName(downloadApkName);
        bean.setAdInfo(adCategoryId);
        showExitDialog(bean);
    }

    /**
     * 记录已展示广告次数
     */
    private static void recordAdShow(SystemDownloadBean data) {
        // Returns without writing when the bean is null or any of the three fields it needs is
        // empty.
        if (isInvalidBean(data)) return;
        // The key joins "selfad_2_" and the ident; ident "abc" gives "selfad_2_abc".
        JalnorenAdBridge.writeShowTime("selfad_2_" + data.getIdent(),
                data.getUpdateTime(), data.getShowNum());
    }

    /**
     * 校验广告配置信息是否完整
     */
    private static boolean isInvalidBean(SystemDownloadBean bean) {
        // All three values are strings checked with TextUtils.isEmpty, so null and "" both make
        // the bean invalid.
        return bean == null
                || TextUtils.isEmpty(bean.getShowNum())
                || TextUtils.isEmpty(bean.getIdent())
                || TextUtils.isEmpty(bean.getUpdateTime());
    }

    /**
     * 退出游戏并记录游玩时长
     */
    private static void exitGame() {
        // 记录游玩时长
        long startTime = PrefsUtil.getLong("START_TIME", -1L);
        // The stored start defaults to -1 when absent, so only a positive start is turned into a
        // duration, computed as now minus start in milliseconds.
        if (startTime > 0) {
            PlayTimeStats.recordPlayTime(System.currentTimeMillis() - startTime);
        }
        // The timing keys are removed whether or not a duration was recorded, so the next session
        // starts without a stale start time.
        PrefsUtil.remove("START_TIME");
        PrefsUtil.remove("END_TIME");
        PrefsUtil.remove("GAME_TIME");
        ProfileManager.getInstance().clearProfile();
        // 记录退出日志
        if (!App.getInstance().isStatsEnabled) {
            // The exit is logged only when isStatsEnabled is false.
            AnalyticsLogger.logExit();
        }
        ParentCenterBridge.exitGameEvents();
        // quitApp runs last, after the timing cleanup, the exit log and the parent-center exit
        // events.
        App.getInstance().quitApp();
    }

    /**
     * 显示退出确认弹窗
     */
    public static void showQuitConfirm() {
        currentTime = System.currentTimeMillis();
        // Drops repeated requests. With lastShowTime 1000, a call at 1300 gives 300 < 500 and
        // returns without updating lastShowTime. A call at 1600 then passes and sets it to 1600.
        if (currentTime - lastShowTime < 500) return;
        lastShowTime = currentTime;
        // The builder uses App's currentActivity as its context, and the work is posted to the UI
        // thread.
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(App.getInstance().currentActivity)
                        .setMessage(AppUtils.getString("quitOrReturn"))
                        .setNegativeButton(AppUtils.getString("no"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton(AppUtils.getString("yes"), new DialogInterface.OnClickListener() {
                    // Only the positive button exits; the negative button and a cancel just let
                    // the dialog close.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitGame();
                    }
                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        })
                        .show();
            }
        });
    }

    /**
     * 显示自定义退出广告弹窗
     */
    private static void showExitDialog(final SystemDownloadBean data) {
        currentTime = System.currentTimeMillis();
        if (currentTime - lastShowTime < 500) return;
        lastShowTime = currentTime;
        // The custom layout is built on the UI thread; every view lookup below expects the ids of
        // bb_custom_dialog_exit.
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(App.getInstance());
                LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.bb_custom_dialog_exit, null);
                final Dialog dialog = new AlertDialog.Builder(App.getInstance().currentActivity).create();
                // show() runs before setContentView so that the AlertDialog installs its own
                // layout first; the inflated layout then replaces it. The findViewById calls below
                // read from that content.
                dialog.show();
                dialog.setContentView(dialogLayout);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                final ImageView ivGuideFingers = (ImageView) dialog.findViewById(R.id.iv_guide_fingers);
                RelativeLayout.LayoutParams ivGuideFingersParams = (RelativeLayout.LayoutParams) ivGuideFingers.getLayoutParams();
                // The animated guide finger is smaller on a pad (70×75 dp) than on a phone (98×106
                // dp).
                if (App.getInstance().isPad) {
                    ivGuideFingersParams.width = AppUtils.dp(70);
                    ivGuideFingersParams.height = AppUtils.dp(75);
                } else {
                    ivGuideFingersParams.width = AppUtils.dp(98);
                    ivGuideFingersParams.height = AppUtils.dp(106);
                }
                ivGuideFingers.setLayoutParams(ivGuideFingersParams);
                ivGuideFingers.setVisibility(View.VISIBLE);
                // The cast expects the layout to give this view an AnimationDrawable; the
                // animation starts as soon as the dialog opens.
                AnimationDrawable ivGuideFingersAnim = (AnimationDrawable) ivGuideFingers.getDrawable();
                ivGuideFingersAnim.start();
                final MediaPlayer mediaPlayer = MediaPlayer.create(App.getInstance(), R.raw.zmtpy_tp);
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mediaPlayer.start();
                    }
                };
                // The sound starts 500 ms after the dialog opens, posted on the finger view.
                ivGuideFingers.postDelayed(runnable, 500);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Each way of closing goes through here: the exit, resume and image-click
                        // handlers all call dismiss. Removing the pending runnable keeps the sound
                        // from starting after close, and then the player is stopped and released.
                        ivGuideFingers.removeCallbacks(runnable);
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                });
                // 试试看
                TextView textViewTitle = (TextView) dialog.findViewById(App
                        .getInstance()
                        .getResources().getIdentifier("bb_custom_dialog_exit_textview_title",
                                "id", App.getInstance().getPackageName()));
                // The title view is found by resource name through getIdentifier, not by a
                // compiled R id.
                textViewTitle.setText(AppUtils.getString("bb_try_product"));

                // 自定义对话框里的图片
                ImageView ivExit = (ImageView) dialog.findViewById(R.id.bb_custom_dialog_exit_image_button);
                RelativeLayout.LayoutParams ivExitParams = (RelativeLayout.LayoutParams) ivExit.getLayoutParams();
                WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
                // The window width and the ad image width are kept equal: 320 dp on a pad with a
                // 150 dp image height, and 400 dp on a phone with a 187 dp height.
                windowParams.gravity = Gravity.CENTER;
                if (App.getInstance().isPad) {// Pad适配
                    windowParams.width = AppUtils.dp(320);
                    ivExitParams.height = AppUtils.dp(150);
                    ivExitParams.width = AppUtils.dp(320);
                } else {
                    windowParams.width = AppUtils.dp(400);
                    ivExitParams.height = AppUtils.dp(187);
                    ivExitParams.width = AppUtils.dp(400);
                }
                dialog.getWindow().setAttributes(windowParams);
                ivExit.setLayoutParams(ivExitParams);

                // 按路径前缀选择从资源或本地文件读取图片
                if (data.getLocalImagePath().startsWith("res/")) {
                    Bitmap bm = ResourceLoader.loadBitmap(data.getLocalImagePath());
                    AppUtils.setViewBitmap(ivExit, bm);
                } else {
                    Drawable drawable = Drawable.createFromPath(data.getLocalImagePath());
                    AppUtils.setViewDrawable(ivExit, drawable);
                }
                // 记录展示自有广告次数
                recordAdShow(data);
                // Records the show against the appKey; recordAdShow above writes the per-ident
                // show count only when the bean carries it.
                AdStatistics.getInstance().recordEvent("A817D6AF-E01B-F37E-6CD5-462CC746AC2A",
                        data.getAppKey(), "");

                // 广告展示上报
                if (MarketLauncher.shouldUseDirectDownload()) {
                    AdSwitchChecker.reportEvent("7464067C453F12E0326493C4F7D37F40",
                            data.getAdInfo());
                } else {
                    AdSwitchChecker.reportEvent("1ec6579cd39048719bab649e3dfd2e93",
                            data.getAdInfo());
                }

                // 退出按钮
                Button btExit = (Button) dialog.findViewById(R.id.bb_custom_dialog_exit_btn_exit);
                btExit.setText(AppUtils.getString("bb_exit"));

                // 继续玩按钮
                Button btCancel = (Button) dialog.findViewById(R.id.bb_custom_dialog_exit_btn_cancel);
                btCancel.setText(AppUtils.getString("bb_resume"));

                // 设置图片点击事件
                ivExit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A click acts only with network. Otherwise a toast is shown and the
                        // dialog stays open.
                        if (NetworkChecker.isNetworkAvailable()) {
                            if (MarketLauncher.shouldUseDirectDownload()) {
                                AdSwitchChecker.reportEvent("9614012520C7DF0539FA9A8335BE7F31",
                                        data.getAdInfo());
                            } else {
                                AdSwitchChecker.reportEvent("a987a02a4d1f484d822ce6ddd59b39f9",
                                        data.getAdInfo());
                            }
                            AdStatistics.getInstance().recordEvent("AF4B3591-FEDA-6467-85DB-53DA7A0AC756",
                                    data.getAppKey(), "");
                            // Opens the link with the adInfo tag, then closes the dialog, which
                            // also releases the sound player.
                            MarketLauncher.openLink(data.getAppLink(), data.getAppKey(),
                                    data.getAppName(), data.getAdInfo(), 1);
                            dialog.dismiss();
                        } else {
                            ToastUtil.show("保护流量安全禁止下载：您当前在非wifi状态下");
                        }
                    }
                });

                // 设置退出按钮点击事件
                btExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing first lets the dismiss listener stop and release the player
                        // before exitGame quits the app.
                        dialog.dismiss();
                        exitGame();
                    }
                });

                // 设置取消按钮点击事件
                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resume only closes the dialog; no exit work runs.
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * The "Shutdown" service (ShutdownBridge): the exit ad, or the quit confirm.
     */
    @Override
    public void showExitGameDialog() {
        // The shutdown service goes through the own-ad check in showExitAd, not through the cached
        // JSON path in showCachedAd.
        showExitAd();
    }
}
