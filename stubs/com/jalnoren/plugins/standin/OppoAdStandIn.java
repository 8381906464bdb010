package com.jalnoren.plugins.standin;

/** Stands in for the "OppoAd" banner provider: the OPPO ad SDK. */
public class OppoAdStandIn extends BannerStandIn {
}
