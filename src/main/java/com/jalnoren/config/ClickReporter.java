package com.jalnoren.config;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnoren.app.App;

/**
 * The banners of the ad SDKs that build their own banner view: an SDK registers its
 * {@link BannerAdListener} under its type (the last registered is the one shown). The banner it
 * builds is shown over the game at one of the positions 1-6 (top left, top centre, top right,
 * bottom left, bottom centre, bottom right), rebuilt (the next ad) every 30 s while shown, and
 * each step is reported (printed) under the banner's name.
 */
public class ClickReporter {

    private static final ClickReporter instance = new ClickReporter();
    private static final long REFRESH_MS = 30000;
    private static final int[] GRAVITY = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
            Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
            Gravity.BOTTOM | Gravity.RIGHT};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdListener current;
    private View bannerView;
    private int position;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (bannerView != null) {
                showBannerAt(position);
                refreshBanner();
            }
        }
    };

    public static ClickReporter getInstance() {
        return instance;
    }

    public static ClickReporter get() {
        return instance;
    }

    public void register(String sdkType, BannerAdListener listener) {
        current = listener;
        report("registered as " + sdkType);
    }

    public void ensureBanner(String name) {
        report("ensure " + name);
    }

    public void reset() {
        report("reset");
    }

    public void prepareBanner() {
        report("prepare");
    }

    public void showBanner() {
        report("show");
    }

    public void reportType(String type) {
        report("type " + type);
    }

    /** Replaces the banner on screen by a newly built one at the position. */
    public void showBannerAt(int position) {
        Activity activity = App.getInstance().currentActivity;
        View view = current == null || activity == null ? null : current.bulldAdView();
        if (view == null) {
            return;
        }
        removeView();
        this.position = position;
        bannerView = view;
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, activity.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, activity.getResources().getDisplayMetrics());
        activity.addContentView(view, new FrameLayout.LayoutParams(width, height,
                GRAVITY[Math.max(0, Math.min(GRAVITY.length, position) - 1)]));
        report("at " + position);
    }

    public void onBannerShown() {
        report("shown");
    }

    public void refreshBanner() {
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, REFRESH_MS);
    }

    public void removeBanner() {
        handler.removeCallbacks(refresh);
        if (removeView()) {
            report("removed");
        }
    }

    private boolean removeView() {
        if (bannerView == null || bannerView.getParent() == null) {
            return false;
        }
        ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        bannerView = null;
        return true;
    }

    public void onBannerClick() {
        report("close click");
    }

    public void onBannerTouch() {
        report("touch");
    }

    public void onBannerClickOpen() {
        report("click open");
    }

    public void reportClick() {
        report("click download");
    }

    public void reportError(String error) {
        report("error " + error);
    }

    public void onResume() {
        report("resume");
    }

    private void report(String what) {
        System.out.println("[ClickReporter] " + (current == null ? "" : current.getBannerStr()) + " " + what);
    }

    /** An SDK that builds its own banner view. */
    public interface BannerAdListener {

        View bulldAdView();

        String getBannerStr();
    }
}
