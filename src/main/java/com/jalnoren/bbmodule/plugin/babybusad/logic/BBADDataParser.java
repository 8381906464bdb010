/*
 * Turns the ad server's JSON replies into data objects; each entry point returns empty results
 * unless "status" is exactly "1" and "data" is non-empty. parse uses only the first element of
 * "data". It splits that element into named ad slots, each parsed by doParseGroup into a list of
 * units plus show and upload rules. parseListing and parseListingShutdown map every element of
 * "data" to an id, app key and install-check flag. Units that carry an "sk" value have their
 * open_sk_url and um_key decoded through BBCodeC under a lock on that class.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic;

import com.jalnoren.bbmodule.utils.BBCodeC;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告数据解析
 * 
 */
public class BBADDataParser {

	/**
	 * 构造函数
	 */
	public BBADDataParser() {

	}

	/**
	 * 解析列表数据
	 * 
	 * @param result 所有结果,Json结构
	 * @return 解析后的列表;无数据时为空列表
	 * @throws JSONException
	 */
	public static ArrayList<BBADListingUnitData> parseListing(String result)
			throws JSONException {
		ArrayList<BBADListingUnitData> listing = new ArrayList<BBADListingUnitData>();
		// Null or empty input returns the empty list before any JSON is parsed.
		if (null == result || "".equals(result)) {
			return listing;
		}
		JSONObject mJSONObject = new JSONObject(result);
		// getString throws JSONException if "status" is absent; any value other than "1" yields
		// the empty list.
		String status = mJSONObject.getString("status");
		if (isStatusOk(status)) {
			JSONArray dataArray = mJSONObject
					.getJSONArray("data");
			if (null != dataArray && dataArray.length() > 0) {
				for (int i = 0; i < dataArray.length(); i++) {
					Object data = dataArray.get(i);
					// Each element must be a JSON object; any other element type fails the cast
					// with ClassCastException.
					BBADListingUnitData d = doParseListing((JSONObject) data);
							listing.add(d);
				}
				return listing;
			} else {
				return listing;
			}
		} else {
			return listing;
		}
	}

	/**
	 * Same flow as parseListing, but each element goes through doParseListingShutdown, which reads
	 * the same three fields.
	 */
	public static ArrayList<BBADListingUnitData> parseListingShutdown(String result)
			throws JSONException {
		ArrayList<BBADListingUnitData> listing = new ArrayList<BBADListingUnitData>();
		if (null == result || "".equals(result)) {
			return listing;
		}
		JSONObject mJSONObject = new JSONObject(result);
		String status = mJSONObject.getString("status");
		if (isStatusOk(status)) {
			JSONArray dataArray = mJSONObject
					.getJSONArray("data");
			if (null != dataArray && dataArray.length() > 0) {
				for (int i = 0; i < dataArray.length(); i++) {
					Object data = dataArray.get(i);
					BBADListingUnitData d = doParseListingShutdown((JSONObject) data);
							listing.add(d);
				}
				return listing;
			} else {
				return listing;
			}
		} else {
			return listing;
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param result 所有结果,Json结构
	 * @return 解析后的BBADWholeData;无数据时为空对象
	 * @throws Exception
	 */
	public static BBADWholeData parse(String result) throws Exception {
		BBADWholeData mWholeData = new BBADWholeData();

		if (null == result || "".equals(result)) {
			return mWholeData;
		}

		JSONObject mJSONObject = new JSONObject(result);

		String status = mJSONObject.getString("status");

		if (isStatusOk(status)) {
			JSONArray dataArray = mJSONObject
					.getJSONArray("data");
			if (null != dataArray && dataArray.length() > 0) {
				// Only the first element of "data" is parsed, and any further elements are
				// ignored.
				Object data = dataArray.get(0);
				mWholeData = doParse((JSONObject) data);
			} else {
				return mWholeData;
			}
		} else {
			return mWholeData;
		}
		return mWholeData;
	}

	/**
	 * 真实解析过程
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	private static BBADWholeData doParse(JSONObject data) throws Exception {
		BBADWholeData result = new BBADWholeData();
		// An empty data object leaves every slot of the result unset. Otherwise each of the eleven
		// slots is assigned, because a missing key passes null to doParseGroup, which returns an
		// empty group.
		if (null != data && data.length() > 0) {
			JSONObject startup = null;
			JSONObject shutdown = null;
			JSONObject infix = null;
			JSONObject inside1 = null;
			JSONObject inside2 = null;
			JSONObject inside3 = null;
			JSONObject banner = null;
			JSONObject video = null;
			JSONObject transition = null;
			JSONObject pause = null;
			JSONObject push = null;
			if (data.has("startup")) {
				startup = data.getJSONObject("startup");
			}

			if (data.has("shutdown")) {
				shutdown = data.getJSONObject("shutdown");
			}

			if (data.has("infix")) {
				infix = data.getJSONObject("infix");
			}

			if (data.has("inside_1")) {
				inside1 = data.getJSONObject("inside_1");
			}

			if (data.has("inside_2")) {
				inside2 = data.getJSONObject("inside_2");
			}

			if (data.has("inside_3")) {
				inside3 = data.getJSONObject("inside_3");
			}

			if (data.has("transition")) {
				transition = data.getJSONObject("transition");
			}

			if (data.has("banner")) {
				banner = data.getJSONObject("banner");
			}

			if (data.has("video")) {
				video = data.getJSONObject("video");
			}

			if (data.has("pause")) {
				pause = data.getJSONObject("pause");
			}

			if (data.has("push")) {
				push = data.getJSONObject("push");
			}

			result.setStartup(doParseGroup(startup));
			result.setShutdown(doParseGroup(shutdown));
			result.setInfix(doParseGroup(infix));
			result.setInside1(doParseGroup(inside1));
			result.setInside2(doParseGroup(inside2));
			result.setInside3(doParseGroup(inside3));
			result.setTransition(doParseGroup(transition));
			result.setBanner(doParseGroup(banner));
			result.setVideo(doParseGroup(video));
			result.setPause(doParseGroup(pause));
			result.setPush(doParseGroup(push));
		}

		return result;
	}

	/**
	 * Absent keys keep their defaults: id 0, app key null, check-install 0. An empty object sets
	 * nothing.
	 */
	private static BBADListingUnitData doParseListing(JSONObject data) throws JSONException {
		BBADListingUnitData po = new BBADListingUnitData();

		if (null != data && data.length() > 0) {
			int id = 0;
			String app_key = null;
			int is_check_install = 0;

			if (data.has("id")) {
				id = data.getInt("id");

			}
			if (data.has("app_key")) {
				app_key = data.getString("app_key");

			}
			if (data.has("is_check_install")) {
				is_check_install = data.getInt("is_check_install");

			}

			po.setId(id);
			po.setAppKey(app_key);
			po.setCheckInstall(is_check_install);

		}

		return po;
	}

	private static BBADListingUnitData doParseListingShutdown(JSONObject data) throws JSONException {
		BBADListingUnitData po = new BBADListingUnitData();

		if (null != data && data.length() > 0) {
			int id = 0;
			String app_key = null;
			int is_check_install = 0;

			if (data.has("id")) {
				id = data.getInt("id");

			}
			if (data.has("app_key")) {
				app_key = data.getString("app_key");

			}
			if (data.has("is_check_install")) {
				is_check_install = data.getInt("is_check_install");

			}

			po.setId(id);
			po.setAppKey(app_key);
			po.setCheckInstall(is_check_install);

		}

		return po;
	}

	private static BBADGroupData doParseGroup(JSONObject object)throws Exception {
		BBADGroupData result = new BBADGroupData();
		// Returning an empty group here means callers get an empty group, not null, for a slot
		// that is absent from the reply.
		if (null == object) {// 没有返回某个广告位数据时为null
			return result;
		}
		JSONArray data = null;
		String showRule = null;
		String uploadRule = null;

		if (object.has("data")) {
			data = object.getJSONArray("data");
		}

		if (object.has("show_rule")) {
			showRule = object.getString("show_rule");
		}

		if (object.has("upload_rule")) {
			uploadRule = object.getString("upload_rule");
		}
		// The unit list is set only when "data" has at least one entry, so an empty array leaves
		// the group's data as constructed.
		if (null != data && data.length() > 0) {
			result.setData(doParseUnit(data));
		}
		if (null != showRule) {
			// The rule arrives as a string and is trimmed before parsing, so " 3 " becomes 3. A
			// non-numeric value throws NumberFormatException out of parse.
			result.setShowRule(Integer.parseInt(showRule.trim()));
		}
		if (null != uploadRule) {
			result.setUploadRule(Integer.parseInt(uploadRule.trim()));
		}
		return result;
	}

	/**
	 * 解析广告单元列表
	 * 
	 * @param object
	 *            单元Json数组
	 * @return 单元数据列表<br/>
	 * @throws Exception
	 */
	private static ArrayList<BBADUnitData> doParseUnit(JSONArray object)
			throws Exception {
		ArrayList<BBADUnitData> result = new ArrayList<BBADUnitData>();
		if (null == object || object.length() <= 0) {
			return result;
		}

		for (int i = 0; i < object.length(); i++) {
			// getJSONObject throws if an element is not an object, and that aborts the whole
			// parse.
			JSONObject o = object.getJSONObject(i);

			BBADUnitData data = new BBADUnitData();
			String id = null;
			String ad_id = null;
			int ad_type = 0;
			String name = null;
			int source = 0;
			String url = null;
			String detail = null;
			String detail_url = null;
			int promotion_type = 0;
			String open_url = null;
			String open_sk_url = null;
			String appName = null;
			String app_key = null;
			int sort = 0;
			String ext1 = null;
			String ext2 = null;
			String ext3 = null;
			String exposure_url = null;
			String sk = null;
			String um_key = null;
			int open_type = 0;
			// weight, is_top and show_type are not read from the JSON here, so every unit gets 0
			// for them.
			int weight = 0;
			int is_top = 0;
			int show_type = 0;

			if (o.has("id")) {
				id = o.getString("id");
			}

			if (o.has("ad_id")) {
				ad_id = o.getString("ad_id");
			}

			if (o.has("ad_type")) {
				ad_type = o.getInt("ad_type");
			}

			if (o.has("name")) {
				name = o.getString("name");
			}

			if (o.has("source")) {
				String v = o.getString("source");
				// 做容错处理，用字符串的trim方法处理空格
				if (null != v) {
					v = v.trim();
					if ("".equals(v)) {// 空值时默认为0
						v = "0";
					}
				}
				// A blank value becomes "0" first, so "" gives 0 and " 7 " gives 7; any other
				// non-numeric text throws NumberFormatException.
				source = Integer.parseInt(v);
			}

			if (o.has("url")) {
				url = o.getString("url");
			}

			if (o.has("detail")) {
				detail = o.getString("detail");
			}

			if (o.has("detail_url")) {
				detail_url = o.getString("detail_url");
			}

			if (o.has("promotion_type")) {
				promotion_type = o.getInt("promotion_type");
			}

			if (o.has("open_url")) {
				open_url = o.getString("open_url");
			}

			if (o.has("open_sk_url")) {
				open_sk_url = o.getString("open_sk_url");
			}

			if (o.has("app_name")) {
				appName = o.getString("app_name");
			}

			if (o.has("app_key")) {
				app_key = o.getString("app_key");
			}

			if (o.has("sort")) {
				String v = o.getString("sort");
				// 做容错处理，用字符串的trim方法处理空格
				if (null != v) {
					v = v.trim();
					if ("".equals(v)) {// 空值时默认为0
						v = "0";
					}
				}
				// Same trimming as for source: "" gives 0 and " 2 " gives 2.
				sort = Integer.parseInt(v);
			}

			if (o.has("ext1")) {
				ext1 = o.getString("ext1");
			}

			if (o.has("ext2")) {
				ext2 = o.getString("ext2");
			}

			if (o.has("ext3")) {
				ext3 = o.getString("ext3");
			}

			if (o.has("exposure_url")) {
				exposure_url = o.getString("exposure_url");
			}

			if (o.has("sk")) {
				sk = o.getString("sk");
			}

			if (o.has("um_key")) {
				um_key = o.getString("um_key");
			}

			if (o.has("open_type")) {
				String v = o.getString("open_type");
				// 做容错处理，用字符串的trim方法处理空格
				if (null != v) {
					v = v.trim();
					if ("".equals(v)) {// 空值时默认为0
						v = "0";
					}
				}
				// Same trimming as for source and sort: "" gives 0.
				open_type = Integer.parseInt(v);
			}

			// 如果有配置sk相关数据,进行解码; BBCodeC.sk is one static, so the key and its decodes go together
			try {
				// The key is set and both decodes run inside one lock, so another thread cannot
				// change BBCodeC.sk between setting it and decoding.
				if (null != sk && !"".equals(sk)) synchronized (BBCodeC.class) {
					BBCodeC.sk = sk.trim();
					String de_open_sk_url = "";
					if (null != open_sk_url && !"".equals(open_sk_url)) {
						de_open_sk_url = BBCodeC.decode(open_sk_url);
					}
					String de_um_key = "";
					if (null != um_key
							&& !"".equals(um_key)) {
						de_um_key = BBCodeC.decode(um_key);
					}
					// The new values are assigned only after both decodes finish. If a decode
					// throws, the catch leaves the raw open_sk_url, open_url and um_key in place.
					open_sk_url = de_open_sk_url;
					// With sk present, open_url is replaced by the decoded open_sk_url. When
					// open_sk_url is empty, both become "".
					open_url = de_open_sk_url;
					um_key = de_um_key;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			data.setAdID(ad_id);
			data.setName(name);
			data.setAppName(appName);
			data.setSource(source);
			data.setUrl(url);
			data.setDetailUrl(detail_url);
			data.setOpenType(open_type);
			data.setOpenUrl(open_url);
			data.setOpenSkUrl(open_sk_url);
			data.setWeight(weight);
			data.setTop(is_top);
			data.setShowType(show_type);
			data.setAppKey(app_key);
			data.setExt1(ext1);
			data.setExt2(ext2);
			data.setExt3(ext3);
			data.setExposureUrl(exposure_url);
			data.setAdType(ad_type);
			data.setId(id);
			data.setDetail(detail);
			data.setPromotionType(promotion_type);
			data.setSort(sort);
			// sk is stored as received, untrimmed, even though the trimmed form was the one used
			// as the key.
			data.setSk(sk);
			data.setUmKey(um_key);
			data.setOpenType(open_type);

			result.add(data);

		}

		return result;
	}

	/**
	 * 是否状态成功
	 * 
	 * @param status
	 *            结果状态
	 * @return true是否状态成功 否则false
	 */
	private static boolean isStatusOk(String status) {
		boolean result = false;
		// Only the exact string "1" passes; " 1" or "01" count as failure.
		if ("1".equals(status)) {
			result = true;
		}
		return result;
	}
}
