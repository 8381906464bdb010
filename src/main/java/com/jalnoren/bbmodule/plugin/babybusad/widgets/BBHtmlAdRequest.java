/*
 * Holds one shared requester for HTML ads. Each buildHaoye call creates an AdvertimentApi for the
 * given Activity and id, attaches an internal listener and starts a request. When the API reports
 * that all HTML has been fetched, the list is passed to the caller's listener; per-item success
 * and error callbacks are ignored.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import android.app.Activity;

import com.jalnoren.bbmodule.plugin.babybusad.haoye.AdvertimentApi;

import java.util.List;

/**
 * HTML 广告请求
 *
 */
public class BBHtmlAdRequest {
	private AdvertimentApi mAdvertimentApi;
	private IBBHtmlAd.onHaoyeGetAllHtmlSucessListener mHaoyeGetAllHtmlSucessListener ;

	private BBHtmlAdRequest(){
	}

    /**
     * INSTANCE is created when the holder class first loads, on the first call here.
     */
    public static synchronized BBHtmlAdRequest getInstance() {
        return BBAdRequestHolder.INSTANCE;
    }

    /**
     * Each call replaces the API and the caller's listener, so callbacks from an earlier API go to
     * the latest listener.
     */
    public void buildHaoye(Activity act,String id,IBBHtmlAd.onHaoyeGetAllHtmlSucessListener l){
        mAdvertimentApi = new AdvertimentApi(act,id);
        mHaoyeGetAllHtmlSucessListener = l;
        mAdvertimentApi.setAdvertisementListener(mListener);
        mAdvertimentApi.requestNextAdvertisementData(act);
    }

    private static class BBAdRequestHolder {
        private static final BBHtmlAdRequest INSTANCE = new BBHtmlAdRequest();
    }

	private AdvertimentApi.AdvertisementListener mListener = new AdvertimentApi.AdvertisementListener() {

		@Override
		public void onGetHtmlSucess(String url) {

		}
		@Override
		public void onGetHtmlError(String url) {
		}

		@Override
		public void onGetAllHtmlSucess(List<String> mListHtml) {

			// No listener set means the fetched list is dropped.
			if(mHaoyeGetAllHtmlSucessListener != null){
				mHaoyeGetAllHtmlSucessListener.onSuccess(mListHtml);
			}
		}


	};
    private String htmlSourceHaoye;
}
