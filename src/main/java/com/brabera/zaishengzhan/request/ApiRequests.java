/*
 * Builds signed form requests for the app's server API. Each public factory fills a new HashMap
 * with the call's fields, adds platform "1", stores the string returned by ApiConfig.sign over
 * that map under quanpicha, and wraps the map in a CommonRequest aimed at a path resolved by
 * ApiConfig.resolveAdminUrl or resolveShopUrl. The requests come back unsent, with the caller's
 * listener and error listener attached, so the caller decides when to dispatch them. Phone numbers
 * and passwords pass through Base642.encode, and several of them can be joined by encodePair or
 * encodeTriple into one foo field. uploadImage and getWeixinAccessToken break the pattern: the
 * first posts multipart data at once through HttpUtils, the second targets an external OAuth
 * endpoint without signing.
 */
package com.brabera.zaishengzhan.request;

import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.network.request.CommonRequest;
import com.brabera.zaishengzhan.utils.Base642;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用于构建Api请求
 */
public class ApiRequests {

	/**
	 * 获取验证码
	 */
	public static CommonRequest getVerifyCode(Listener<String> listener, String userName, String type,
			ErrorListener errorListener) {
		// Each call builds its own map, so no field state is shared between requests. The map is
		// handed to CommonRequest and is not touched again here.
		Map<String, String> params = new HashMap<String, String>();

		// The phone number is sent as Base642.encode of its bytes in the platform default charset.
		// A null userName throws NullPointerException here, before any request exists.
		params.put("phoneno", Base642.encode(userName.getBytes()));
		params.put("type", type);
		// The current time in milliseconds, taken when the request is built rather than when it is
		// sent. It is put before signing, so it is among the values sign receives.
		params.put("commitTimeStamp", String.valueOf(System.currentTimeMillis()));

		params.put("platform", "1");
		// Signing must stay the last put. sign receives the map as filled so far, and the string
		// it returns is stored under quanpicha, so any entry added after this line would be absent
		// from what was signed.
		params.put("quanpicha", ApiConfig.sign(params));

		// The request is only constructed here; nothing in this method sends it.
		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!noauth_getVerifyCode.do"),
				listener, params, errorListener);

		return request;
	}

	/**
	 * 获取验证码
	 */
	public static CommonRequest getVerifyCodeWithToken(Listener<String> listener, String token, String phone,
			String type, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("phoneno", Base642.encode(phone.getBytes()));
		// TextUtils.isEmpty is true for both null and "". In either case access_token is left out
		// of the map and out of the signed values, instead of being sent empty.
		if (!TextUtils.isEmpty(token))
			params.put("access_token", token);
		params.put("type", type);
		params.put("commitTimeStamp", String.valueOf(System.currentTimeMillis()));

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		// This posts to the same endpoint as getVerifyCode; the only difference in the form is the
		// optional access_token.
		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!noauth_getVerifyCode.do"),
				listener, params, errorListener);

		return request;
	}

	/**
	 * 获取验证码
	 */
	public static CommonRequest getEncodeVerifyCode(Listener<String> listener, String userName, String type,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("phoneno", Base642.encode(userName.getBytes()));
		params.put("type", type);
		params.put("commitTimeStamp", String.valueOf(System.currentTimeMillis()));

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		// The fields are the same as in getVerifyCode, but they go to the getEncodeVerifyCode
		// path.
		CommonRequest request = new CommonRequest(
				ApiConfig.resolveAdminUrl("customer!noauth_getEncodeVerifyCode.do"), listener, params, errorListener);

		return request;
	}

	/**
	 * 登录请求
	 */
	public static CommonRequest login(Listener<String> listener, String userName, String password, String cid,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// User name and password travel together in one field. encodePair encodes each one and
		// joins them with glue, so login(l, u, p, ...) sends foo as Base642(u) + glue +
		// Base642(p).
		params.put("foo", encodePair(userName, password));

		params.put("cid", cid);

		// A blank device id is replaced by the fixed DEVICEID_CANNOT_GET marker, so login always
		// sends a non-blank deviceId field.
		if (FormatUtils.isBlank(ZaishenghuoApplication.instance.getDeviceId2())) {
			params.put("deviceId", "DEVICEID_CANNOT_GET");
		} else {
			// getDeviceId2 is called again rather than cached, and whatever it returns at this
			// point is sent.
			params.put("deviceId", ZaishenghuoApplication.instance.getDeviceId2());
		}
		// Activation is sent as 1 when the application reports itself activated, and as 0
		// otherwise.
		params.put("activation", String.valueOf(ZaishenghuoApplication.instance.isActivated() ? 1 : 0));
		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!noauth_Login.do"), listener,
				params, errorListener);

		return request;
	}

	/**
	 *  登录请求
	 */
	public static CommonRequest verifyCodeLogin(Listener<String> listener, String phone, String verifycode, String cid,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// The shape matches login, with the verification code taking the password's place inside
		// foo. For example, phone P and code C give Base642(P) + glue + Base642(C).
		params.put("foo", encodePair(phone, verifycode));

		params.put("cid", cid);

		if (FormatUtils.isBlank(ZaishenghuoApplication.instance.getDeviceId2())) {
			params.put("deviceId", "DEVICEID_CANNOT_GET");
		} else {
			params.put("deviceId", ZaishenghuoApplication.instance.getDeviceId2());
		}
		params.put("activation", String.valueOf(ZaishenghuoApplication.instance.isActivated() ? 1 : 0));
		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		// The form is identical to login's, except for foo's second part, and it goes to the
		// VerifyCodeLogin path.
		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!noauth_VerifyCodeLogin.do"),
				listener, params, errorListener);

		return request;
	}
	/**
	 * 获取验证码
	 */
	public static CommonRequest getLoginVerifyCode(Listener<String> listener, String phoneno, String type,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// The fields are the same as in getVerifyCode, sent to the getLoginVerifyCode path.
		params.put("phoneno", Base642.encode(phoneno.getBytes()));
		params.put("type", type);
		params.put("commitTimeStamp", String.valueOf(System.currentTimeMillis()));

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(
				ApiConfig.resolveAdminUrl("customer!noauth_getLoginVerifyCode.do"), listener, params, errorListener);

		return request;
	}
	/**
	 * 注册请求
	 */
	public static CommonRequest register(Listener<String> listener, String userName, String password,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("foo", encodePair(userName, password));

		// Unlike login, there is no fallback for a blank device id here. The value from
		// getDeviceId2 is put as returned.
		params.put("deviceId", ZaishenghuoApplication.instance.getDeviceId2());

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!noauth_Reg.do"), listener,
				params, errorListener);

		return request;
	}

	public static CommonRequest resetPassword(Listener<String> listener, String userName, String verifyCode,
			String password, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// Three parts are joined as Base642(userName) + glue + Base642(verifyCode) + glue +
		// Base642(password). Swapping the arguments swaps their positions inside foo.
		params.put("foo", encodeTriple(userName, verifyCode, password));

		params.put("deviceId", ZaishenghuoApplication.instance.getDeviceId2());

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!noauth_resetPassword.do"),
				listener, params, errorListener);

		return request;
	}

	/**
	 * 注册请求
	 */
	public static CommonRequest registerV2(Listener<String> listener, String userName, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// Only the user name is encoded, so foo holds a single Base642 value with no glue
		// separator, unlike register.
		params.put("foo", Base642.encode(userName.getBytes()));

		params.put("deviceId", ZaishenghuoApplication.instance.getDeviceId2());

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!noauth_RegV2.do"), listener,
				params, errorListener);

		return request;
	}

	/**
	 * 获取区域
	 */
	public static CommonRequest getAreas(Listener<String> listener, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// With no other fields, sign receives a map that holds only platform.
		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("area!noauth_getAreas.do"), listener,
				params, errorListener);

		return request;
	}

	/**
	 * 获取区域（需要登录）
	 */
	public static CommonRequest getMobileAreas(Listener<String> listener, String token, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// This is the mobile_ variant of getAreas, and it adds access_token to the signed fields.
		params.put("access_token", token);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("area!mobile_getAreas.do"), listener,
				params, errorListener);

		return request;
	}

	/**
	 * 通过areaCode获取所在区
	 */
	public static CommonRequest getDistrictList(Listener<String> listener, String token, String areaCode,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);
		// getDistrictList and getDistrictByArea build identical forms and differ only in the
		// endpoint path.
		params.put("areaCode", areaCode);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("district!mobile_getDistrictList.do"),
				listener, params, errorListener);

		return request;
	}

	/**
	 * 通过areaCode获取所在区
	 */
	public static CommonRequest getDistrictByArea(Listener<String> listener, String token, String areaCode,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);
		params.put("areaCode", areaCode);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(
				ApiConfig.resolveAdminUrl("district!mobile_getDistrictByArea.do"), listener, params, errorListener);

		return request;
	}

	/**
	 * 通过districtCode获取其在的小区
	 */
	public static CommonRequest getCommunityList(Listener<String> listener, String token, String districtCode,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);
		// The district code is sent as given, without Base642 encoding.
		params.put("districtCode", districtCode);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(
				ApiConfig.resolveAdminUrl("community!mobile_getCommunityList.do"), listener, params, errorListener);

		return request;
	}

	/**
	 * 通过小区名称获取服务区域
	 */
	public static CommonRequest getServeAreaByName(Listener<String> listener, String token, String communityName,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);
		// The community name is put as passed in. Lookup is by name, not by code as in the other
		// area calls.
		params.put("communityName", communityName);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(
				ApiConfig.resolveAdminUrl("community!mobile_getServeAreaByName.do"), listener, params, errorListener);

		return request;
	}

	/**
	 * The form holds only token, platform and quanpicha. getPersonMain, getRecycleLog,
	 * getRecyclePeriod, freezePay, pay and others use the same three-field form and differ only in
	 * path.
	 */
	public static CommonRequest getAccount(Listener<String> listener, String token, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!mobile_account.do"), listener,
				params, errorListener);

		return request;
	}

	/**
	 * 获取个人主页信息
	 */
	public static CommonRequest getPersonMain(Listener<String> listener, String token, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!mobile_personMain.do"),
				listener, params, errorListener);

		return request;
	}

	/**
	 * 图片上传
	 */
	public static void uploadImage(String token, String key, byte[] bytes, Handler handler) {
		// This path builds an ordered NameValuePair list for HttpUtils.postMultipart, instead of
		// the map that CommonRequest takes.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", token));
		params.add(new BasicNameValuePair("name", key));

		params.add(new BasicNameValuePair("platform", "1"));
		// quanpicha here comes from ApiConfig.getQuanpichaToken, not from sign over the fields. No
		// signing step in this method sees token, name or platform.
		params.add(new BasicNameValuePair("quanpicha", ApiConfig.getQuanpichaToken()));

		// The URL is adminUrl concatenated with mobileupload directly, not built through
		// resolveAdminUrl. key is both the name field and the part name passed with the bytes, and
		// handler goes to postMultipart unchanged. The method returns nothing, so the caller has
		// no request object to dispatch or cancel.
		HttpUtils.postMultipart(ApiConfig.adminUrl + "mobileupload", params, key, bytes, handler);
	}

	/**
	 * 通过communityCode获取楼栋
	 */
	public static CommonRequest getBuildingList(Listener<String> listener, String token, String communityCode,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);
		// The community code selects which buildings are listed. It is sent as given, alongside
		// the token.
		params.put("communityCode", communityCode);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("building!mobile_getBuilingList.do"),
				listener, params, errorListener);

		return request;
	}

	public static CommonRequest editPersonInfo(Listener<String> listener, String token, String name, String ageRange,
			String gender, String headImage, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);

		// Each null profile field becomes an empty string, so name, gender, ageRange and photo are
		// always present in the signed form. Passing null clears a field rather than omitting it.
		if (name == null) {
			name = "";
		}
		params.put("name", name);

		if (gender == null) {
			gender = "";
		}
		params.put("gender", gender);

		if (ageRange == null) {
			ageRange = "";
		}

		params.put("ageRange", ageRange);

		if (headImage == null) {
			headImage = "";
		}

		// The head image value is sent under the key photo.
		params.put("photo", headImage);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!mobile_editPersonInfo.do"),
				listener, params, errorListener);

		return request;
	}

	/**
	 * Three methods post to customer!mobile_editPersonRecycleInfo.do with different field sets.
	 * This one sends the house address, stop flag and optional gender. editRecyclePeriod sends
	 * only the schedule, and editRecycleInfoWithHouse sends both plus a referee code.
	 */
	public static CommonRequest editHouseRecycleInfo(Listener<String> listener, String token, String districtCode,
			String communityCode, String buildingCode, String unit, String houseNumber, boolean isStop, int gender,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);
		params.put("districtCode", districtCode);
		params.put("communityCode", communityCode);
		params.put("buildingCode", buildingCode);
		params.put("unit", unit);
		// -1 表示不提交性别
		if (gender != -1)
			params.put("gender", String.valueOf(gender));
		params.put("houseNumber", houseNumber);
		// String.valueOf on a boolean gives the literal true or false, not the 1 or 0 used for
		// activation.
		params.put("isStop", String.valueOf(isStop));

		params.put("platform", "1");
		// activation must be put before sign is called. Its place among the other puts does not
		// matter, because a HashMap keeps no insertion order.
		params.put("activation", String.valueOf(ZaishenghuoApplication.instance.isActivated() ? 1 : 0));
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(
				ApiConfig.resolveAdminUrl("customer!mobile_editPersonRecycleInfo.do"), listener, params, errorListener);

		return request;
	}

	public static CommonRequest editRecyclePeriod(Listener<String> listener, String token, String recyclePeriod,
			String recycleDay, String recycleTimeQuantum, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);
		// The three schedule values are sent as plain strings, with no checks or conversion in
		// this method.
		params.put("recyclePeriod", recyclePeriod);
		params.put("recycleDay", recycleDay);
		params.put("recycleTimeQuantum", recycleTimeQuantum);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(
				ApiConfig.resolveAdminUrl("customer!mobile_editPersonRecycleInfo.do"), listener, params, errorListener);

		return request;
	}

	public static CommonRequest editRecycleInfoWithHouse(Listener<String> listener, String token, String districtCode,
			String communityCode, String buildingCode, String unit, String houseNumber, String recyclePeriod,
			String recycleDay, String recycleTimeQuantum, String refereeCode, boolean isStop,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);

		params.put("districtCode", districtCode);
		params.put("communityCode", communityCode);
		params.put("buildingCode", buildingCode);
		params.put("unit", unit);
		params.put("houseNumber", houseNumber);

		params.put("recyclePeriod", recyclePeriod);
		params.put("recycleDay", recycleDay);
		params.put("recycleTimeQuantum", recycleTimeQuantum);

		params.put("isStop", String.valueOf(isStop));

		// A blank referee code is sent as an empty string, so the refereeCode key is always
		// present.
		if (FormatUtils.isBlank(refereeCode)) {
			params.put("refereeCode", "");
		} else {
			params.put("refereeCode", refereeCode);
		}

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(
				ApiConfig.resolveAdminUrl("customer!mobile_editPersonRecycleInfo.do"), listener, params, errorListener);

		return request;
	}

	public static CommonRequest getPersonRecycleInfo(Listener<String> listener, String token,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);

		params.put("platform", "1");
		// activation is added here as well, read from the application at build time, in the same
		// way as login.
		params.put("activation", String.valueOf(ZaishenghuoApplication.instance.isActivated() ? 1 : 0));
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(
				ApiConfig.resolveAdminUrl("customer!mobile_getPersonRecycleInfo.do"), listener, params, errorListener);

		return request;
	}

	/**
	 * 下载消息通知
	 */
	public static CommonRequest getMessageList(Listener<String> listener, String token, int type, int page,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);

		// type and page are ints converted with String.valueOf, so page 2 is sent as "2". No range
		// check is made here.
		params.put("type", String.valueOf(type));

		params.put("page", String.valueOf(page));

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("message!mobile_getListMessage.do"),
				listener, params, errorListener);

		return request;
	}

	/**
	 * 会员卡消息通知
	 */
	public static CommonRequest getVipCardItems(Listener<String> listener, String token, int page,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);

		// The page is sent as a decimal string; this call has no type filter, unlike
		// getMessageList.
		params.put("page", String.valueOf(page));

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!mobile_getVipCardItems.do"),
				listener, params, errorListener);

		return request;
	}

	/**
	 * 会员卡消息通知
	 */
	public static CommonRequest getVipCardItemDetails(Listener<String> listener, String token, int page,
			int vipCardItemId, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);

		params.put("page", String.valueOf(page));

		// vipCardItemId picks the card item, and page pages through its details. Both are sent as
		// decimal strings.
		params.put("vipCardItemId", String.valueOf(vipCardItemId));

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(
				ApiConfig.resolveAdminUrl("customer!mobile_getVipCardItemDetails.do"), listener, params, errorListener);

		return request;
	}

	public static CommonRequest getMineActivity(Listener<String> listener, String token, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		// This path is resolved with resolveShopUrl, so the call goes to the shop base rather than
		// the admin base used by most methods here.
		CommonRequest request = new CommonRequest(ApiConfig.resolveShopUrl("mobile/mine/activity.do"), listener,
				params, errorListener);

		return request;
	}

	/**
	 * 获取小区的日程
	 */
	public static CommonRequest getSchedule(Listener<String> listener, String communityCode, String token,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);
		// The community code is sent as given. The token is put first, but with a HashMap the
		// order has no effect.
		params.put("communityCode", communityCode);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		// The endpoint path is fixed to getSchedule3.
		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("schedule!mobile_getSchedule3.do"),
				listener, params, errorListener);

		return request;
	}

	/**
	 * 获取回收记录
	 */
	public static CommonRequest getRecycleLog(Listener<String> listener, String token, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		// This is the same three-field form as getAccount, posted to the recycle log path.
		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!mobile_getRecycleLog.do"),
				listener, params, errorListener);

		return request;
	}

	/**
	 * 获取回收周期
	 */
	public static CommonRequest getRecyclePeriod(Listener<String> listener, String token, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		// The recycle period is fetched from the schedule endpoint, not from the customer one.
		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("schedule!mobile_getRecyclePeriod.do"),
				listener, params, errorListener);

		return request;
	}

	/**
	 * 获取大礼包
	 */
	public static CommonRequest getGift(Listener<String> listener, String token, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		// This is a shop call, resolved by resolveShopUrl under the auth path.
		CommonRequest request = new CommonRequest(ApiConfig.resolveShopUrl("auth/gift.do"), listener, params,
				errorListener);

		return request;
	}

	/**
	 * 按状态获取优惠券
	 */
	public static CommonRequest getCouponsByStatus(Listener<String> listener, String token, String status,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);

		// 记住我自己：每个请求都要有这个参数
		params.put("platform", "1");
		// couponStatus goes in before signing. This shop call names the field couponStatus, while
		// getCoupons uses coupon_status.
		params.put("couponStatus", status);

		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveShopUrl("auth/coupons.do"), listener, params,
				errorListener);

		return request;
	}

	/**
	 * 获取回收信息
	 */
	public static CommonRequest getRecycleInfoToHigh(Listener<String> listener, String token, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// platform is put ahead of access_token here; with a HashMap the put order has no effect
		// on what sign receives. The noauth_ path still gets the token.
		params.put("platform", "1");
		params.put("access_token", token);
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(
				ApiConfig.resolveAdminUrl("sharetotal!noauth_getRecycleInfo_ToHigh.do"), listener, params,
				errorListener);

		return request;
	}

	/**
	 * 分页获取优惠券
	 */
	public static CommonRequest getCoupons(Listener<String> listener, String token, String couponStatus,
			String pageNumber, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);
		// These keys use snake_case. pageNumber arrives as a String and is sent unchanged.
		params.put("coupon_status", couponStatus);
		params.put("page_number", pageNumber);

		// 记住我自己：每个请求都要有这个参数
		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));
		CommonRequest request = new CommonRequest(ApiConfig.resolveShopUrl("auth/mobile/page/coupons.do"), listener,
				params, errorListener);

		return request;
	}

	public static CommonRequest getMainMessage(Listener<String> listener, String token, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		// This is the same three-field form, aimed at the main message endpoint.
		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("message!mobile_getMainMessage.do"),
				listener, params, errorListener);

		return request;
	}

	/**
	 * 设置收货地址
	 */
	public static CommonRequest setAddress(Listener<String> listener, String token, String address,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);
		// The address is one string, sent as given. The path is noauth_, but access_token is still
		// included.
		params.put("address", address);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!noauth_address.do"), listener,
				params, errorListener);

		return request;
	}

	/**
	 * 冻结账目查看接口
	 */
	public static CommonRequest freezePay(Listener<String> listener, String token, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		// freezePay and pay share the same three-field form and differ only in the endpoint path.
		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!mobile_freezepay.do"),
				listener, params, errorListener);
		return request;
	}

	/**
	 * 查看账目接口
	 */
	public static CommonRequest pay(Listener<String> listener, String token, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!mobile_pay.do"), listener,
				params, errorListener);
		return request;
	}

	/**
	 * setPushSwitch and setPushState post to the same endpoint. This one sends the value under
	 * switch, and setPushState sends it under state.
	 */
	public static CommonRequest setPushSwitch(Listener<String> listener, String token, String state, String cid,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);
		params.put("switch", state);

		params.put("cid", cid);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!mobile_pushSwitch.do"),
				listener, params, errorListener);

		return request;

	}

	/**
	 * 设置推送状态（以state参数提交）
	 */
	public static CommonRequest setPushState(Listener<String> listener, String state, String cid, String token,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// The state value, push cid and token are put before platform and sign, so all of them are
		// covered by quanpicha.
		params.put("state", state);
		params.put("cid", cid);
		params.put("access_token", token);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!mobile_pushSwitch.do"),
				listener, params, errorListener);

		return request;
	}

	/**
	 * 关闭服务
	 */
	public static CommonRequest closePeriod(Listener<String> listener, String token, String reason,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);
		// The reason text is sent as given, with no length check.
		params.put("reason", reason);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!mobile_closePeriod.do"),
				listener, params, errorListener);
		return request;
	}

	/**
	 * 屏蔽开关
	 */
	public static CommonRequest blockSwitch(Listener<String> listener, String token, String switchValue, String reason,
			ErrorListener errorListener) {

		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);

		// 记住我自己：每个请求都要有这个参数
		params.put("platform", "1");
		// The switch value and the reason both go in before signing.
		params.put("switch", switchValue);
		params.put("reason", reason);
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!mobile_block.do"), listener,
				params, errorListener);

		return request;

	}

	/**
	 * 获取关闭服务的原因
	 */
	public static CommonRequest closePeriodReason(Listener<String> listener, String token, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);

		// 记住我自己：每个请求都要有这个参数
		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		// This is the same three-field form, aimed at the close-reason list path.
		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!mobile_closePeriodReason.do"),
				listener, params, errorListener);

		return request;

	}

	public static CommonRequest getBlockReason(Listener<String> listener, String token, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);

		// 记住我自己：每个请求都要有这个参数
		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		// This is the same three-field form, aimed at the block-reason list path.
		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!mobile_blockReason.do"),
				listener, params, errorListener);

		return request;

	}

	/**
	 * 发送现金红包
	 */
	public static CommonRequest sendCashRed(Listener<String> listener, String token, String openId, String amount,
			ErrorListener errorListener) {

		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);

		// openId and amount are passed as strings, with no formatting or validation here. The
		// request goes to cashred/send.do on the shop base.
		params.put("openId", openId);
		params.put("amount", amount);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveShopUrl("cashred/send.do"), listener, params,
				errorListener);
		return request;

	}

	/**
	 * 修改密码
	 */
	public static CommonRequest editPassword(Listener<String> listener, String token, String oldpass, String newpass,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		// 需要access_token
		params.put("access_token", token);

		// The old and new passwords share foo as Base642(oldpass) + glue + Base642(newpass), the
		// same pair format that login uses.
		params.put("foo", encodePair(oldpass, newpass));
		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("customer!mobile_editPassword.do"),
				listener, params, errorListener);
		return request;
	}

	/**
	 * 添加投诉
	 */
	public static CommonRequest addComplaint(Listener<String> listener, String token, String content, String taskId,
			ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", token);
		params.put("content", content);
		// taskId identifies the task the complaint refers to and is sent as a string along with
		// the content.
		params.put("taskId", taskId);

		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));

		CommonRequest request = new CommonRequest(ApiConfig.resolveAdminUrl("shop!mobile_AddComplaint.do"),
				listener, params, errorListener);

		return request;
	}

	// 各部分分别编码后以"glue"连接
	private static String encodePair(String a, String b) {
		// If either part is null, getBytes throws NullPointerException. The result is always
		// encoded a, then glue, then encoded b.
		StringBuilder str = new StringBuilder();
		str.append(Base642.encode(a.getBytes()));
		str.append("glue");
		str.append(Base642.encode(b.getBytes()));
		return str.toString();
	}

	/**
	 * This uses the same scheme with three parts and two glue separators. resetPassword is its
	 * only caller.
	 */
	private static String encodeTriple(String a, String b, String c) {
		StringBuilder str = new StringBuilder();
		str.append(Base642.encode(a.getBytes()));
		str.append("glue");
		str.append(Base642.encode(b.getBytes()));
		str.append("glue");
		str.append(Base642.encode(c.getBytes()));
		return str.toString();
	}

	public static CommonRequest getWeixinAccessToken(Listener<String> listener, String code, ErrorListener errorListener) {

		// The URL for the external OAuth access-token endpoint is assembled by hand as a query
		// string.
		StringBuilder url = new StringBuilder();
		String appid = "YOUR_WECHAT_APP_ID";
		String secret = "YOUR_WECHAT_APP_SECRET";
		url.append("https://api.weixin.qq.com/sns/oauth2/access_token?");
		url.append("appid=" + appid + "&");
		url.append("secret=" + secret + "&");
		// code is the authorization code passed in. With grant_type fixed, the URL ends with
		// &code=<code>&grant_type=authorization_code.
		url.append("code=" + code + "&");
		url.append("grant_type=" + "authorization_code");

		// This CommonRequest constructor takes no params map, so no platform, access_token or
		// quanpicha is added to this request.
		CommonRequest request = new CommonRequest(url.toString(), listener, errorListener);

		return request;
	}

}
