/*
 * Wraps the Aiolos analytics singleton behind a lazily created singleton of its own. Tracking is
 * switched on or off for one fixed tracking id, and every event is recorded under the fixed
 * category "ZMT004" with the caller's key and value. The on/off state is kept inside Aiolos, not
 * in this object, so enabling and reporting can be called in any order.
 */
package com.jalnoren.plugin.webview;

import com.jalnoren.aiolos.Aiolos;

/**
 * 统计相关的接口
 */
public class AiolosBridge {
    private int counter = 0;

    public static final int MODE_NONE = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;

    /**
     * The constructor is private, so the only way to get an instance is getInstance.
     */
    private AiolosBridge() {
    }


    private static AiolosBridge instance;

    /**
     * Creates the single instance on the first call and returns it afterwards. The second null
     * check inside the class lock means a thread that waited on the lock reuses the instance the
     * first thread built instead of creating another one.
     */
    public static AiolosBridge getInstance() {
        if (instance == null) {
            synchronized (AiolosBridge.class) {
                if (instance == null) {
                    instance = new AiolosBridge();
                }
            }
        }
        return instance;
    }


    /**
     * These are fixed identifier and label strings. The PLAN_ labels share the "ZMT004" prefix
     * that reportEvent uses as its category name.
     */
    private static final String ID_082C3A90 = "082C3A90-FFFF-C37C-9023-9029D261D766";
    private static final String ID_380EACD5 = "380EACD5-D0B1-CA2C-0619-01F869EFD9C5";
    private static final String ID_256FC7FD = "256FC7FD-D10C-3A5C-18AB-5775E6ED7AD5";
    private static final String ID_8F537A11 = "8F537A11-4FF1-9A01-7627-0718C768A60B";
    private static final String ID_507885C9 = "507885C9-908A-E02A-6DFB-3B800850B781";
    private static final String ID_E913DE2B = "E913DE2B-7846-CAB7-7701-B8EAD91236DF";
    private static final String ID_EB0DC970 = "EB0DC970-D6BC-2A2C-02C6-17B407F071D1";
    private static final String ID_41800597 = "41800597-020F-633D-7328-93D078619D72";
    private static final String ID_70DC964F = "70DC964F-2FF5-BC39-7CB5-0F0233841086";
    private static final String ID_732850AC = "732850AC-1392-1FC9-0356-00956EA6158E";
    private static final String ID_2E9D58E5 = "2E9D58E5-30B9-2664-19F0-6E8548EF578B";
    private static final String ID_343AFAE6 = "343AFAE6-BA3D-60A7-38BF-F0147D7C173E";
    private static final String ID_EAE3836E = "EAE3836E-5AB8-902A-18AB-91283EBDEDB4";
    private static final String ID_336FBE79 = "336FBE79-E25F-AC3D-D631-93D1C8C1CFD3";
    private static final String ID_4CEB61CF = "4CEB61CF-E62B-5F35-6AAD-9A7F13F3C641";
    private static final String ID_723B5B3F = "723B5B3F-8C08-EFA3-78EB-2C40CF881B3E";
    private static final String ID_AC462332 = "AC462332-EBE2-54E8-A906-4F074A856B01";
    private static final String PLAN_A_BUS_BOX = "ZMT004(180308方案A巴士车盒子)";
    private static final String ID_6DAFC5FF = "6DAFC5FF-CD7E-99E8-EE11-6AB73750CF50";
    private static final String ID_F40D035B = "F40D035B-67A5-197B-08DD-E660A1A95265";
    private static final String ID_2D70905E = "2D70905E-41B6-8359-C09E-3CB4E916C76F";
    private static final String PLAN_B_NEW_BUS_BOX = "ZMT004(180308方案B新巴士车盒子)";
    private static final String ID_A4F19CE5 = "A4F19CE5-C925-759D-CD5D-6D48329BA9B2";
    private static final String ID_2B50A678 = "2B50A678-1CD3-1835-71BB-566467052060";
    private static final String ID_54877B9B = "54877B9B-76F0-B45F-CF55-B49EBAB97117";
    private static final String PLAN_C_NEW_BUS_BOX = "ZMT004(180308方案C新巴士车盒子)";
    private static final String PLAN_B_BUS_BOX = "ZMT004(180308方案B巴士车盒子)";
    private static final String ID_79CBD78F = "79CBD78F-E1E1-068C-AE97-1D002E064190";
    private static final String ID_D602560D = "D602560D-D2AB-ED36-8EE9-3F3F3B6C9312";
    private static final String ID_0E8E078D = "0E8E078D-4433-8B48-2713-8B0100ED983D";
    private static final String ID_A5CAEC6D = "A5CAEC6D-68D3-1194-E8C4-21378D7E8391";
    private static final String ID_2C7C7782 = "2C7C7782-6CAD-4CFA-526F-167672809D70";
    private static final String ID_1A79BCD3 = "1A79BCD3-E8AA-CCE6-6EEB-ECD3F0C6BE4A";
    private static final String ID_100F8DBB = "100F8DBB-1EAC-F26E-9C54-B5540743E0B3";
    private static final String ID_211D14C0 = "211D14C0-A692-0BB5-EEBB-4759F0D746D5";
    private static final String ID_E79CED78 = "E79CED78-7A65-AF44-C249-1921FD11B90B";
    private static final String PLAN_C_BUS_BOX = "ZMT004(180308方案C巴士车盒子)";
    private static final String ID_F6DA7EF1 = "F6DA7EF1-F7F9-A1D0-2D79-649EFD2E1FFF";
    private static final String ID_998DF8EC = "998DF8EC-E50F-A0F7-695B-00E84494498A";
    private static final String ID_52D027B4 = "52D027B4-DBE7-07D0-452A-D26DC53A99B8";
    private static final String ID_9B196955 = "9B196955-5202-76AB-6F25-4738060014F2";

    /**
     * 设置统计开关
     */
    public void setStatsEnabled(boolean enabled) {
        // Both branches pass the same id string, so this switches a single tracking channel on or
        // off. Calling it twice with the same flag simply repeats the Aiolos call, because no
        // local state is kept.
        if (enabled) {
            Aiolos.getInstance().enableTrack("c43e7ea0-e114-49e4-a157-b9f8a09bfb45");
        } else {
            Aiolos.getInstance().disableTrack("c43e7ea0-e114-49e4-a157-b9f8a09bfb45");
        }

    }

    /**
     * 统计事件
     *
     * @param key   事件 key
     * @param value 事件值
     */
    public void reportEvent(String key, String value) {
        // The category is always "ZMT004". The key and value are handed to Aiolos unchanged, with
        // no null or empty check here.
        Aiolos.getInstance().recordEvent("ZMT004", key, value);
    }
}
