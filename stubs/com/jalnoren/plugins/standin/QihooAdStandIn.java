package com.jalnoren.plugins.standin;

/** Stands in for the "QihooAd" banner provider: the 360 (Qihoo) ad SDK. */
public class QihooAdStandIn extends BannerStandIn {
}
