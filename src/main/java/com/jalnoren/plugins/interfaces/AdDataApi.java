package com.jalnoren.plugins.interfaces;

/**
 * The program's own ad data: the JSON of each ad slot, show times and ad lists. Boxed parameters,
 * as PluginJalnorenAd (the "JalnorenAd" provider) takes them.
 */
public interface AdDataApi {

    void startUp();

    String getADData(Integer position);

    void addAdWebView(Integer page);

    void writeShowTime(String type, String newData, String appName);

    String getShowTime(String type);

    void showDefaultShutDown();

    void openAdWebView(Integer page, String type, String appName, String tempData);

    String getDefaultData(Integer position);

    void requestAdList(Integer position);

    void handleLocalData(Integer position);

    void requestParentCenterAd();
}
