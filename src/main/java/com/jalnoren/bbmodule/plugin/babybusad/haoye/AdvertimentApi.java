/*
 * Builds an ad request URL from the device's screen, carrier, connection and OS details, fetches
 * it with Volley, and pulls an HTML snippet out of the JSON reply. requestNextAdvertisementData
 * takes the url at curPosition and hands it to getAdvertisementHtml. Every reply, parse failure or
 * network error then goes through requestDone, which either reports all collected snippets or asks
 * for the next url. The constructor must run first, because it sets the static activity that
 * get_cr and getIfa read. Snippets pile up in responseHtmls, which getResponseHtmls returns as the
 * live list.
 */
package com.jalnoren.bbmodule.plugin.babybusad.haoye;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalnoren.bbmodule.utils.ManifestUtil;
import com.jalnoren.bbmodule.utils.common.BBApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertimentApi {
	private static final String SunLingBaseAdavertisemtnUrl = "http://203.0.113.10/x?_t=30&_m=905_1822_";
	private static final String _dvt = "_dvt";
	private static final String _cr = "_cr";
	private static final String _os = "_os";
	private static final String _osv = "_osv";
	private static final String _mk = "_mk";
	private static final String _hwv = "_hwv";
	private static final String _h = "_h";
	private static final String _w = "_w";
	private static final String _pxr = "_pxr";
	private static final String _ct = "_ct";
	private static final String _ifa = "_ifa";
	private static final String _reqid = "_reqid";
	/**
	 * Null until setAdvertisementListener is called; every callback site checks for null, so a
	 * missing listener only drops notifications.
	 */
	private AdvertisementListener listener;

	public interface AdvertisementListener {
		void onGetHtmlSucess(String url);

		void onGetHtmlError(String url);

		void onGetAllHtmlSucess(List<String> responsehtmls);
	}

	/**
	 * Index of the next url to request; requestNextAdvertisementData reads it and then moves it on
	 * by one.
	 */
	private int curPosition;
	/**
	 * Only the constructor adds to this list, so it holds exactly the one id passed in.
	 */
	private List<String> advertisementUrls = new ArrayList<String>();
	/**
	 * Grows by one snippet per successful reply and is never cleared after construction.
	 */
	private List<String> responseHtmls = new ArrayList<String>();

	/**
	 * Static, so it is shared by every instance: the activity from the most recently built
	 * instance is the one get_cr and getIfa use.
	 */
	private static Activity activity;

	public AdvertimentApi(Activity act, String id) {
		activity = act;
		advertisementUrls.clear();
		advertisementUrls.add(id);
		curPosition = 0;
		responseHtmls.clear();
	}

	public static String createSunLingAdavertisementUrl(Activity activity, String requsetId, String advertisementUrl) {
		// The host is the manifest's HAOYE_AD_HOST setting, 203.0.113.10 by default.
		String baseUrl = SunLingBaseAdavertisemtnUrl.replace("203.0.113.10",
				ManifestUtil.getApplicationMetaData(activity).getString("HAOYE_AD_HOST", "203.0.113.10"));
		// Query values come in a fixed order; carrier and model are URI-encoded because they can
		// contain spaces. For example, a 1080x1920 screen at density 3.0 on Wi-Fi yields
		// "&_h=1920&_w=1080&_pxr=3.0&_ct=2".
		String url = baseUrl + advertisementUrl + "&_rt=2" + "&_dvt=" + getDvt() + "&_cr=" + Uri.encode(get_cr()) + "&_os=" + getOS() + "&_osv=" + getOsv() + "&_hwv=" + Uri.encode(getHwn()) + "&_h=" + getH(activity) + "&_w=" + getW(activity) + "&_pxr=" + getPxr(activity) + "&_ct=" + getCt(activity) + "&_ifa=" + getIfa() + "&_reqid=" + requsetId;
		Log.e("ccc", url);
		return baseUrl + advertisementUrl + "&_rt=2" + "&_dvt=" + getDvt() + "&_cr=" + Uri.encode(get_cr()) + "&_os=" + getOS() + "&_osv=" + getOsv() + "&_hwv=" + Uri.encode(getHwn()) + "&_h=" + getH(activity) + "&_w=" + getW(activity) + "&_pxr=" + getPxr(activity) + "&_ct=" + getCt(activity) + "&_ifa=" + getIfa() + "&_reqid=" + requsetId;

	}

	public void getSunLingAdavertismentInfo(Activity activity, String requsetId, String advertisementUrl, Response.Listener<String> listener, Response.ErrorListener errorlistener) {
		String url = createSunLingAdavertisementUrl(activity, requsetId, advertisementUrl);
		// The three-argument StringRequest sends a GET and delivers the body as a string to the
		// given listener, or a VolleyError to the error listener.
		StringRequest request = new StringRequest(url, listener, errorlistener);
		// A new request queue is created for each call rather than reused.
		Volley.newRequestQueue(activity).add(request);
	}

	public boolean isResponseError(String response) throws JSONException {
		JSONObject object = new JSONObject(response);
		// A missing "resstatus" reads as 0 through optInt, so only an explicit -1 counts as an
		// error.
		return object.optInt("resstatus") == -1 ? true : false;
	}

	public String getResponseHtml(String response) throws JSONException {
		JSONObject object = new JSONObject(response);
		JSONObject adspaces = object.getJSONObject("adspaces");
		// Each getJSONObject throws JSONException if its key is absent; in onResponse that path
		// reports onGetHtmlError.
		JSONObject child = adspaces.getJSONObject("105-1116");
		JSONObject ad = child.getJSONObject("ad");
		return ad.get("html_snippet").toString();
	}

	public void getAdvertisementHtml(final Activity activity, final String requestId, final String advertisementUrl) {

		getSunLingAdavertismentInfo(activity, requestId, advertisementUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					if (isResponseError(response)) {
						if (listener != null) {
							listener.onGetHtmlError(advertisementUrl);
						}
					} else {
						// A snippet is stored only when the status is not -1 and every nested key
						// is present.
						String responseHtml = getResponseHtml(response);
						responseHtmls.add(responseHtml);
						if (listener != null) {
							listener.onGetHtmlSucess(advertisementUrl);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onGetHtmlError(advertisementUrl);
					}
				} finally {
					// Runs in finally so the chain moves on whether the reply parsed or threw.
					requestDone(activity, advertisementUrl);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onGetHtmlError(advertisementUrl);
				}
				// The network-error path must also call requestDone, or the sequence would stall
				// with no final callback.
				requestDone(activity, advertisementUrl);
			}
		});
	}

	/** After each answer or failure: the last url hands on all html got, any other asks for the next. */
	private void requestDone(Activity activity, String advertisementUrl) {
		// The list holds a single url, so the first reply always takes this branch and ends the
		// chain with onGetAllHtmlSucess.
		if (advertisementUrls.lastIndexOf(advertisementUrl) == advertisementUrls.size() - 1) {
			if (listener != null) {
				listener.onGetAllHtmlSucess(responseHtmls);
			}
		} else {
			requestNextAdvertisementData(activity);
		}
	}

	public void requestNextAdvertisementData(Activity activity) {
		// curPosition must be below the list size, or get throws IndexOutOfBoundsException.
		String url = advertisementUrls.get(curPosition);
		if (!TextUtils.isEmpty(url)) {
			// The url serves as both the request id and the ad path. An empty url sends nothing,
			// so no callback or requestDone follows it.
			getAdvertisementHtml(activity, url, url);
		}
		curPosition++;
	}

	public List<String> getResponseHtmls() {
		return responseHtmls;
	}

	public void setAdvertisementListener(AdvertisementListener listener) {
		this.listener = listener;
	}

	public static String getDvt() {
		return String.valueOf(2);
	}

	public static String get_cr() {
		return BBApplication.getInstance().getCarrier(activity);
	}

	public static String getOS() {
		return "android";
	}

	public static String getOsv() {
		// Build.VERSION.SDK gives the API level as a string.
		return android.os.Build.VERSION.SDK;
	}

	public static String getMk() {
		return android.os.Build.MANUFACTURER;
	}

	public static String getHwn() {
		return android.os.Build.MODEL;
	}

	public static String getH(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Uses the default display's current metrics, so the values follow the screen orientation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return String.valueOf(dm.heightPixels);
	}

	public static String getW(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return String.valueOf(dm.widthPixels);
	}

	public static String getPxr(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return String.valueOf(dm.density);
	}

	/**
	 * Wi-Fi is checked before cellular, so a device on both reports "2". Cellular alone gives "5",
	 * and no connection gives "0".
	 */
	public static String getCt(Activity activity) {
		String result;
		if (Utility.isWifiOk(activity)) {
			result = "2";
		} else if (Utility.isCellOk(activity)) {
			result = "5";
		} else {
			result = String.valueOf(0);
		}
		return result;
	}

	public static String getIfa() {
		return Utility.getUUID(activity);
	}

}
