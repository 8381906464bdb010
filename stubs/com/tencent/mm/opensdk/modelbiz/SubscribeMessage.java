package com.tencent.mm.opensdk.modelbiz;

/**
 * Stands in for the WeChat OpenSDK's SubscribeMessage (the one-time subscribe message): only its
 * response type, which ParentCenterBridge hands on to the parent center.
 */
public class SubscribeMessage {

    public static class Resp {
    }
}
