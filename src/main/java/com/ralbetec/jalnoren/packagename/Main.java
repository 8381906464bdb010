/*
 * Runs a landscape Cocos2d-x game activity and the plugins listed in Const.PLUGIN_NAMES. Before
 * the framework's onCreate it sets up border frames, an orientation sensor and broadcast
 * receivers; after it, it wires the activity into the native and Lua bridges, then creates and
 * loads the plugins. Lifecycle callbacks, permission and activity results, and screen on, off and
 * unlock broadcasts are passed to every plugin in map order, each inside its own try so one
 * failing plugin does not stop the rest. Phone-state broadcasts drive pauseLogic and resumeLogic,
 * whose shared static locks make pause and resume alternate. Key presses go to a Lua global
 * handler on the GL thread.
 */
package com.ralbetec.jalnoren.packagename;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.system.jni.CallNative;
import com.jalnoren.bbmodule.system.jni.LuaCaller;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.utils.BBLog;
import com.jalnoren.bbmodule.utils.ReflectUtil;
import com.jalnoren.bbmodule.utils.SharedPreUtil;
import com.jalnoren.bbmodule.utils.common.BBApplication;
import com.jalnoren.bbmodule.utils.constant.BBUtilsConst;
import com.ralbetec.framework.activity.FrameworkActivity;
import com.ralbetec.framework.activity.PluginFrameworkActivity;
import com.ralbetec.framework.constant.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Main extends PluginFrameworkActivity {

    @SuppressWarnings("unused")
    private final static String TAG = Main.class.getSimpleName();
    /**
     * Request code for the storage-permission request; onRequestPermissionsResult matches it
     * before passing every result on to the plugins.
     */
    private static final int PERMISSIONS_REQUEST_SDCARD = 10;
    /**
     * Set by pauseLogic and cleared by resumeLogic; resumeLogic only restarts the engine and
     * plugins when it is true or when not returning from the exit dialog.
     */
    private static boolean isInPauseState = false;
    /**
     * Together with pauseLock this makes pause and resume alternate: each method runs only while
     * its own lock is false, sets that lock, and clears the other. Both start false, so whichever
     * runs first is allowed. Because the fields are static, every Main instance shares them.
     */
    private static boolean resumeLock = false;
    private static boolean pauseLock = false;
    static {/** 加载so库 */
        // Runs once when the class is loaded, before onCreate, so the native library named "game"
        // (libgame.so on Android) is available to the bridges used later.
        System.loadLibrary("game");
    }
    /**
     * Last key code seen by onKeyUp or onKeyDown, after the Enter-to-center mapping.
     */
    private static int mKeyCode = 0;
    /**
     * Action of the most recent screen broadcast, kept in a static field so it outlives the
     * receiver call.
     */
    private static String receiveAction = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("com.ralbetec.jalnoren","Main onCreate");

        // Runs first so that Const fields read later, such as LUNCHGLAG, PLUGIN_NAMES and the
        // resolution values, come from this activity.
        Const.init(this);

        BBUtilsConst.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // The orientation is requested before super.onCreate and before the sensor listener
        // starts; the listener may later switch between landscape and reverse landscape.
        setRequestedOrientation(BBUtilsConst.screenOrientation);

        startOrientationChangeListener();
        // The order matters: frames, the launch flag and the receivers are set up before the
        // framework's onCreate, and injection and plugins come after it.
        handleCreateBefore();
        super.onCreate(savedInstanceState);
        handleCreateAfter();

        // After a 2 second delay, the handler asks for storage permission on every release with
        // runtime permissions (6.0 and later).
        mHandler.sendMessageDelayed(new Message(), 2000);
    }

    /**
     * Created in a field initializer, so the no-argument Handler binds to the thread that
     * constructs the activity, which is the main thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // checkSelfPermission and requestPermissions exist only from API 23. The version check
            // keeps older releases away from these calls.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE )!= PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSIONS_REQUEST_SDCARD);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_SDCARD:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                break;
        }
        // Every result is passed to every plugin, whatever the request code, so plugins can also
        // see results for requests they made themselves.
        for (Plugin plugin : getPlugins().values()) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        // Coming back to the foreground ends any off-hook state set by the phone receiver.
        BBUtilsConst.isBackFromPhoneDialog = false;
        BBApplication.hideNavigation(this);
        // The framework's onResume runs last, after navigation is hidden and the native pressure
        // query has been made.
        PlatformSystem.getPointPressure();
        super.onResume();
    }

    /**
     * Resumes the game when another activity hands control back. A reflection failure on
     * gameResume is printed but does not stop the GL view, Cocos2dxHelper and resumeLogic from
     * resuming.
     */
    public void onResumeByOtherActivity(){
        try {
            // CallNative is created and called through reflection, so any lookup or invocation
            // failure lands in the catch below instead of aborting.
            Object instance = ReflectUtil.newInstance("com.jalnoren.bbmodule.system.jni.CallNative");
            ReflectUtil.invokeMethod(instance, "gameResume");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGLSurfaceView.onResumeP();
        Cocos2dxHelper.onResume();
        // resumeLogic is still guarded by resumeLock, so it does nothing if a resume already ran
        // without a pause in between.
        resumeLogic();
    }

    @Override
    protected void onPause() {
        // Plugins are not paused here; pausing goes through pauseLogic.
        super.onPause();
    }

    public void onBtnClick(View v) {
    }

    private void handleCreateBefore() {
        loadGameFrames();
        handleLunchFlag();

        BBApplication.getInstance().addActivity(this);

        // The app list is collected on a background thread so onCreate is not blocked while it
        // runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BBApplication.getInstance().collectInstalledApps(Main.this);
            }
        }).start();

        IntentFilter intentFilterAction_on = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilterAction_on.setPriority(65520);
        IntentFilter intentFilterAction_off = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        intentFilterAction_off.setPriority(65521);
        IntentFilter intentFilterAction_present = new IntentFilter(Intent.ACTION_USER_PRESENT);
        intentFilterAction_present.setPriority(65522);

        // One receiver is registered three times, once per filter, so a single unregisterReceiver
        // call in onDestroy removes all three.
        registerReceiver(receiverPowerBtn, intentFilterAction_on);
        registerReceiver(receiverPowerBtn, intentFilterAction_off);
        registerReceiver(receiverPowerBtn, intentFilterAction_present);

        // 监听打电话的服务 挂断时 恢复后台
        IntentFilter callDetailIntentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Ringing pauses the game and going idle resumes it; see receiverPhone.
        registerReceiver(receiverPhone, callDetailIntentFilter);
    }

    private final BroadcastReceiver receiverPowerBtn = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            receiveAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(receiveAction)) {
                Log.e("com.ralbetec.jalnoren.xxx","--bb-- action screen on");
                // On screen on, only the plugins are told; the focus state is left unchanged.
                pluginsDoActionScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(receiveAction)) {
                Log.e("com.ralbetec.jalnoren.xxx","--bb-- action screen off");
                pluginsDoActionScreenOff();
                // Screen off is treated as a loss of window focus, after the plugins have been
                // told. Unlocking, shown by USER_PRESENT, restores focus.
                onWindowFocusChanged(false);//点屏幕变化的时候
            } else if (Intent.ACTION_USER_PRESENT.equals(receiveAction)) {
                Log.e("com.ralbetec.jalnoren.xxx","--bb-- action user present");
                pluginsDoActionUserPresent();
                onWindowFocusChanged(true);//点屏幕变化的时候
            }
        }
    };

    private void handleLunchFlag() {
        // A missing "launchFlag" extra gives false. When it is true, resumeLogic calls
        // CallNative.setGlobalFromOtherApp instead of resuming the engine and plugins.
        Const.LUNCHGLAG = this.getIntent().getBooleanExtra("launchFlag", false);
    }

    private void handleCreateAfter() {
        // Injection comes before plugin loading so the native bridge already holds this activity
        // when plugins load.
        loadInjection();
        loadPlugins();
        configActivityFlags();
        // Calls load() on every plugin a second time, after the window flags are set. Plugins that
        // failed to be created are not in the map, so they are skipped.
        configPlugins();
        regestManagerStreamVolum();
    }

    /**
     * 音量键控制媒体音量
     */
    private void regestManagerStreamVolum() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the stored pause flag so the next launch does not start out marked as paused.
        SharedPreUtil.setValue(Main.this, Const.GAME_IS_ON_PAUSE, false);
        unloadPlugins();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlugins();
    }

    @Override
    protected void onDestroy() {
        Log.e("com.ralbetec.jalnoren.packagename","Main onDestroy 1111");
        if(receiverPhone != null){
            // receiverPowerBtn and receiverPhone are final fields set when the object is built, so
            // they are already set here and both are unregistered.
            unregisterReceiver(receiverPhone);
        }
        if(receiverPowerBtn != null){
            unregisterReceiver(receiverPowerBtn);
        }
        destoryPlugins();
        // Stops sensor callbacks; otherwise the listener would keep calling
        // setRequestedOrientation on a destroyed activity.
        mOrientationEventListener.disable();
        SharedPreUtil.setValue(Main.this, Const.GAME_IS_ON_PAUSE, false);
        super.onDestroy();
    }

    /**
     * 挂起后台逻辑
     */
    @Override
    protected void pauseLogic() {
        if (!pauseLock) {
            BBLog.print("Main pauseLogic");
            pauseLock = true;
            // The pause flag is saved to shared preferences so other code can read it; finish,
            // onDestroy and resumeLogic set it back to false.
            SharedPreUtil.setValue(Main.this, Const.GAME_IS_ON_PAUSE, true);
            // The engine and GL view are only paused while a call is ringing. The phone receiver
            // sets isReceivePhone before it calls this method.
            if (BBUtilsConst.isReceivePhone) {
                Cocos2dxHelper.onPause();
                mGLSurfaceView.onPause();
            }
            pausePlugins();
            isInPauseState = true;
            resumeLock = false; // 暂停了 可以恢复了
        }
    }

    /**
     * 恢复前台逻辑
     */
    @Override
    protected void resumeLogic() {
        if (!resumeLock) {
            resumeLock = true;
            // Example: with no earlier pause and isBackFromExitDialog true, the condition is false
            // and only the flags below are reset. After a pause, the body always runs.
            if (isInPauseState || !BBUtilsConst.isBackFromExitDialog) {
                SharedPreUtil.setValue(Main.this, Const.GAME_IS_ON_PAUSE, false);
                if (Const.LUNCHGLAG) {
                    CallNative.setGlobalFromOtherApp();
                } else {
                    // For a phone call, the receiver calls resumeLogic before it clears
                    // isReceivePhone, so this branch resumes the engine that pauseLogic stopped
                    // during ringing.
                    if (BBUtilsConst.isReceivePhone) {
                        Cocos2dxHelper.onResume();
                        mGLSurfaceView.onResume();
                    }
                    resumePlugins();
                }

            }
            isInPauseState = false;
            // These flags are reset even when the body above is skipped, so one exit-dialog return
            // is absorbed only once.
            BBUtilsConst.isBackFromExitDialog = false;
            BBUtilsConst.isFirstRun = false;
            pauseLock = false; // 恢复了 可以暂停了

        }
    }


    /**
     * 监听电话事件
     */
    private final BroadcastReceiver receiverPhone = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            doReceivePhone(context, intent);
        }

        public void doReceivePhone(Context context, Intent intent) {
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                // 呼叫状态发生改变
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Example: a call goes RINGING, then OFFHOOK, then IDLE. RINGING pauses, OFFHOOK
                // only marks the phone dialog, IDLE resumes the GL view because isReceivePhone is
                // still true, and then clears that flag.
                switch (telephony.getCallState()) {
                    case TelephonyManager.CALL_STATE_IDLE:  // 空闲，电话挂断事件
                        BBLog.print("telephone state idle 电话挂断");
                        resumeLogic();
                        // Cleared only after resumeLogic so the GL resume branch still sees the
                        // call.
                        BBUtilsConst.isReceivePhone = false;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        BBLog.print("telephone off hook 通话中");
                        BBUtilsConst.isBackFromPhoneDialog = true;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:   // 等待接电话
                        // Set before pauseLogic so the engine and GL view are paused as well.
                        BBUtilsConst.isReceivePhone = true;
                        BBLog.print("telephone state ringing 等待接电话");
                        pauseLogic();
                        break;
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LinkedHashMap<String, Plugin> map = getPlugins();
        if (!map.isEmpty()) {
            for (String pluginName : map.keySet()) {
                try {
                    // Each plugin gets its own try, so an exception in one is logged and the rest
                    // still receive the result.
                    getPlugin(pluginName).onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[Static]Plugin resume fail! Plugin Name is ["
                                       + pluginName + "]!");
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // mKeyCode is a static field; each runnable takes its own copy, so a key event arriving
        // before the GL thread runs it cannot change the code that Lua receives.
        mKeyCode = keyCode;

        // KEYCODE_ENTER is reported to Lua as DPAD_CENTER, so both keys trigger one handler.
        if(mKeyCode == KeyEvent.KEYCODE_ENTER){
            mKeyCode = KeyEvent.KEYCODE_DPAD_CENTER;
        }
        final int luaKeyCode = mKeyCode;
        // Lua calls are queued onto the GL thread with runOnGLThread instead of running on the UI
        // thread.
        Main.this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("game_global_event_handler",
                        "GLOBAL_EVENT_KEY_UP_" + luaKeyCode);
            }
        });

        // The key event still goes to the framework after the Lua call is queued.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: Enter (key code 66) is turned into DPAD_CENTER (23), so Lua receives
        // "GLOBAL_EVENT_KEY_DOWN_23"; other keys pass their own code.
        mKeyCode = keyCode;

        if(mKeyCode == KeyEvent.KEYCODE_ENTER){
            mKeyCode = KeyEvent.KEYCODE_DPAD_CENTER;
        }
        final int luaKeyCode = mKeyCode;
        Main.this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("game_global_event_handler",
                        "GLOBAL_EVENT_KEY_DOWN_" + luaKeyCode);
            }
        });
        // Returning the framework's result keeps default key handling, such as the back key.
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 插件管理列表
     *
     * 1. loadPlugins 创建并load各插件，加入插件map;
     * 2. configPlugins 再次load各插件;
     * 3. pausePlugins 暂停各插件;
     * 4. resumePlugins 恢复各插件;
     * 5. stopPlugins 停止各插件;
     * 6. unloadPlugins 卸载各插件
     */
    private void loadPlugins() {
        // Entries are fully qualified class names that are created by reflection.
        String[] pluginNames = Const.PLUGIN_NAMES;
        if (ArrayUtils.isNotEmpty(pluginNames)) {
            for (String pluginName : pluginNames) {
                try {
                    Object instance = ReflectUtil.newInstance(pluginName);
                    // A null instance is skipped. A class that is not a Plugin throws
                    // ClassCastException at the cast, which the catch logs, and that name never
                    // enters the map.
                    if (null != instance) {
                        Plugin plugin = (Plugin) instance;
                        plugin.setActivity(this);
                        plugin.setBaseResolution(Const.BASE_WIDTH, Const.BASE_HEIGHT);
                        plugin.setScreenResolution(Const.SCREEN_WIDTH, Const.SCREEN_HEIGHT);
                        // Each plugin receives the activity and all three resolution sets before
                        // load(), so load can use them.
                        plugin.setGameResolution(Const.GAMEVIEW_TOP_MARGIN, Const.GAMEVIEW_LEFT_MARGIN, Const.GAMEVIEW_WIDTH, Const.GAMEVIEW_HEIGHT);
                        plugin.load();
                        // getPlugins returns a LinkedHashMap, so later fan-out loops visit plugins
                        // in PLUGIN_NAMES order.
                        getPlugins().put(pluginName, plugin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[Static]Plugin add fail! Plugin Name is [" + pluginName + "]!");
                }
            }
        }
    }

    private void unloadPlugins() {
        Map<String, Plugin> map = getPlugins();
        if (!map.isEmpty()) {
            for (String pluginName : map.keySet()) {
                try {
                    Plugin plugin = getPlugin(pluginName);
                    plugin.unload();
                    getPlugins().remove(plugin);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[Static]Plugin unload fail! Plugin Name is [" + pluginName + "]!");
                }
            }
        }
    }

    private void configPlugins() {
        Map<String, Plugin> map = getPlugins();
        if (!map.isEmpty()) {
            for (String pluginName : map.keySet()) {
                try {
                    getPlugin(pluginName).load();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[Static]Plugin unload fail! Plugin Name is [" + pluginName + "]!");
                }
            }
        }
    }

    private void pausePlugins() {

        BBLog.print("Main pausePlugins");
        Map<String, Plugin> map = getPlugins();
        if (!map.isEmpty()) {
            for (String pluginName : map.keySet()) {
                try {
                    Plugin plugin = getPlugin(pluginName);
                    // Null plugins are skipped here and in resumePlugins. The stop, destroy and
                    // screen loops instead get a NullPointerException, which their catch logs.
                    if (null != plugin)
                        plugin.pauseLogic();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[Static]Plugin pause fail! Plugin Name is [" + pluginName + "]!");
                }
            }
        }
    }

    private void resumePlugins() {
        BBLog.print("Main resumePlugins");
        Map<String, Plugin> map = getPlugins();
        if (!map.isEmpty()) {
            Set<String> keySet = map.keySet();
            // The names are copied into an array and visited by index. Each lookup goes through
            // getPlugin, and each plugin has its own try.
            Object[] names = keySet.toArray();
            String pluginName = "";
            for (int i = 0; i < keySet.size(); i++) {
                try {
                    pluginName = (String) names[i];
                    Plugin plugin = getPlugin(pluginName);
                    if (null != plugin)
                        plugin.resumeLogic();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[Static]Plugin resume fail! Plugin Name is [" + pluginName + "]!");
                }
            }
        }
    }

    private void stopPlugins() {
        Map<String, Plugin> map = getPlugins();
        if (!map.isEmpty()) {
            Set<String> keySet = map.keySet();
            Object[] names = keySet.toArray();
            String pluginName = "";
            for (int i = 0; i < keySet.size(); i++) {
                try {
                    pluginName = (String) names[i];
                    Plugin plugin = getPlugin(pluginName);
                    plugin.stopLogic();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[Static]Plugin resume fail! Plugin Name is [" + pluginName + "]!");
                }
            }
        }
    }

    private void destoryPlugins() {
        Map<String, Plugin> map = getPlugins();
        if (!map.isEmpty()) {
            Set<String> keySet = map.keySet();
            Object[] names = keySet.toArray();
            String pluginName = "";
            for (int i = 0; i < keySet.size(); i++) {
                try {
                    pluginName = (String) names[i];
                    Plugin plugin = getPlugin(pluginName);
                    plugin.destoryLogic();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[Static]Plugin resume fail! Plugin Name is [" + pluginName + "]!");
                }
            }
        }
        // Marked only after every plugin has been destroyed; resumeLogic clears it again.
        BBUtilsConst.isFirstRun = true;
    }

    private void pluginsDoActionScreenOn() {
        Map<String, Plugin> map = getPlugins();
        if (!map.isEmpty()) {
            Set<String> keySet = map.keySet();
            Object[] names = keySet.toArray();
            String pluginName = "";
            for (int i = 0; i < keySet.size(); i++) {
                try {
                    pluginName = (String) names[i];
                    Plugin plugin = getPlugin(pluginName);
                    plugin.doActionScreenOn();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[Static]Plugin resume fail! Plugin Name is [" + pluginName + "]!");
                }
            }
        }
    }

    private void pluginsDoActionScreenOff() {
        Map<String, Plugin> map = getPlugins();
        if (!map.isEmpty()) {
            Set<String> keySet = map.keySet();
            Object[] names = keySet.toArray();
            String pluginName = "";
            for (int i = 0; i < keySet.size(); i++) {
                try {
                    pluginName = (String) names[i];
                    Plugin plugin = getPlugin(pluginName);
                    plugin.doActionScreenOff();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[Static]Plugin resume fail! Plugin Name is [" + pluginName + "]!");
                }
            }
        }
    }

    private void pluginsDoActionUserPresent() {
        Map<String, Plugin> map = getPlugins();
        if (!map.isEmpty()) {
            Set<String> keySet = map.keySet();
            Object[] names = keySet.toArray();
            String pluginName = "";
            for (int i = 0; i < keySet.size(); i++) {
                try {
                    pluginName = (String) names[i];
                    Plugin plugin = getPlugin(pluginName);
                    plugin.doActionUserPresent();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[Static]Plugin resume fail! Plugin Name is [" + pluginName + "]!");
                }
            }
        }
    }
    /***** 插件管理列表 ******/

    /** 初始化注入 */
    private void loadInjection() {
        PlatformSystem.init(this);
        // Gives the Lua bridge a static reference to this activity; it is replaced each time a
        // Main is created.
        LuaCaller.activity = this;
        // Stores the channel constant under the user-default key "BB_CHANNEL_ID" for the native
        // side to read.
        CallNative.setUserDefault("BB_CHANNEL_ID", Const.UMENG_CHANNEL);
    }

    /** 改变传感器监听 */
    public void startOrientationChangeListener() {
        mOrientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Rotation is in degrees from 0 to 359, or -1 when the device is flat. Only 71 to
                // 134 selects reverse landscape; 136 to 224, 226 to 289, 316 to 359 and 1 to 44
                // select landscape. Values in the gaps (45 to 70, 290 to 315, exactly 0, 135 or
                // 225, and -1) leave the orientation unchanged. Example: 100 gives reverse
                // landscape, 30 gives landscape, 60 changes nothing.
                if (((rotation > 70) && (rotation < 135))) {
                    // The chosen orientation is also stored in BBUtilsConst, so other code reads
                    // the same value.
                    BBUtilsConst.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else if (((rotation > 135) && (rotation < 225))) {
                    BBUtilsConst.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (((rotation > 225) && (rotation < 290))) {
                    BBUtilsConst.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                } else if (((rotation > 315) && (rotation < 360)) || ((rotation > 0) && (rotation < 45))) {
                    BBUtilsConst.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

            }
        };
        mOrientationEventListener.enable();//开始监听
    }

    /** 加载游戏边框 */
    private void loadGameFrames() {
        // Each edge of the game view gets an image from the assets frame folder.
        setTopFrame("frame/frame_top.png", FrameworkActivity.FrameType.ASSERT);
        setLeftFrame("frame/frame_left.png", FrameworkActivity.FrameType.ASSERT);
        setRightFrame("frame/frame_right.png", FrameworkActivity.FrameType.ASSERT);
        setBottomFrame("frame/frame_bottom.png", FrameworkActivity.FrameType.ASSERT);
    }

    /** 设置activity标签 */
    private void configActivityFlags() {
        // Keeps the display on while this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** 拷贝assets文件 */
    public static void copyAssets(String assetspaths, String shichuangfangyuanPath, String fileName) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // A directory that is missing is created. If that fails, only a log line is written,
            // and opening the output file then throws an IOException that the catch prints.
            File shichuangfangyuanFile = new File(shichuangfangyuanPath);
            if (!shichuangfangyuanFile.exists()) {
                if (!shichuangfangyuanFile.mkdirs()) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }

            is = getContext().getResources().getAssets().open(assetspaths);
            // An existing file with the same name is overwritten, because FileOutputStream
            // truncates it.
            fos = new FileOutputStream(new File(shichuangfangyuanFile, fileName));

            byte[] buffer = new byte[1024];
            int count = 0;
            // Copies in 1024-byte chunks until read returns -1 at end of stream; only count bytes
            // of each chunk are written.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The two streams are closed separately so that a failure closing the input still lets
            // the output be closed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created in startOrientationChangeListener during onCreate and disabled in onDestroy.
     */
    private OrientationEventListener mOrientationEventListener;
    private AudioManager audioManager;

}
