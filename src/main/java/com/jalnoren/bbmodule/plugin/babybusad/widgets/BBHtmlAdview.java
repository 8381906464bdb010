/*
 * Shows an HTML ad inside an inflated layout. init finds the layout's nested LinearLayouts and
 * WebView by name through BBResources, and setAdSize arranges them. loadAdHaoye asks
 * BBHtmlAdRequest for HTML and gets it back through a listener that loads the first page into the
 * WebView. That page can call a JsOperation bridge named "bbad" to read device facts and the
 * request id most recently passed to loadAdHaoye. The view casts its Context to Activity for every
 * resource lookup and request, so it has to be created with an Activity.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnoren.bbmodule.utils.BBResources;
import com.jalnoren.bbmodule.utils.common.BBApplication;
import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;

import java.util.List;

@SuppressLint("NewApi")
public class BBHtmlAdview extends LinearLayout {

    /**
     * Found once in init. setAdSize lays out frame as a strip of three parts (frame_01,
     * content_02, frame_03), and content_02 as a top and bottom pair.
     */
    private LinearLayout bb_html_adview_frame;
    private LinearLayout bb_html_adview_frame_01;
    private LinearLayout bb_html_adview_content_02;
    private LinearLayout bb_html_adview_content_02_top;
    private LinearLayout bb_html_adview_content_02_bottom;
    private LinearLayout bb_html_adview_frame_03;
    private Context mContext;
    private WebView mWebView;
    /**
     * Written by loadAdHaoye and read by the page through getRequestID. It stays empty until a
     * load starts.
     */
    private String requestId = "";

    /**
     * Size codes for setAdSize. Of these, only BANNER has layout code behind it.
     */
    public class BBAdSize {
        public static final int BANNER = 1;//竖屏或横屏
        public static final int STARTUP = 2;
        public static final int SHUTDOWN = 3;
    }

    public BBHtmlAdview(Context context) {
        super(context);
        init(context, null, -1);
    }

    public BBHtmlAdview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public BBHtmlAdview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Every constructor comes here. Ids are resolved by name at runtime, so the "bb_html_adview"
     * layout has to define each id looked up below. getContext() has to be an Activity, or the
     * casts throw ClassCastException.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;
        // Inflating with this view as the root attaches the layout's views as children, which is
        // why the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(BBResources.getIdentifier((Activity) getContext(), "bb_html_adview", "layout"), this);

        mWebView = (WebView) findViewById(BBResources.getIdentifier((Activity) getContext(), "bb_html_adview_webview", "id"));
        bb_html_adview_frame = (LinearLayout) findViewById(BBResources.getIdentifier((Activity) getContext(), "bb_html_adview_frame", "id"));
        bb_html_adview_frame_01 = (LinearLayout) findViewById(BBResources.getIdentifier((Activity) getContext(), "bb_html_adview_frame_01", "id"));
        bb_html_adview_content_02 = (LinearLayout) findViewById(BBResources.getIdentifier((Activity) getContext(), "bb_html_adview_content_02", "id"));
        bb_html_adview_content_02_top = (LinearLayout) findViewById(BBResources.getIdentifier((Activity) getContext(), "bb_html_adview_content_02_top", "id"));
        bb_html_adview_content_02_bottom = (LinearLayout) findViewById(BBResources.getIdentifier((Activity) getContext(), "bb_html_adview_content_02_bottom", "id"));
        bb_html_adview_frame_03 = (LinearLayout) findViewById(BBResources.getIdentifier((Activity) getContext(), "bb_html_adview_frame_03", "id"));

        mWebView.setBackgroundColor(0xFF0000FF);
    }

    /**
     * show and hide both check isShowing first, so calling either one twice does nothing extra.
     * hide uses GONE, so the view also gives up its layout space, and isShowing reports false for
     * both GONE and INVISIBLE.
     */
    public void show() {
        if (!isShowing()) {
            setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (isShowing()) {
            setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Only BANNER changes anything. STARTUP, SHUTDOWN and unknown codes leave the layout as it
     * was.
     */
    public void setAdSize(int size) {
        switch (size) {
            case BBAdSize.BANNER:
                RelativeLayout.LayoutParams paramsFrame = null;
                LinearLayout.LayoutParams paramsFrame01 = null;
                LinearLayout.LayoutParams paramsContent02 = null;
                LinearLayout.LayoutParams paramsFrame03 = null;
                // When SCREEN_PROTRAIT reads false, the three parts sit side by side and split the
                // width by the weights W1, W2 and W3. Otherwise they stack and split the height.
                // For example, weights 1, 4 and 1 give the middle part four sixths of the space.
                if (!ReflectFrameworkConstUtil.getStaticPropertyB_S("SCREEN_PROTRAIT")) {
                    bb_html_adview_frame.setOrientation(LinearLayout.HORIZONTAL);

                    // RelativeLayout params here mean the frame's parent in the layout file is a
                    // RelativeLayout.
                    paramsFrame = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    // A size of 0 along the orientation axis lets LinearLayout divide that axis by
                    // weight alone.
                    paramsFrame01 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                    paramsFrame01.weight = ReflectFrameworkConstUtil.getStaticPropertyI_S("W1");
                    paramsContent02 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                    paramsContent02.weight = ReflectFrameworkConstUtil.getStaticPropertyI_S("W2");
                    paramsFrame03 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                    paramsFrame03.weight = ReflectFrameworkConstUtil.getStaticPropertyI_S("W3");
                } else {
                    bb_html_adview_frame.setOrientation(LinearLayout.VERTICAL);

                    paramsFrame = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    paramsFrame01 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
                    paramsFrame01.weight = ReflectFrameworkConstUtil.getStaticPropertyI_S("W1");
                    paramsContent02 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
                    paramsContent02.weight = ReflectFrameworkConstUtil.getStaticPropertyI_S("W2");
                    paramsFrame03 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
                    paramsFrame03.weight = ReflectFrameworkConstUtil.getStaticPropertyI_S("W3");
                }

                // Inside the middle part, top and bottom split the height 2 to 1. A 300 px middle
                // gives 200 px to top and 100 px to bottom.
                bb_html_adview_content_02.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams paramsContent02Top = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
                paramsContent02Top.weight = 2;
                LinearLayout.LayoutParams paramsContent02Bottom = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
                paramsContent02Bottom.weight = 1;

                LinearLayout.LayoutParams paramsWebView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                bb_html_adview_frame.setLayoutParams(paramsFrame);

                bb_html_adview_frame_01.setLayoutParams(paramsFrame01);

                bb_html_adview_content_02.setLayoutParams(paramsContent02);

                bb_html_adview_content_02_top.setLayoutParams(paramsContent02Top);
                bb_html_adview_content_02_top.setBackgroundColor(0xFF0000FF);
                bb_html_adview_content_02_bottom.setLayoutParams(paramsContent02Bottom);

                bb_html_adview_frame_03.setLayoutParams(paramsFrame03);

                // Full-size LinearLayout params, which match a LinearLayout parent.
                mWebView.setLayoutParams(paramsWebView);
                break;
            case BBAdSize.STARTUP:
                break;
            case BBAdSize.SHUTDOWN:
                break;
            default:
                break;
        }
    }

    /**
     * requestId is stored before the request, so the page's getRequestID returns it once the HTML
     * is loaded. The HTML comes back through mOnHaoyeGetAllHtmlSucessListener.
     */
    public void loadAdHaoye(String requestId) {
        this.requestId = requestId;
        BBHtmlAdRequest.getInstance().buildHaoye((Activity) mContext, requestId, mOnHaoyeGetAllHtmlSucessListener);
    }

    /**
     * A null or empty list leaves the WebView untouched. Otherwise only the first HTML string is
     * shown.
     */
    private IBBHtmlAd.onHaoyeGetAllHtmlSucessListener mOnHaoyeGetAllHtmlSucessListener = new IBBHtmlAd.onHaoyeGetAllHtmlSucessListener() {
        @Override
        public void onSuccess(List<String> allhtmls) {
            if (allhtmls != null && allhtmls.size() > 0) {
                WebSettings webSettings = mWebView.getSettings();
                // JavaScript has to be on for the page to reach the bbad bridge added below.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setUseWideViewPort(true);
                mWebView.addJavascriptInterface(new JsOperation((Activity) mContext), "bbad");
                // The cache mode is set before loading, so this load does not read from the
                // WebView cache.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                // Loads the string as inline UTF-8 HTML with no base URL for resolving relative
                // links.
                mWebView.loadDataWithBaseURL(null, allhtmls.get(0), "text/html", "utf-8", null);
                mWebView.clearCache(true);
                mWebView.destroyDrawingCache();
            }
        }
    };

    /**
     * Exposed to page JavaScript under the name "bbad". Every method returns a String, so the page
     * always receives text. mActivity and the outer mContext are the same object, because
     * onSuccess builds this bridge from mContext.
     */
    class JsOperation {
        Activity mActivity;

        public JsOperation(Activity activity) {
            mActivity = activity;
        }

        @android.webkit.JavascriptInterface
        public String getDeviceType() {
            String deviceType = "2";// 手机
            if (BBApplication.getInstance().isTablet(mContext)) {
                deviceType = "3";// 平板
            }
            return deviceType;
        }

        @android.webkit.JavascriptInterface
        public String getCarrier() {
            return BBApplication.getInstance().getCarrier(mContext);
        }

        @android.webkit.JavascriptInterface
        public String getMobileMake() {
            return BBApplication.getInstance().getDeviceVendor();
        }

        @android.webkit.JavascriptInterface
        public String getOS() {
            return "android";
        }

        @android.webkit.JavascriptInterface
        public String getOSVersion() {
            return BBApplication.getInstance().getDeviceOperationVersion();
        }

        @android.webkit.JavascriptInterface
        public String getHardwareVersion() {
            return BBApplication.getInstance().getDeviceModel();
        }

        @android.webkit.JavascriptInterface
        public String getScreenSize() {
            return BBApplication.getInstance().getScreenSize(mContext);
        }

        @android.webkit.JavascriptInterface
        public String getScreenHeight() {
            return BBApplication.getInstance().getScreenHeight(mContext);
        }

        @android.webkit.JavascriptInterface
        public String getScreenWidth() {
            return BBApplication.getInstance().getScreenWidth(mContext);
        }

        @android.webkit.JavascriptInterface
        public String getDevicePixelRatio() {
            // Appending an empty string turns the ratio into text.
            return BBApplication.getInstance().getDevicePixelRatio(mContext) + "";
        }

        @android.webkit.JavascriptInterface
        public String getConnectType() {
            return BBApplication.getInstance().getConnectType(mContext);
        }

        @android.webkit.JavascriptInterface
        public String getIDFA() {
            // The page asks for an IDFA and gets BBApplication's getUUID value for the activity.
            return BBApplication.getInstance().getUUID(mActivity);
        }

        @android.webkit.JavascriptInterface
        public String getRequestID() {
            // Reads the outer field at call time, so a later loadAdHaoye changes what the page
            // sees.
            return requestId;
        }
    }
}
