package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jalnoren.bbmodule.utils.BBResources;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class BBAdWebView extends RelativeLayout {

	private WebView mWebView;
	// Volatile because the WebViewClient writes it while the JavaScript bridge reads it on another
	// thread.
	private volatile boolean mLocalPageShown;

	public BBAdWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public BBAdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs,-1);
	}

	public BBAdWebView(Context context) {
		super(context);
		init(context, null,-1);
	}

	private void init(Context context, AttributeSet attrs,int defStyle) {

		LayoutInflater.from(context).inflate(BBResources.getIdentifier((Activity)getContext(), "bb_bbad_web_view", "layout"), this);

		mWebView = (WebView) findViewById(BBResources.getIdentifier((Activity)getContext(), "bb_bbad_web_view_webview", "id"));

	}

	public void onResume(){
		if(mWebView != null){
			// Registers a fresh bridge under the same name "activity", replacing the previous
			// object for that name.
			mWebView.addJavascriptInterface(new JsOperation((Activity)getContext()), "activity");
		}
	}

	public void onPause(){

	}

	public void onDestory(){

	}

	public void setOnAdPlayAgainListener(IBBAd.OnAdPlayAgainListener l){
		mOnAdPlayAgainListener = l;
	}

	public void setOnAdInstallAppListener(IBBAd.OnAdInstallAppListener l){
		mOnAdInstallAppListener = l;
	}
	private IBBAd.OnAdPlayAgainListener mOnAdPlayAgainListener;
	private IBBAd.OnAdInstallAppListener mOnAdInstallAppListener;


	public void setUrl(String url){
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		//允许缓存
		webSettings.setAppCacheEnabled(true);
		//支持自适应
		webSettings.setUseWideViewPort(true);


		mWebView.loadUrl("file:///mnt/sdcard/"+url);
		mWebView.addJavascriptInterface(new JsOperation((Activity)getContext()), "activity");
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});

		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link navigation stays inside this WebView instead of going to another app.
				view.loadUrl(url);// 使用当前WebView处理跳转
				return true;//true表示此事件在此处被处理，不需要再广播
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Updated on every page start, so moving to an http page turns the bridge methods
				// off and coming back to a file page turns them on again.
				mLocalPageShown = isLocalFileUrl(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {}
			/**
			 * 重写此方法可以让webview处理https请求
			 */
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancels the load if any of the six listed SSL error flags is set; otherwise the
				// load proceeds.
				if(error.hasError(SslError.SSL_DATE_INVALID)
						|| error.hasError(SslError.SSL_EXPIRED)
						|| error.hasError(SslError.SSL_IDMISMATCH)
						|| error.hasError(SslError.SSL_INVALID)
						|| error.hasError(SslError.SSL_NOTYETVALID)
						|| error.hasError(SslError.SSL_UNTRUSTED)){
					handler.cancel();
				}else{
					handler.proceed();
				}
			}
		});

	}

	private static boolean isLocalFileUrl(String url) {
		return url != null && "file".equalsIgnoreCase(Uri.parse(url).getScheme());
	}

	class JsOperation {
		Activity mActivity;

		public JsOperation(Activity activity) {
			mActivity = activity;
		}

		@JavascriptInterface
		public void rePlayAd() {
			// Both checks must pass: the view is shown and the current page is a local file.
			if(isShowing() && mLocalPageShown){
				if(mOnAdPlayAgainListener != null ){
					mOnAdPlayAgainListener.onPlay();
				}
			}
		}

		@JavascriptInterface
		public void openAdUrl() {
			if(isShowing() && mLocalPageShown){
				if(mOnAdInstallAppListener != null ){
					mOnAdInstallAppListener.onInstall();
				}
			}

		}
	}

	public void show(){
		// Changes visibility only when needed, so repeated show or hide calls do nothing.
		if(!isShowing()){
			setVisibility(View.VISIBLE);
		}
	}

	public void hide(){
		if(isShowing()){
			setVisibility(View.GONE);
		}
	}

	public boolean isShowing(){
		return getVisibility() == View.VISIBLE;
	}
}
