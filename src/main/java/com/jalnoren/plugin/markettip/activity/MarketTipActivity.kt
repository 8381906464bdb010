/*
 * Shows a full-screen prompt that invites the user to install the app named by the intent's
 * app_key, with its icon, its name, a pulsing install button and a frame-animated hand. initData
 * reads the extras, logs a display event, schedules a tip sound 500 ms later and looks up every
 * view. initView and layoutByOrientation then fill and size those views, so initData must have run
 * first. Layout scales fixed pixel values from a 1080-wide, 1920-tall reference to the real
 * screen, using one sizing method picked by App.getInstance().channel. Tapping install logs a
 * second event, passes mAppKey to MarketLauncher and closes; the sound is released on every pause.
 */
package com.jalnoren.plugin.markettip.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalnoren.app.App
import com.jalnoren.app.AppConfig
import com.jalnoren.base.BaseActivity
import com.jalnoren.core.AppUtils
import com.jalnoren.core.ExternalFileUtil
import com.jalnoren.core.MarketLauncher
import com.jalnoren.core.ResourceLoader
import com.jalnoren.core.ViewLayoutUtils
import com.jalnoren.plugin.markettip.R
import com.jalnoren.stats.AdStatistics

/**
 * Only one view, mInstallBtn, is registered with this listener, in initListener.
 */
class MarketTipActivity : BaseActivity(), View.OnClickListener {
    
    private val TAG: String = "PluginMarketTip"
    private var mBgImage: ImageView? = null
    private var mInstallBtn: ImageView? = null
    private var mIconImage: ImageView? = null
    private var mAppNameTextView: TextView? = null
    private var mToot: ImageView? = null
    private var mBottomBg: RelativeLayout? = null
    private var mBottomMask: ImageView? = null
    private var mAppKey: String = ""
    private var mAppName: String = ""
    private var mAdPlace: Int = 0
    private var mTipSound: MediaPlayer? = null
    /**
     * Last orientation laid out. It starts as portrait and changes only in onConfigurationChanged,
     * and initView lays out using this value.
     */
    private var mCurRotation: Int = Configuration.ORIENTATION_PORTRAIT

    /**
     * Only the A023 and A023_SDK channels follow the sensor into landscape; every other channel
     * stays in portrait-sensor mode, so only those two ever need a landscape layout.
     */
    override fun setScreenRotation() {
        super.setScreenRotation()
        requestedOrientation =
            if (isHuaweiChannel()) ActivityInfo.SCREEN_ORIENTATION_SENSOR else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }

    /**
     * The layout is redone only for the rotating channels, and only when the orientation differs
     * from the one last laid out, so repeated callbacks with the same orientation cost nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (isHuaweiChannel()) {
            if (newConfig != null) {
                if (mCurRotation != newConfig.orientation) {
                    mCurRotation = newConfig.orientation
                    layoutByOrientation(newConfig.orientation)
                }
            }
        }
    }

    override fun initContentView(): View {
        return View.inflate(this, R.layout.markettip_activity, null)
    }

    override fun initData() {
        super.initData()
        // The !! throws if the activity was started without extras. A missing ad_place reads as 0,
        // which getBBPlaceName maps to an empty label.
        intent.extras!!.let {
            mAppKey = it.getString("app_key")
            mAppName = it.getString("app_name")
            // 统计 开屏 退屏 插屏
            mAdPlace = it.getInt("ad_place")
        }
        // The first event is recorded when the prompt is shown. The second is recorded in
        // onInstallClick with the same channel and place labels, so the two can be compared per
        // channel and place.
        AdStatistics.get().recordEvent(
            "4E0CF68EB3F07A3FDE03F8AEB49945C1",
            getChannelName(),
            getBBPlaceName(mAdPlace),
            true
        )
        // 延迟播放音效
        AppUtils.postDelayed({
            // Runs 500 ms after initData. The player is kept in mTipSound so that stopSound can
            // stop and release it when the activity pauses.
            mTipSound = MediaPlayer.create(this, R.raw.markettip_tip)
            mTipSound?.apply { start() }
        }, 500)
        // All of these lookups must finish before initView, initListener and layoutByOrientation
        // run, because those methods dereference the views with !!.
        mBgImage = findView(R.id.iv_bg)
        mIconImage = findView(R.id.iv_icon)
        mAppNameTextView = findView(R.id.tv_app_name)
        mBottomBg = findView(R.id.rl_bottom_frame)
        mInstallBtn = findView(R.id.iv_install)
        mBottomMask = findView(R.id.iv_bottom_view_mask)
        mToot = findView(R.id.iv_toot_tip_animation)
    }


    override fun initView() {
        super.initView()
        // getIcon returns null when no icon file loads, and in that case the icon view keeps
        // whatever the layout gives it.
        getIcon()?.apply {
            mIconImage!!.setImageBitmap(this)
        }
        mAppNameTextView!!.text = mAppName
        val anim: Animation =
            AnimationUtils.loadAnimation(this, R.anim.markettip_btn_scale_anim)
        mInstallBtn!!.startAnimation(anim)
        // 小手 帧动画 开始
        (mToot!!.drawable as AnimationDrawable).start()

        // Uses mCurRotation, which starts as portrait, so the first layout is the portrait one
        // until a configuration change reports another orientation.
        layoutByOrientation(mCurRotation)
    }

    override fun initListener() {
        super.initListener()
        mInstallBtn!!.setOnClickListener(this)
    }

    /**
     * The views are compared by equality, so clicks from any view other than mInstallBtn are
     * ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            mInstallBtn -> {
                onInstallClick()
            }
        }
    }

    /**
     * Releasing here means that leaving or covering the prompt silences it, and a later pause does
     * nothing because stopSound clears the field.
     */
    override fun onPause() {
        super.onPause()
        stopSound()
    }

    /**
     * 设置页面布局
     */
    private fun layoutByOrientation(orientation: Int) {
        // 设置背景图
        mBgImage!!.setImageBitmap(getBgImage(orientation))
        // 设置安装按钮图片
        mInstallBtn!!.setImageBitmap(getInstallBtnImage(orientation))
        // 设置底部背景图
        mBottomMask!!.setImageBitmap(getBottomMask(orientation))
        // The background keeps the reference 1080:1920 aspect ratio, fitted to the screen width in
        // portrait or to the screen height in landscape. Any overflow becomes a negative final
        // margin, while spare space is clamped to 0.
        if (isPortrait(orientation)) {// 竖屏
            // 计算通用高度和头部伸展高度
            var screenWidth = App.get().getScreenWidth()
            // For example, a width of 1080 gives a bgHeight of 1920. On a 1080x2340 screen the
            // offset is 420, which is positive and becomes 0. On a 1080x1800 screen it is -120 and
            // is passed on as a margin.
            var bgHeight = (1920 * screenWidth / 1080f)
            var heightOffset = App.get().getScreenHeight() - bgHeight
            heightOffset = if (heightOffset > 0) {
                0f
            } else {
                heightOffset
            }
            ViewLayoutUtils.setSizeAndMargins(
                mBgImage,
                screenWidth.toFloat(),
                bgHeight,
                0f,
                0f,
                0f,
                heightOffset
            )
        } else {
            // Same rule with the axes swapped: a height of 1080 gives a bgWidth of 607.5, and a
            // screen width of 1920 gives a positive offset that becomes 0.
            var screenHeight = App.get().getScreenHeight()
            var bgWidth = (1080 * screenHeight / 1920f)
            var widthOffset = App.get().getScreenWidth() - bgWidth
            widthOffset = if (widthOffset > 0) {
                0f
            } else {
                widthOffset
            }
            // The screen height is passed as the width argument and bgWidth as the height, the
            // reverse of the portrait branch; keep that order consistent with how the landscape
            // background asset is drawn.
            ViewLayoutUtils.setSizeAndMargins(
                mBgImage,
                screenHeight.toFloat(),
                bgWidth,
                0f,
                0f,
                0f,
                widthOffset
            )
        }
        // Channels not listed here get only the background, button and mask images, and their
        // icon, name and button keep the sizes from the inflated layout.
        when (App.getInstance().channel) {
            "A002" -> { // 360
                init360View()
            }
            "A022" -> { // 三星
                initSamsungView()
            }
            "A016" -> {// OPPO
                initOppoView()
            }
            "A017" -> { // VIVO
                initVivoView()
            }
            "A004" -> {// 小米
                initXiaomiView()
            }
            "A023", "A023_SDK" -> { // 华为
                if (isPortrait(orientation)) {// 竖屏
                    initHuaweiPortrait()
                } else {
                    initHuaweiLandscape()
                }
            }
        }
    }

    /**
     * Every value is a reference pixel scaled by ratio. The icon and name are centred
     * horizontally, the name is white, and the bottom bar is pinned to the parent bottom.
     */
    private fun initOppoView() {
        var screenWidth = App.get().getScreenWidth()
        // On a 720-pixel-wide screen the ratio is 0.667, so the 232 icon becomes about 154.7
        // pixels and the 152 top offset becomes about 101.3.
        var ratio = screenWidth / 1080f
        var iconw: Float = 232 * ratio
        ViewLayoutUtils.setSizeAndPosition(
            mIconImage, iconw, iconw, 0f,
            152 * ratio
        )
        addRule(mIconImage, RelativeLayout.CENTER_HORIZONTAL, -1)
        mAppNameTextView!!.setTextColor(0xFFFFFFFF.toInt())
        ViewLayoutUtils.setSizeAndPosition(
            mAppNameTextView, screenWidth.toFloat(), 60 * ratio, 0f,
            412 * ratio
        )
        ViewLayoutUtils.setTextSize(mAppNameTextView, (18 * ratio).toInt())
        addRule(mAppNameTextView, RelativeLayout.CENTER_HORIZONTAL, -1)
        mAppNameTextView!!.setGravity(Gravity.CENTER)

        ViewLayoutUtils.setSize(
            mBottomBg,
            screenWidth.toFloat(), 154f * ratio
        )
        // The -1 passed with the rule turns it on as a true verb in RelativeLayout.
        addRule(mBottomBg, RelativeLayout.ALIGN_PARENT_BOTTOM, -1)
        ViewLayoutUtils.setSize(
            mInstallBtn, 770f * ratio,
            116f * ratio
        )

        ViewLayoutUtils.setSizeAndMargins(
            mToot,
            430 * ratio,
            380 * ratio,
            115 * ratio,
            0f,
            0f,
            70 * ratio
        )
    }

    /**
     * Same scaling as initOppoView, but the icon and the black name are placed at fixed left
     * offsets instead of being centred horizontally.
     */
    private fun init360View() {
        var screenWidth = App.get().getScreenWidth()
        var ratio = screenWidth / 1080f
        var iconw: Float = 212 * ratio
        ViewLayoutUtils.setSizeAndPosition(
            mIconImage, iconw, iconw, 40f * ratio,
            214 * ratio
        )
        mAppNameTextView!!.setTextColor(0xFF000000.toInt())
        ViewLayoutUtils.setSizeAndPosition(
            mAppNameTextView, screenWidth.toFloat(), 60 * ratio, 290f * ratio,
            236 * ratio
        )
        ViewLayoutUtils.setTextSize(mAppNameTextView, (17 * ratio).toInt())
        ViewLayoutUtils.setSize(
            mBottomBg, screenWidth.toFloat(),
            162f * ratio
        )
        addRule(mBottomBg, RelativeLayout.ALIGN_PARENT_BOTTOM, -1)
        ViewLayoutUtils.setSize(
            mInstallBtn, 720f * ratio,
            116f * ratio
        )
        ViewLayoutUtils.setSizeAndMargins(
            mToot,
            430 * ratio,
            380 * ratio,
            115 * ratio,
            0f,
            0f,
            67 * ratio
        )
    }

    /**
     * Centred icon and black name placed lower down, with a taller bottom bar and an install image
     * 1010 reference pixels wide, almost the full 1080 width.
     */
    private fun initXiaomiView() {
        var screenWidth = App.get().getScreenWidth()
        var ratio = screenWidth / 1080f
        var iconw: Float = 192 * ratio
        ViewLayoutUtils.setSizeAndPosition(
            mIconImage, iconw, iconw, 0f,
            354 * ratio
        )
        addRule(mIconImage, RelativeLayout.CENTER_HORIZONTAL, -1)
        mAppNameTextView!!.setTextColor(0xFF000000.toInt())
        ViewLayoutUtils.setSizeAndPosition(
            mAppNameTextView, screenWidth.toFloat(), 60 * ratio, 0f,
            580 * ratio
        )
        ViewLayoutUtils.setTextSize(mAppNameTextView, (17 * ratio).toInt())
        addRule(mAppNameTextView, RelativeLayout.CENTER_HORIZONTAL, -1)
        mAppNameTextView!!.setGravity(Gravity.CENTER)

        ViewLayoutUtils.setSize(
            mBottomBg, screenWidth.toFloat(),
            198f * ratio
        )
        addRule(mBottomBg, RelativeLayout.ALIGN_PARENT_BOTTOM, -1)
        ViewLayoutUtils.setSize(
            mInstallBtn, 1010f * ratio,
            118f * ratio
        )

        ViewLayoutUtils.setSizeAndMargins(
            mToot,
            430 * ratio,
            380 * ratio,
            155 * ratio,
            0f,
            0f,
            91 * ratio
        )
    }

    /**
     * Left-offset icon and black name like init360View, with its own bar height, button size and
     * hand margin.
     */
    private fun initVivoView() {
        var screenWidth = App.get().getScreenWidth()
        var ratio = screenWidth / 1080f
        var iconw: Float = 212 * ratio
        ViewLayoutUtils.setSizeAndPosition(
            mIconImage, iconw, iconw, 46f * ratio,
            188 * ratio
        )
        mAppNameTextView!!.setTextColor(0xFF000000.toInt())
        ViewLayoutUtils.setSizeAndPosition(
            mAppNameTextView, screenWidth.toFloat(), 60 * ratio, 290f * ratio,
            214 * ratio
        )
        ViewLayoutUtils.setTextSize(mAppNameTextView, (17 * ratio).toInt())

        ViewLayoutUtils.setSize(
            mBottomBg, screenWidth.toFloat(),
            152f * ratio
        )
        addRule(mBottomBg, RelativeLayout.ALIGN_PARENT_BOTTOM, -1)
        ViewLayoutUtils.setSize(
            mInstallBtn, 816f * ratio,
            106f * ratio
        )

        ViewLayoutUtils.setSizeAndMargins(
            mToot,
            430 * ratio,
            380 * ratio,
            115 * ratio,
            0f,
            0f,
            67 * ratio
        )
    }

    /**
     * The only variant that adds no parent-bottom rule to the bottom bar. Instead it places the
     * bar at a fixed 874-pixel offset and moves the hand down by 972, so both keep their place on
     * taller screens.
     */
    private fun initSamsungView() {
        var screenWidth = App.get().getScreenWidth()
        var ratio = screenWidth / 1080f
        var iconw: Float = 234 * ratio
        ViewLayoutUtils.setSizeAndPosition(
            mIconImage, iconw, iconw, 0f,
            411 * ratio
        )
        addRule(mIconImage, RelativeLayout.CENTER_HORIZONTAL, -1)
        mAppNameTextView!!.setTextColor(0xFF000000.toInt())
        ViewLayoutUtils.setSizeAndPosition(
            mAppNameTextView, screenWidth.toFloat(), 60 * ratio, 0f,
            680 * ratio
        )
        ViewLayoutUtils.setTextSize(mAppNameTextView, (17 * ratio).toInt())
        addRule(mAppNameTextView, RelativeLayout.CENTER_HORIZONTAL, -1)
        mAppNameTextView!!.setGravity(Gravity.CENTER)

        // On a 1080x1920 screen the bar spans 874 to 1026 from the top, inside the 1920-high
        // background.
        ViewLayoutUtils.setSizeAndPosition(
            mBottomBg,
            screenWidth.toFloat(), 152f * ratio, 0f,
            874 * ratio
        )
        ViewLayoutUtils.setSize(
            mInstallBtn, 582f * ratio,
            108f * ratio
        )
        ViewLayoutUtils.setSizeAndMargins(
            mToot,
            430 * ratio,
            380 * ratio,
            155 * ratio,
            0f,
            0f,
            972 * ratio
        )
    }

    /**
     * Portrait layout for A023 and A023_SDK, scaled by width like the other channels; the icon and
     * the name share the same 196 top offset.
     */
    private fun initHuaweiPortrait() {
        var screenWidth = App.get().getScreenWidth()
        var ratio = screenWidth / 1080f
        var iconw: Float = 216 * ratio
        ViewLayoutUtils.setSizeAndPosition(
            mIconImage, iconw, iconw, 50 * ratio,
            196 * ratio
        )
        mAppNameTextView!!.setTextColor(0xFF000000.toInt())
        ViewLayoutUtils.setSizeAndPosition(
            mAppNameTextView, screenWidth.toFloat(), 60 * ratio, 296 * ratio,
            196 * ratio
        )
        ViewLayoutUtils.setTextSize(mAppNameTextView, (17 * ratio).toInt())
        ViewLayoutUtils.setSize(
            mBottomBg,
            screenWidth.toFloat(), 146 * ratio
        )
        addRule(mBottomBg, RelativeLayout.ALIGN_PARENT_BOTTOM, -1)
        // 安装图片
        ViewLayoutUtils.setSize(
            mInstallBtn, 600 * ratio,
            90 * ratio
        )
        ViewLayoutUtils.setSizeAndMargins(
            mToot,
            430 * ratio,
            380 * ratio,
            115 * ratio,
            0f,
            0f,
            67 * ratio
        )
    }

    /**
     * Landscape layout for the same channels. It takes its ratio from the screen height and uses
     * it where the portrait version uses the width, including for the name and bottom-bar widths.
     */
    private fun initHuaweiLandscape() {
        var screenHeight = App.get().getScreenHeight()
        // For example, a height of 1080 gives a ratio of 0.5625, so the 216 icon becomes 121.5
        // pixels and the hand's 575 margin becomes about 323.4.
        var ratio = screenHeight / 1920f
        var iconw: Float = 216 * ratio
        ViewLayoutUtils.setSizeAndPosition(
            mIconImage, iconw, iconw, 50 * ratio,
            196 * ratio
        )
        mAppNameTextView!!.setTextColor(0xFF000000.toInt())
        ViewLayoutUtils.setSizeAndPosition(
            mAppNameTextView, screenHeight.toFloat(), 60 * ratio, 296 * ratio,
            196 * ratio
        )
        ViewLayoutUtils.setTextSize(mAppNameTextView, (17 * ratio).toInt())
        ViewLayoutUtils.setSize(
            mBottomBg, screenHeight.toFloat(),
            146 * ratio
        )
        addRule(mBottomBg, RelativeLayout.ALIGN_PARENT_BOTTOM, -1)
        // 安装图片
        ViewLayoutUtils.setSize(
            mInstallBtn, 660 * ratio,
            90 * ratio
        )
        ViewLayoutUtils.setSizeAndMargins(
            mToot,
            430 * ratio,
            380 * ratio,
            575 * ratio,
            0f,
            0f,
            62 * ratio
        )
    }


    /**
     * The icon lives under a fixed folder below either the SD path or the app's own path, chosen
     * by App.IS_SDCARD, and its file name is mAppKey plus .png.
     */
    private fun getIcon(): Bitmap? {
        var path: String = if (App.IS_SDCARD) {
            ExternalFileUtil.getSDPath()
        } else {
            AppConfig.AppPaths.SELF_PATH
        }
        // Adds a separator so that paths given with or without a trailing slash both join the same
        // way.
        if (!path.endsWith("/")) {
            path = "${path}/"
        }
        // An empty mAppKey still yields a file name of just .png, and a missing file gives the
        // nullable result that initView skips.
        return ResourceLoader.loadBitmapFromFile("${path}com.ralbetec.jalnoren/icons/$mAppKey.png")
    }

    /**
     * The event is recorded before MarketLauncher gets the key, and the activity then finishes, so
     * the prompt never stays behind the opened market screen.
     */
    private fun onInstallClick() {
        AdStatistics.get().recordEvent(
            "D2730283B87D47E21C512A212336A34D",
            getChannelName(),
            getBBPlaceName(mAdPlace),
            true
        )
        MarketLauncher.openMarketOrFallback(mAppKey)
        finish()
    }

    /**
     * Stops, releases and clears the player, so a second call, or a call made before the delayed
     * sound has started, does nothing.
     */
    private fun stopSound() {
        if (null != mTipSound) {
            mTipSound?.stop()
            mTipSound?.release()
            mTipSound = null
        }
    }

    /**
     * The A023 channels read their images from a vertical or transverse subfolder of markettip to
     * match the orientation, while the other channels share one image set. getInstallBtnImage and
     * getBottomMask follow the same rule.
     */
    private fun getBgImage(orientation: Int): Bitmap {
        val path = if (isHuaweiChannel()) {
            "markettip/" + if (isPortrait(orientation)) "vertical/" else "transverse/"
        } else {
            "markettip/"
        } + "markettip_bg_iv.png"
        return ResourceLoader.getBitmapFromAssets(path)
    }

    private fun getInstallBtnImage(orientation: Int): Bitmap {
        val path = if (isHuaweiChannel()) {
            "markettip/" + if (isPortrait(orientation)) "vertical/" else "transverse/"
        } else {
            "markettip/"
        } + "markettip_install_btn.png"
        return ResourceLoader.getBitmapFromAssets(path)
    }

    private fun getBottomMask(orientation: Int): Bitmap {
        val path = if (isHuaweiChannel()) {
            "markettip/" + if (isPortrait(orientation)) "vertical/" else "transverse/"
        } else {
            "markettip/"
        } + "markettip_bottom_mask_iv.png"
        return ResourceLoader.getBitmapFromAssets(path)
    }

    private fun isPortrait(orientation: Int): Boolean {
        return Configuration.ORIENTATION_PORTRAIT == orientation
    }

    /**
     * Reads the channel on each call, and the same A023 pair is matched here, in
     * layoutByOrientation and in getChannelName.
     */
    private fun isHuaweiChannel(): Boolean {
        return "A023" == App.getInstance().channel
                || "A023_SDK" == App.getInstance().channel
    }

    /**
     * 获取渠道名字
     */
    private fun getChannelName(): String {
        // Produces the channel label sent with both statistics events; any channel not listed
        // yields an empty string.
        when (App.getInstance().channel) {
            "A002" -> return "360"
            "A023", "A023_SDK" -> return "华为"
            "A022" -> return "三星"
            "A004" -> return "小米"
            "A016" -> return "OPPO"
            "A017" -> return "vivo"
            else -> return ""
        }
    }

    /**
     * Maps the ad_place extra to the place label used in statistics. Codes 5 and 6, 0 and any
     * other unlisted value give an empty string.
     */
    private fun getBBPlaceName(place: Int): String {
        return when (place) {
            1 -> "开屏"
            2 -> "退屏"
            3 -> "父母中心插屏"
            4 -> "左下角"
            7 -> "巴士车"
            8 -> "博士帽"
            else -> ""
        }
    }

}
