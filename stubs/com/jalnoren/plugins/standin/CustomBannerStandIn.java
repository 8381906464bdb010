package com.jalnoren.plugins.standin;

/** Stands in for the "CustomBanner" banner provider: the product's own banner module (not in this repository). */
public class CustomBannerStandIn extends BannerStandIn {
}
