/*
 * Shows a confirm page for a native ad item, picking either the banner or the open-screen item
 * from static fields on PluginGdtNative according to the AD_TYPE intent extra. initData reports an
 * exposure event, passes the holder layout to onExposured and loads the item's icon with Glide.
 * The close button only finishes. The action button records statistics for the chosen type,
 * forwards the click to the ad item and then finishes.
 */
package com.jalnoren.plugin.gdtnative.activity;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.config.AdStatistics;
import com.jalnoren.config.ClickReporter;
import com.jalnoren.plugin.gdtnative.AdType;
import com.jalnoren.plugin.gdtnative.PluginGdtNative;
import com.jalnoren.plugin.gdtnative.R;
import com.jalnoren.stats.EventStatistics;
import com.bumptech.glide.Glide;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * Description：广点通确认下载页
 */
public class GdtComfirmActivity extends BaseActivity {

    /**
     * Set in initData from a static slot on PluginGdtNative; it stays null when AD_TYPE matches
     * neither mode, and the page then closes at once.
     */
    private NativeADDataRef adData = null;
    private int adType;
    private RelativeLayout holdLayout;

    @Override
    protected View initContentView() {
        return View.inflate(this, R.layout.activity_gdt_comfirm, null);
    }

    @Override
    protected void initData() {

        holdLayout = findView(R.id.rl_hold);

        // The missing-extra fallback of -1 matches neither mode, so adData stays null and the page
        // finishes.
        adType = getIntent().getIntExtra("AD_TYPE", -1);

        // 1 = banner, 0 = 开屏
        if (adType == AdType.MODE_CONFIRM) {
            adData = PluginGdtNative.bannerItem;
        } else if (adType == AdType.MODE_DEFAULT) {
            adData = PluginGdtNative.openScreenItem;
        }
        if (adData == null) {
            finish();
            return;
        }
        // Any type reaching this line that is not the confirm mode is the default mode, because
        // every other value already finished above.
        reportEvent(adType == AdType.MODE_CONFIRM ? "广点通banner" : "广点通开屏", "曝光");
        AppCompatImageView iv_icon = findView(R.id.iv_icon);

        adData.onExposured(holdLayout);

        // 加载icon图标
        Glide.with(this).load(adData.getIconUrl()).into(iv_icon);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.iv_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adType == AdType.MODE_CONFIRM) {
                    reportEvent("广点通banner", "点击");
                    ClickReporter.get().reportClick();
                } else if (adType == AdType.MODE_DEFAULT) {
                    reportEvent("广点通开屏", "点击");
                    AdStatistics.get().recordOpen("广点通开屏");
                }
                // The click is forwarded after the type-specific statistics, and the page closes
                // right after.
                adData.onClicked(v);
                finish();
            }
        });
    }

    private void reportEvent(String event, String value) {
        // Every event goes under one fixed key, with the ad slot as the event name and the action
        // (曝光 exposure or 点击 click) as the value.
        EventStatistics.get().sendEvent("B9296C71D8823D951CE695EBF6C65DEE", event, value, true);
    }
}
