package com.jalnoren.config;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnoren.app.App;
import com.jalnoren.core.AppUtils;
import com.jalnoren.core.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The banner of the ad SDK in use (the stored BANNER_SDK_TYPE, see SdkKeyManager): it asks the SDK
 * registered for that type for the banner view, puts
 * it on the activity on screen (position 1 at the top, else at the bottom), rotates it while it
 * shows, and keeps the program's own counts of shows, touches, opens and closes.
 */
public class ClickReporter {

    private static final long REFRESH_MILLIS = 30000;

    private static final ClickReporter instance = new ClickReporter();

    private final Map<String, BannerAdListener> listeners = new HashMap<String, BannerAdListener>();
    private String bannerName = "";
    private View bannerView;
    private int position;
    private boolean showing;

    /** An ad SDK's banner. */
    public interface BannerAdListener {

        View buildAdView();

        String getBannerStr();
    }

    public static ClickReporter getInstance() {
        return instance;
    }

    public static ClickReporter get() {
        return instance;
    }

    /** The SDK of a banner type. */
    public void register(String type, BannerAdListener bannerAdListener) {
        listeners.put(type, bannerAdListener);
    }

    /** The name the banner's counts are kept under. */
    public void ensureBanner(String name) {
        bannerName = name;
    }

    /** A new load: the failures of the last one are forgotten. */
    public void reset() {
        PrefsUtil.putString("BANNER_LOAD_ERRORS_" + bannerName, "0");
    }

    public void reportError(String error) {
        PrefsUtil.increment("BANNER_LOAD_ERRORS_" + bannerName);
        PrefsUtil.putString("BANNER_LAST_ERROR_" + bannerName, error);
    }

    /** Takes any banner off the screen before a new one is shown. */
    public void prepareBanner() {
        detach();
    }

    public void showBanner() {
        showing = true;
    }

    public void showBannerAt(int position) {
        this.position = position;
        attach();
    }

    public void onBannerShown() {
        PrefsUtil.increment("BANNER_SHOWS_" + bannerName);
    }

    public void reportType(String type) {
        PrefsUtil.increment("BANNER_TYPE_" + bannerName + "_" + type);
    }

    /** While the banner shows, the next ad replaces it after a while. */
    public void refreshBanner() {
        AppUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showing) {
                    attach();
                    refreshBanner();
                }
            }
        }, REFRESH_MILLIS);
    }

    public void removeBanner() {
        showing = false;
        detach();
    }

    /** The game is back on screen: a showing banner is put on the activity again. */
    public void onResume() {
        if (showing && (bannerView == null || bannerView.getParent() == null)) {
            attach();
        }
    }

    /** The banner's close button. */
    public void onBannerClick() {
        PrefsUtil.increment("BANNER_CLOSES_" + bannerName);
    }

    public void onBannerTouch() {
        PrefsUtil.increment("BANNER_TOUCHES_" + bannerName);
    }

    public void onBannerClickOpen() {
        PrefsUtil.increment("BANNER_OPENS_" + bannerName);
    }

    /** A download confirmed on the banner's confirm screen. */
    public void reportClick() {
        PrefsUtil.increment("BANNER_DOWNLOADS_" + bannerName);
    }

    private void attach() {
        detach();
        Activity activity = App.get().currentActivity;
        BannerAdListener listener = listeners.get(PrefsUtil.getString("BANNER_SDK_TYPE", ""));
        if (listener == null || activity == null) {
            return;
        }
        bannerView = listener.buildAdView();
        if (bannerView == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | (position == 1 ? Gravity.TOP : Gravity.BOTTOM));
        activity.addContentView(bannerView, params);
    }

    private void detach() {
        if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
    }
}
