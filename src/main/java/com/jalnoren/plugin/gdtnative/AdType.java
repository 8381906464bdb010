/*
 * Mode values that showConfirm puts in the AD_TYPE extra.
 */
package com.jalnoren.plugin.gdtnative;

/**
 * 广点通广告类型
 */
public class AdType {
    public final static int MODE_DEFAULT = 0;
    public final static int MODE_CONFIRM = 1;
}
