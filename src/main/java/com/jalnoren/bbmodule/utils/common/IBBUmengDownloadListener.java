package com.jalnoren.bbmodule.utils.common;

/**
 * Takes the package URL that the Umeng update check answered.
 */
public interface IBBUmengDownloadListener {
    public void download(String url);
}
