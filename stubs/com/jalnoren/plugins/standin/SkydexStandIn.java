package com.jalnoren.plugins.standin;

/** Stands in for the "Skydex" banner provider: the Skydex ad SDK. */
public class SkydexStandIn extends BannerStandIn {
}
