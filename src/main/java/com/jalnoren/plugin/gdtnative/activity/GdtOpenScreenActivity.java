/*
 * Full-screen splash ad that shows PluginGdtNative.openScreenItem's title, description and image,
 * and reports its exposure on the background image. App.get().isScreenVertical picks both the
 * inflated layout and the code that scales every view from a 1920-unit long-side design. The page
 * closes 3500 ms after initData, but only while resumed: the delayed runnable and onResume both
 * call finishIfReady, which needs both flags set. Tapping the background records a click, then
 * either opens the confirm page for app-type ads or records the open, forwards the click and
 * finishes.
 */
package com.jalnoren.plugin.gdtnative.activity;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.base.BaseActivity;
import com.jalnoren.config.AdStatistics;
import com.jalnoren.core.AnalyticsLogger;
import com.jalnoren.core.AppUtils;
import com.jalnoren.core.ViewLayoutUtils;
import com.jalnoren.plugin.gdtnative.AdType;
import com.jalnoren.plugin.gdtnative.PluginGdtNative;
import com.jalnoren.plugin.gdtnative.R;
import com.bumptech.glide.Glide;

/**
 * Description：广点通开屏
 */
public class GdtOpenScreenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once by the delayed runnable; together with resumed it gates finishIfReady.
     */
    private boolean timeElapsed = false;
    /**
     * True only between onResume and onPause, so the page is never finished in the background and
     * closes on the next resume instead.
     */
    private boolean resumed = false;
    private AppCompatImageView bgImage;
    private AppCompatImageView experienceImage;
    private AppCompatImageView adImage;
    private TextView titleText;
    private TextView descText;

    @Override
    protected View initContentView() {
        if (App.get().isScreenVertical) {
            return View.inflate(this, R.layout.activity_gdt_open_screen_por, null);
        } else {
            return View.inflate(this, R.layout.activity_gdt_open_screen, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // This check catches a delay that ran out while the page was paused.
        finishIfReady();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so a delayed check firing during the pause does nothing.
        resumed = false;
        super.onPause();
    }

    private void finishIfReady() {
        if (timeElapsed && resumed) {
            finish();
        }
    }

    @Override
    protected void initData() {
        // 开屏效果
        AppUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 3500 ms after initData; if the page is paused at that moment, finishing
                // waits for onResume.
                timeElapsed = true;
                finishIfReady();
            }
        }, 3500);
    }

    @Override
    protected void initView() {
        bgImage = findView(R.id.iv_bg);
        experienceImage = findView(R.id.iv_experience);
        adImage = findView(R.id.iv_ad);
        titleText = findView(R.id.tv_title);
        descText = findView(R.id.tv_des);

        if (App.get().isScreenVertical) {
            layoutVertical();
        } else {
            layoutHorizontal();
        }

        // openScreenItem is read without a null check, so it must be set before this activity
        // starts.
        titleText.setText(PluginGdtNative.openScreenItem.getTitle());
        descText.setText(PluginGdtNative.openScreenItem.getDesc());
        Glide.with(this).load(PluginGdtNative.openScreenItem.getImgUrl()).into(adImage);
        // Exposure is tied to the background image, which is also the only view given a click
        // listener.
        PluginGdtNative.openScreenItem.onExposured(bgImage);
    }

    /**
     * 初始化监听
     */
    @Override
    protected void initListener() {
        bgImage.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == bgImage) {
            AdStatistics.get().recordClick("广点通开屏");
            if (PluginGdtNative.openScreenItem.isAPP()) {
                // App-type ads hand off to the confirm page in default mode, where its button
                // records the open and forwards the click; this page stays up and still closes
                // through the timer.
                openConfirmPage();
            } else {
                AdStatistics.get().recordOpen("广点通开屏");
                PluginGdtNative.openScreenItem.onClicked(v);
                finish();
            }
        }
    }

    private void openConfirmPage() {
        PluginGdtNative.showConfirm(this, AdType.MODE_DEFAULT);
    }


    /**
     * Empty body, so back cannot dismiss the splash; only the timer or a click closes it.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void finish() {
        super.finish();
        // Every close path, timer or click, sends CLS_STARTUP_AD; the transition call after
        // super.finish sets the exit animation.
        AnalyticsLogger.send("CLS_STARTUP_AD");
        overridePendingTransition(R.anim.fade_in, R.anim.slide_null);
    }

    private void layoutHorizontal() {
        // A status bar of 84 px or more shifts the content down by a fixed 168 px and later shows
        // the extra bbs image; shorter bars give no shift.
        int statusBarHeight = App.getScreen().getStatusBarHeight() >= 84 ? 168 : 0;

        float scale;
        float topHeight;
        int topImageWidth = App.getScreen().getScreenLongSide();
        // The background keeps a 1920 by 936 ratio across the long side; a long side of 1280 gives
        // a height of 1280 * 936 / 1920 = 624.
        int topImageHeight = topImageWidth * 936 / 1920;
        ViewLayoutUtils.setLayout(bgImage, topImageWidth, topImageHeight, 0, statusBarHeight);

        // A long side of 1280 gives a scale of about 0.667, so the ad image below becomes 592 by
        // 330 at (156, 154) when there is no shift.
        scale = App.getScreen().getScreenLongSide() * 1.0f / 1920;

        // 顶部图标
        ViewLayoutUtils.setLayout(adImage, (int) (888 * scale), (int) (496 * scale),
                (int) (234 * scale), (int) (232 * scale + statusBarHeight));

        // 广告标题-推荐
        TextView tv_recommend = findView(R.id.tv_recommend);
        ViewLayoutUtils.setTextSize(tv_recommend, (int) (20 * scale));
        ViewLayoutUtils.setLinearLayout(tv_recommend, 0, 0, 88, 240 * scale + statusBarHeight, 0, 0);

        // 标题
        ViewLayoutUtils.setTextSize(titleText, (int) (17 * scale));
        topHeight = 40 * scale;
        ViewLayoutUtils.setLinearLayout(titleText, 0, 0, 88, topHeight, 0, 0);

        // 描述
        descText.setLineSpacing(0, 1.3f);
        ViewLayoutUtils.setTextSize(descText, (int) (10 * scale));
        ViewLayoutUtils.setLinearLayout(descText, 475 * scale, 100 * scale, 88, 20 * scale, 0, 0);

        ViewLayoutUtils.setLinearLayout(experienceImage, (int) (328 * scale), (int) (148 * scale), 72, topHeight, 0, 0);

        // 版权
        TextView textView = findView(R.id.tv_copyright);
        ViewLayoutUtils.setTextSize(textView, 14);
        // For a bar of 84 the shift is 168, so this is 40 + 84 - 84 = 40; for a bar of 60 there is
        // no shift and it is 100. It is used only when scale is at most 1, and 0 is used
        // otherwise.
        topHeight = 40 + App.getScreen().getStatusBarHeight() - statusBarHeight / 2;
        ViewLayoutUtils.setLayoutMargins(textView, 0, 0, 0, 0, 0, scale > 1 ? 0 : topHeight);

        if (statusBarHeight > 0) {
            AppCompatImageView bbsImage = findView(R.id.iv_bbs);
            // These sizes are fixed pixels, not multiplied by scale.
            ViewLayoutUtils.setLayout(bbsImage, 520, 80, 64, 44);
            bbsImage.setVisibility(View.VISIBLE);
        }
    }

    private void layoutVertical() {
        float screenWidth = App.getScreen().getScreenShortSide();
        // Width is the short side, but scaling still follows the long side over 1920, as in the
        // horizontal layout.
        float scale = App.getScreen().getScreenLongSide() * 1.0f / 1920;

        // The 1520-unit-wide background is centred by equal negative side margins; with a long
        // side of 1920 (scale 1) and a short side of 1080 the offset is -(1520 - 1080) / 2 = -220.
        float offset = -(1520 * scale - screenWidth) / 2;
        ViewLayoutUtils.setLayoutMargins(bgImage, 1520 * scale, 1800 * scale, offset, 0, offset, 0);

        // 广告标识
        AppCompatImageView iv_adtip = findView(R.id.iv_adtip);
        ViewLayoutUtils.setLayoutRight(iv_adtip, 120 * scale, 44 * scale, 0, 1734 * scale, 22 * scale);

        // 顶部图标
        ViewLayoutUtils.setLayout(adImage, 875 * scale, 491 * scale, 0, 690 * scale);

        // 广告描述
        RelativeLayout rl_des = findView(R.id.rl_des);
        ViewLayoutUtils.setLayout(rl_des, screenWidth, 400 * scale, 0, 250 * scale);

        // 广告标题-推荐
        TextView tv_recommend = findView(R.id.tv_recommend);
        ViewLayoutUtils.setTextSize(tv_recommend, (int) (24 * scale));
        ViewLayoutUtils.setSize(tv_recommend, screenWidth, 90 * scale);

        // 标题
        ViewLayoutUtils.setTextSize(titleText, (int) (20 * scale));
        ViewLayoutUtils.setLayout(titleText, screenWidth, 70 * scale, 0, 154 * scale);

        // 描述
        descText.setLineSpacing(0, 1.3f);
        ViewLayoutUtils.setTextSize(descText, (int) (10 * scale));
        ViewLayoutUtils.setLayout(descText, 494 * scale, 100 * scale, 0, 252 * scale);

        ViewLayoutUtils.setLayout(experienceImage, 482 * scale, 172 * scale, 0, 1310 * scale);

        // 版权
        TextView textView = findView(R.id.tv_copyright);
        ViewLayoutUtils.setTextSize(textView, (int) (12 * scale));
        ViewLayoutUtils.setSize(textView, screenWidth, 120 * scale);
    }
}
