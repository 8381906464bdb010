/*
 * Shows a single ad over a translucent black backdrop, using the ad id and detail URL from the
 * launching intent. getContentView builds the layout and the BBAdView, and the lifecycle callbacks
 * forward to that view. Two broadcast receivers store the last phone or screen action in the
 * static receiveAction: a screen-off event calls onPause directly, and onResume skips its resume
 * work while the last action is still screen-off. After a pause, resuming also calls
 * onResumeByOtherActivity on the static gameActivity by reflection, when one is set.
 */
package com.jalnoren.bbmodule.plugin.babybusad.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.bbmodule.plugin.babybusad.logic.BBADSystem;
import com.jalnoren.bbmodule.plugin.babybusad.widgets.BBAdView;
import com.jalnoren.bbmodule.utils.BBResources;
import com.jalnoren.bbmodule.utils.ReflectUtil;
import com.jalnoren.common.wiget.BBThirdNoFrameworkActivity;

@SuppressLint("NewApi") 
public class VideoAdActivity extends BBThirdNoFrameworkActivity{
    
    private String adId;
    private String detailurl;
    /**
     * Shared by both receivers and all instances; holds the action of the most recent broadcast
     * and stays empty until one arrives.
     */
    private static String receiveAction = "";
    
    private BBAdView mBBAdView;
    
    /**
     * Set in onPause and cleared in onResume, so the game is told to resume only once per pause.
     */
    private boolean isFromOnPause;
    
    private RelativeLayout mRootLayout;
    
    /**
     * Set from outside this class; when it is null, the reflective resume call in onResume is
     * skipped.
     */
    public static Activity gameActivity;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // 注册PhoneReceiver
        IntentFilter phoneFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Priorities affect only ordered broadcasts; they rank these receivers against others
        // listening for the same actions.
        phoneFilter.setPriority(9000);
        // 关闭电源事件注册
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenOffFilter.setPriority(9002);
        // 开启电源事件注册
        IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenOnFilter.setPriority(9003);
        // 注册电话和电源广播
        registerReceiver(receiverPhone, phoneFilter);
        registerReceiver(receiverPowerBtn, screenOffFilter);
        // The same power receiver is registered for both screen actions; the single
        // unregisterReceiver call in onDestroy removes both registrations.
        registerReceiver(receiverPowerBtn, screenOnFilter);
        BBADSystem.getInstance().registerVideoAdActivity(this);
	}
    

    @Override
    public View getContentView(LinearLayout.LayoutParams params) {
        // Missing extras come back as null and are passed to the ad view unchanged.
        adId = getIntent().getStringExtra("adid");
        detailurl = getIntent().getStringExtra("detailurl");
        
        mRootLayout = new RelativeLayout(this);
        
        // 半透明黑色背景
        RelativeLayout backgroundLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        backgroundLayout.setBackgroundColor(0xFF000000);
        // Opaque black drawn at alpha 0.6 gives the dimmed backdrop behind the centred ad.
        backgroundLayout.setAlpha(0.6f);
        mRootLayout.addView(backgroundLayout, backgroundLayoutParams);
        
        mBBAdView = new BBAdView(this);
        mBBAdView.setAdID(adId);
        mBBAdView.setUrl(detailurl);
        // Sized from the plugin's frame values, which stay 0 unless PluginJalnorenAd.load() ran
        // first.
        RelativeLayout.LayoutParams mBBAdViewParams = new RelativeLayout.LayoutParams(PluginJalnorenAd.AD_FRAME_WIDTH, PluginJalnorenAd.AD_FRAME_HEIGHT);
        mBBAdViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootLayout.addView(mBBAdView, mBBAdViewParams);
        mRootLayout.setLayoutParams(params);
        return mRootLayout;
    }
    
    public BBAdView getBBAdView(){
        return mBBAdView;
    }
    
    @Override
    public void handlerBefore() {
       
    }

    @Override
    public void handlerAfter() {

    }
    
    @Override
    public void handlerExit() {

    }


    @Override
    protected void onResume() {
        Log.e("com.ralbetec.jalnoren", "--bb--VideoAdActivity onResume");
        // Example: the screen turns off and the receiver calls onPause; on screen-on, the receiver
        // stores ACTION_SCREEN_ON, so a later onResume passes this check. If onResume arrives
        // while the last action is still screen-off, neither the ad view nor the game is resumed.
        if(!Intent.ACTION_SCREEN_OFF.equals(receiveAction)){
            if(isFromOnPause && gameActivity != null){
                isFromOnPause = false;
                try {
                    ReflectUtil.invokeMethod(gameActivity, "onResumeByOtherActivity");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mBBAdView.onResume();
        }
        super.onResume();
    }


    
    @Override
    protected void onPause() {
        Log.e("com.ralbetec.jalnoren", "--bb--VideoAdActivity onPause");
        // Also reached directly from receiverPowerBtn on screen-off, so the ad view can be paused
        // twice before the next resume.
        mBBAdView.onPause();
        isFromOnPause = true;
        super.onPause();
    }
    
    
    @Override
    protected void onDestroy() {
        if(receiverPhone != null){
            unregisterReceiver(receiverPhone);
        }
        if(receiverPowerBtn != null){
            unregisterReceiver(receiverPowerBtn);
        }
        mBBAdView.onDestory();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        mBBAdView.onBackPressed();
        // The fade animations are looked up by resource name at run time.
        this.finish();
        this.overridePendingTransition(BBResources.getIdentifier(this, "fade_in", "anim"), BBResources.getIdentifier(this, "fade_out", "anim"));
    }
    
    private final BroadcastReceiver receiverPhone = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doReceivePhone(context, intent);
        }

        public void doReceivePhone(Context context, Intent intent) {
            // Only the action is recorded, because the call-state switch has nothing beyond
            // default; any phone-state broadcast therefore replaces a stored screen-off action and
            // re-enables the resume path.
            receiveAction = intent.getAction();
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(receiveAction)) {

                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getCallState()) {
                    default:
                        break;
                }
            }
        }
    };

    /** 电源按键处理广播 */
    private final BroadcastReceiver receiverPowerBtn = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doReceivePowerBtn(context, intent);
        }

        public void doReceivePowerBtn(Context context, Intent intent) {
            receiveAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(receiveAction)) {
                // 亮屏时不做处理
            } else if (Intent.ACTION_SCREEN_OFF.equals(receiveAction)) {
                // Calls the activity's own onPause, which pauses the ad view and sets
                // isFromOnPause.
                VideoAdActivity.this.onPause();
            }

        }
    };
}
