package com.jalnoren.plugins.standin;

/** Stands in for the "BaiduMobAds" banner provider: the Baidu Mobile Ads SDK. */
public class BaiduMobAdsStandIn extends BannerStandIn {
}
