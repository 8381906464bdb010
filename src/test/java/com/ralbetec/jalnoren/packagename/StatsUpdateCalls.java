/*
 * Static entry points that a command line calls by name with string arguments, each acting on the
 * activity held in BaseBo.activity at call time. The plugin and umeng overloads pack their strings
 * into an array and go through call, which finds a public method by name and argument count and
 * converts each string to the parameter type. The update, download and banner methods drive the
 * library classes directly and report through printing listeners. downloads and banners read state
 * back as one-line strings. bannerInit has to run before bannerAdd, bannerRemove or banners show
 * anything of its own.
 */
package com.ralbetec.jalnoren.packagename;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.plugin.base.umeng.BaseUmengPo;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.system.jni.plugin.manager.BaseBo;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.jalnoren.bbmodule.utils.common.BBApplication;
import com.jalnoren.bbmodule.utils.common.BBUmeng;
import com.jalnoren.bbmodule.utils.common.IBBUmengDownloadListener;
import com.jalnoren.bbmodule.utils.download.BBDownloadManagerPro;
import com.jalnoren.bbmodule.utils.download.BBDownloadService;
import com.jalnoren.bbmodule.utils.download.BBSuperDownloadUtil;
import com.jalnoren.common.manager.BBAdManager;
import com.ralbetec.jalnoren.plugins.DownloadListener;
import com.ralbetec.jalnoren.plugins.PluginUmengUpdate;

import java.lang.reflect.Method;

/**
 * The host's part for the calls that no Lua entry reaches yet (not a test): start-command lines
 * such as {@code com.ralbetec.jalnoren.packagename.StatsUpdateCalls plugin <class> <method> args}
 * run the TalkingData and Umeng calls, the update check and downloads, and the banner manager on
 * Main, and print what comes back.
 */
public class StatsUpdateCalls {

    /**
     * Made on the first umeng call and kept for all later ones, so state one call leaves in it is
     * seen by the next; it stays bound to the activity Main was at that first call.
     */
    private static BaseUmengPo umengPo;

    /**
     * Read fresh on every call; methods that dereference it, such as startService,
     * getSystemService or findViewById, fail with NullPointerException while it is null.
     */
    private static Activity main() {
        return BaseBo.activity;
    }

    /** A method of a loaded plugin (PlatformSystem.plugins), arguments converted by its parameter types. */
    private static Object pluginCall(String cls, String method, String[] args) throws Exception {
        // If the lookup gives null, call fails with NullPointerException at owner.getClass()
        // rather than NoSuchMethodException.
        return call(PlatformSystem.plugins.get(cls), method, args);
    }

    /**
     * The fixed overloads let a command line pass zero to three strings; the array length is what
     * picks the method's arity in call.
     */
    public static Object plugin(String cls, String method) throws Exception {
        return pluginCall(cls, method, new String[0]);
    }

    public static Object plugin(String cls, String method, String a) throws Exception {
        return pluginCall(cls, method, new String[] {a});
    }

    public static Object plugin(String cls, String method, String a, String b) throws Exception {
        return pluginCall(cls, method, new String[] {a, b});
    }

    public static Object plugin(String cls, String method, String a, String b, String c) throws Exception {
        return pluginCall(cls, method, new String[] {a, b, c});
    }

    /** A method of BaseUmengPo on Main (one instance, made and bound to Main on first use). */
    private static Object umengCall(String method, String[] args) throws Exception {
        // Lazy creation: setActivity runs only here, so a later change of Main is not seen by the
        // kept instance.
        if (umengPo == null) {
            umengPo = new BaseUmengPo();
            umengPo.setActivity(main());
        }
        return call(umengPo, method, args);
    }

    public static Object umeng(String method) throws Exception {
        return umengCall(method, new String[0]);
    }

    public static Object umeng(String method, String a) throws Exception {
        return umengCall(method, new String[] {a});
    }

    public static Object umeng(String method, String a, String b) throws Exception {
        return umengCall(method, new String[] {a, b});
    }

    public static Object umeng(String method, String a, String b, String c) throws Exception {
        return umengCall(method, new String[] {a, b, c});
    }

    /** BBApplication's Umeng update request; the answered URL is printed. */
    public static void requestUpdate(String umKey, String channel) throws Exception {
        // A new BBUmeng on each request; nothing is returned, and the URL only shows if
        // BBApplication's code invokes this listener.
        BBUmeng bbUmeng = new BBUmeng();
        bbUmeng.setActivity(main());
        bbUmeng.setBBUmengDownloadListener(new IBBUmengDownloadListener() {
            @Override
            public void download(String url) {
                System.out.println("BBUmeng download url: " + url);
            }
        });
        BBApplication.getInstance().bbref_UmengUpdate_requestUrl(umKey, channel, bbUmeng);
    }

    /** The static PluginUmengUpdate.startDownload; what its DownloadListener gets is printed. */
    public static void startDownload(String path) {
        // Each callback prints one line, so start, progress, success or failure of the download
        // can be followed in the output.
        PluginUmengUpdate.startDownload(path, new DownloadListener() {
            @Override
            public void onDownloadTaskStart() {
                System.out.println("DownloadListener start");
            }

            @Override
            public void onDownloadTaskSuccess(String filePath) {
                System.out.println("DownloadListener success " + filePath);
            }

            @Override
            public void onDownloadTaskFailure(String error) {
                System.out.println("DownloadListener failure " + error);
            }

            @Override
            public void onDownloadTaskProgress(float percent) {
                System.out.println("DownloadListener progress " + percent);
            }
        });
    }

    /** Starts BBDownloadService for the APK at url, saved as key in the apks folder. */
    public static void downloadService(String url, String key) {
        // The directory extra joins the SD path and the folder name directly, with no separator
        // added here.
        Intent intent = new Intent(main(), BBDownloadService.class);
        intent.putExtra("babybusdir", SDCardUtil.getSDPATH() + BBSuperDownloadUtil.DOWNLOAD_FOLDER_NAME);
        intent.putExtra("key", key);
        intent.putExtra("url", url);
        main().startService(intent);
    }

    /** BBSuperDownloadUtil.download on Main (init and onResume first). */
    public static void superDownload(String url, String key, String name, String umKey) {
        // Each call binds the util to Main again and repeats init and onResume before the
        // download.
        BBSuperDownloadUtil util = BBSuperDownloadUtil.getInstance();
        util.setActivity(main());
        util.init();
        util.onResume();
        util.download(url, key, name, umKey);
    }

    /** What the system download manager holds: id, URI, title, {bytes, total, status}. */
    public static String downloads() {
        DownloadManager dm = (DownloadManager) main().getSystemService(Context.DOWNLOAD_SERVICE);
        StringBuilder sb = new StringBuilder();
        // A Query with no filter matches every download. The cursor is closed by
        // try-with-resources, and an empty result gives "".
        try (Cursor c = dm.query(new DownloadManager.Query())) {
            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                // A new BBDownloadManagerPro is made for each row. Per the doc above, the three
                // ints are bytes so far, total and status. An unset string column appends as the
                // text null, giving for example [7 <uri> -> null "<title>" 512/2048 status <n>].
                int[] state = new BBDownloadManagerPro(dm).getBytesAndStatus(id);
                sb.append('[').append(id).append(' ').append(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)))
                        .append(" -> ").append(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)))
                        .append(" \"").append(c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE))).append("\" ")
                        .append(state[0]).append('/').append(state[1]).append(" status ").append(state[2]).append(']');
            }
        }
        return sb.toString();
    }

    /** The banner manager on Main, with network 1 in slot 01 and network 4 in slot 02. */
    public static void bannerInit(String channel, int delayTime) {
        // Slot 01 answers BBADType.BAIDUAPPX and slot 02 BBADType.GDT. The "type 1" and "type 4"
        // in the banner texts are fixed strings and do not follow these constants if they change.
        BBAdManager.getInstance().init(main(), new BBAdManager.BBAdCallback() {
            @Override
            public int getAdView01Type() {
                return BBAdManager.BBADType.BAIDUAPPX;
            }

            @Override
            public int getAdView02Type() {
                return BBAdManager.BBADType.GDT;
            }

            @Override
            public View buildAdView01() {
                // Plain coloured TextViews, so banners can find them again by their text.
                return banner("banner 01 (type 1)", Color.rgb(40, 90, 200));
            }

            @Override
            public View buildAdView02() {
                return banner("banner 02 (type 4)", Color.rgb(200, 90, 40));
            }
        }, channel, delayTime);
    }

    /**
     * No layout params are set here, so size and placement come from whoever adds the view.
     */
    private static View banner(String text, int color) {
        TextView view = new TextView(main());
        view.setText(text);
        view.setBackgroundColor(color);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * The layout value is passed to addAd unchanged; what it means is up to BBAdManager.
     */
    public static void bannerAdd(int layout) {
        BBAdManager.getInstance().addAd(layout);
    }

    public static void bannerRemove() {
        BBAdManager.getInstance().removeAd();
    }

    /** The banners on Main's content: text and gravity of each. */
    public static String banners() {
        StringBuilder sb = new StringBuilder();
        // Only direct children of the content view count, and only a FrameLayout holding exactly
        // one TextView. Its gravity is read from its own params, cast to FrameLayout.LayoutParams.
        // A bottom, horizontally centred banner gives [banner 01 (type 1) gravity 0x51], from 0x50
        // | 0x01.
        ViewGroup content = main().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof FrameLayout && ((FrameLayout) child).getChildCount() == 1
                    && ((FrameLayout) child).getChildAt(0) instanceof TextView) {
                sb.append('[').append(((TextView) ((FrameLayout) child).getChildAt(0)).getText())
                        .append(" gravity 0x").append(Integer.toHexString(((FrameLayout.LayoutParams) child.getLayoutParams()).gravity))
                        .append(']');
            }
        }
        return sb.toString();
    }

    /**
     * getMethods includes inherited public methods and has no set order, so when two overloads
     * share a name and arity, either may be taken. Parameters of type int or Integer are parsed
     * with Integer.valueOf, which throws NumberFormatException on text such as "x". Every other
     * parameter gets the raw String, so a boolean or long parameter makes invoke throw
     * IllegalArgumentException. For example, "ev", "3" against onEvent(String, int) becomes {"ev",
     * 3}. Exceptions thrown by the target come back wrapped in InvocationTargetException.
     */
    private static Object call(Object owner, String name, String[] args) throws Exception {
        for (Method m : owner.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                Class<?>[] types = m.getParameterTypes();
                for (int i = 0; i < values.length; i++) {
                    values[i] = types[i] == int.class || types[i] == Integer.class ? Integer.valueOf(args[i]) : args[i];
                }
                return m.invoke(owner, values);
            }
        }
        // For example, a method named foo with two strings and no match ends as
        // NoSuchMethodException "….BaseUmengPo.foo with 2 arguments".
        throw new NoSuchMethodException(owner.getClass().getName() + "." + name + " with " + args.length + " arguments");
    }
}
