/*
 * Builds Volley request objects for the shop and admin back ends. Each static method fills a
 * string map with its own parameters, usually access_token, and always platform "1". It then
 * computes ApiConfig.sign over that map and stores the result under quanpicha. Next it resolves an
 * endpoint path through ApiConfig.resolveShopUrl or resolveAdminUrl. Finally it wraps URL and map
 * in a CommonRequest or MultipartRequestNew. The class keeps no state, and none of its methods
 * enqueues the request; it only returns a fresh object for the caller to submit.
 */
package com.brabera.zaishengzhan.request;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.data.json.ProductReview;
import com.brabera.zaishengzhan.data.json.RecoveryPeriod;
import com.brabera.zaishengzhan.data.json.ServiceReviewNew;
import com.brabera.zaishengzhan.data.json.ZaishengxiaInfo;
import com.brabera.zaishengzhan.network.request.CommonRequest;
import com.brabera.zaishengzhan.network.request.MultipartRequestNew;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.NonEmptyValueMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is a static factory and the class declares no fields, so calls never share data
 * with each other; the annotation silences deprecation warnings raised inside the class.
 */
@SuppressWarnings("deprecation")
public class ApiRequestFactory {

	/**
	 * The three int arguments are turned into decimal strings before being put, so giiadn 12 is
	 * sent as "12"; a plain HashMap is used here, so every key is put exactly as given.
	 */
	public static CommonRequest newGiantCountRequest(Listener<String> listener,String access_token,int giiadn,
			int oorapn,int opiine,ErrorListener errorListener){
		   Map<String, String> params = new HashMap<String,String>();	   
		   params.put("access_token", access_token);
		   params.put("giiadn", String.valueOf(giiadn));
		   params.put("oorapn", String.valueOf(oorapn));
		   params.put("opiine", String.valueOf(opiine));
			params.put("platform", "1");
		   // sign reads the map as it stands at this moment, which is why quanpicha is put after
		   // every other key in each method of this class; a key added later would be sent without
		   // having been part of the value computed here.
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("giant_count.do");
		   // Requests built from a Listener and an ErrorListener get no tag here, so they cannot
		   // be singled out later with RequestQueue.cancelAll(tag).
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	   }
	/**
	 * page_number and type are stringified, so page 2 of type 1 sends "2" and "1";
	 * newRedPacksPageRequest further down builds the same keys for the same endpoint.
	 */
	public static CommonRequest newRedPacksRequest(Listener<String> listener,String access_token,int page_number,int type,
			ErrorListener errorListener) {
		   Map<String, String> params = new NonEmptyValueMap<String,String>();	   
		   params.put("access_token", access_token);
		   params.put("page_number", String.valueOf(page_number));
		   params.put("type", String.valueOf(type));
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("auth/env_red_packs.do");
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	}
	
	/**
	 * Sends only access_token, platform and the signature; the endpoint path is the only thing
	 * that tells it apart from newCategoryRequest.
	 */
	public static CommonRequest newHomeIndexRequest(Listener<String> listener, String access_token,ErrorListener errorListener){
	   Map<String, String> params = new NonEmptyValueMap<String,String>();	   
	   params.put("access_token", access_token);
	   params.put("platform", "1");
	   params.put("quanpicha", ApiConfig.sign(params));
	   String url = ApiConfig.resolveShopUrl("home/index.do");
	   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
	   return request;
   }
	/**
	 * site is stringified, while code is added only when FormatUtils.isBlank does not report it
	 * blank, so a blank code leaves no code key for sign to see at all.
	 */
	public static CommonRequest newFlowCountRequest(Listener<String> listener, String access_token,String fwwzkpt, int site,
			String code,ErrorListener errorListener) {
		 Map<String, String> params = new HashMap<String,String>();	   
		 params.put("access_token", access_token);
		 params.put("fwwzkpt", fwwzkpt);
		 params.put("site", String.valueOf(site));
		   if(!FormatUtils.isBlank(code)){
			   params.put("code", code);
		   }
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("flow_count.do");
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	}
	/**
	 * keyword is put exactly as passed, so any filtering or trimming has to happen before this
	 * call.
	 */
	public static CommonRequest newSearchRequest(Listener<String> listener, String access_token,String keyword,
			ErrorListener errorListener) {
		   Map<String, String> params = new HashMap<String,String>();	  
		   params.put("keyword", keyword);
		   params.put("access_token", access_token);
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("search.do");
		   CommonRequest request = new CommonRequest(url, listener,  params, errorListener);
		   return request;
	}
	/**
	 * isTelShopping is always "0" here, and days and preSale_id are stringified, so days 7 and
	 * preSale_id 0 send "7" and "0" rather than leaving the keys out.
	 */
	public static CommonRequest newQuickCreateOrderRequest(Listener<String> listener, String access_token, 
			String product_sn, String shipping_method_code,int days,int preSale_id,ErrorListener errorListener) {
		   Map<String, String> params = new HashMap<String,String>();
		   params.put("product_sn", product_sn);
		   params.put("access_token", access_token);
		   params.put("platform", "1");
		   params.put("isTelShopping", "0");
		   params.put("shipping_method_code", shipping_method_code);
		   params.put("days", String.valueOf(days));
		   params.put("preSale_id", String.valueOf(preSale_id));
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("auth/order/quick_create.do");
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	}
	/**
	 * The page parameter is sent under the key pageNumber, while newMobileProductsRequest uses
	 * page_number for a different path; the server key depends on which factory is called.
	 */
	public static CommonRequest newProductsRequest( Listener<String> listener, String access_token,String code,String pageNumber,
			ErrorListener errorListener) {
		  Map<String,String> params=new HashMap<String, String>();
	      params.put("code", code);
	      params.put("access_token", access_token);
	      params.put("pageNumber", pageNumber);
	      params.put("platform", "1");
	      params.put("quanpicha", ApiConfig.sign(params));
	      String url = ApiConfig.resolveShopUrl("products.do");
	      CommonRequest request = new CommonRequest(url, listener, params, errorListener);
	      return request;
	}
	/**
	 * All five caller strings go into the map unchanged, and the endpoint lies under the auth/
	 * prefix like the other calls that act on the signed-in user.
	 */
	public static CommonRequest newScanRequest(Listener<String> listener, String access_token,String scan_type,
			String code,String user,String content,ErrorListener errorListener){
		   Map<String, String> params = new HashMap<String,String>();	  
		   params.put("access_token", access_token);
		   params.put("scan_type", scan_type);
		   params.put("code", code);
		   params.put("user", user);
		   params.put("content", content);
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("auth/scan.do");
		   CommonRequest request = new CommonRequest(url,listener,params,errorListener);
		   return request;
	}
	
	/**
	 * The same ApiResponseHandler is passed as both the success listener and the error listener,
	 * so it must implement both callbacks. The tag lets the caller cancel the request with
	 * RequestQueue.cancelAll(tag).
	 */
	public static CommonRequest newRecycleHomePageRequest(ApiResponseHandler<?> handler,String access_token, String tag){
		Map<String, String> params = new NonEmptyValueMap<String,String>();	   
	    params.put("access_token", access_token);
	    params.put("platform", "1");
	    params.put("quanpicha", ApiConfig.sign(params));
	    String url = ApiConfig.resolveAdminUrl("/recyclehomepageconfig!noauth_getRecycleHomePageActivity.do");
	    CommonRequest request = new CommonRequest(url, handler, params, handler);
	    request.setTag(tag);
	    return request;
	}
	/**
	 * type only picks the endpoint; the parameters are the same in every case. For example, 0
	 * gives auth/order/prepare/review.do, 1 gives perfect/review.do, and 2 gives view/review.do.
	 * Any other value matches no branch, so url keeps its empty initial value.
	 */
	public static CommonRequest newReviewByTypeRequest(ApiResponseHandler<?> handler, String access_token, 
			String item_id, int type, String tag) {
		Map<String,String> params = new NonEmptyValueMap<String,String>();
		params.put("access_token", access_token);
		params.put("item_id", item_id);
		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));
		String url="";
		// The signature was already computed above, which is possible because the branch changes
		// only the URL and never the map.
		if(type == 0){
			url = ApiConfig.resolveShopUrl("auth/order/prepare/review.do");
		}else if(type == 1){
		    url = ApiConfig.resolveShopUrl("auth/order/perfect/review.do");
		}else if(type == 2){
			url = ApiConfig.resolveShopUrl("auth/order/view/review.do");
		}
		CommonRequest request = new CommonRequest(url,handler,params,handler);
		request.setTag(tag);
		return request;
	}
	/**
	 * Looks up review data by order_sn.
	 */
	public static CommonRequest newReviewInfoRequest(ApiResponseHandler<?> handler, String access_token,
			String order_sn, String tag) {
		Map<String,String> params = new NonEmptyValueMap<String,String>();
		params.put("access_token", access_token);
		params.put("order_sn", order_sn);
		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));
		String url= ApiConfig.resolveShopUrl("auth/order/review/info.do");
		CommonRequest request = new CommonRequest(url,handler,params,handler);
		request.setTag(tag);
		return request;
	}
	/**
	 * Unlike the shop review calls above, this one goes to the admin host, and it sends both
	 * taskId and orderSn under camel-case keys.
	 */
	public static CommonRequest newTaskReviewRequest(ApiResponseHandler<?> handler,String access_token,String taskId,
			String orderSn, String tag) {
		Map<String, String> params = new NonEmptyValueMap<String,String>();	
		params.put("access_token", access_token);
		params.put("taskId", taskId);
		params.put("orderSn", orderSn);
		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));
		String url = ApiConfig.resolveAdminUrl("evaluatetag!mobile_taskReview.do");
		CommonRequest request = new CommonRequest(url, handler, params, handler);
		request.setTag(tag);
		return request;
	}
	/**
	 * taskType is sent as a parameter and also chooses the path. "0" or "1" give
	 * mobile_RecycleTwoPage, and "2" gives mobile_CallRecycleTwoPage. Any other value leaves url
	 * empty.
	 */
	public static CommonRequest newRecycleTwoPageRequest(
			ApiResponseHandler<RecoveryPeriod> handler, String access_token,
			String taskId, String taskType,String page, String tag) {
		Map<String,String> params = new NonEmptyValueMap<String,String>();
		params.put("access_token", access_token);
		params.put("taskId", taskId);
		params.put("taskType", taskType);
		params.put("page", page);
		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));
		String url = "";
		// The literal comes first in these equals calls, so a null taskType falls through every
		// branch instead of throwing.
		if("0".equals(taskType) || "1".equals(taskType)){
			url = ApiConfig.resolveAdminUrl("appmain2!mobile_RecycleTwoPage.do");
		}else if("2".equals(taskType)){
			url = ApiConfig.resolveAdminUrl("appmain2!mobile_CallRecycleTwoPage.do");
		}
		CommonRequest request = new CommonRequest(url, handler, params, handler);
		request.setTag(tag);
		return request;
	}
	/**
	 * The int tag decides both the endpoint and the extra keys, while requestTag is what gets
	 * attached to the Volley request. For example, tag 2 sends orderSn and reviewType to
	 * mobile_getHeroAndServiceReview, and tag 0 sends orderSn and type to
	 * mobile_getHeroReviewTags.
	 */
	public static CommonRequest newHeroReviewTagsRequest(ApiResponseHandler<?> handler, String access_token,
			String taskId, String orderSn, String type,String reviewType, int tag,String requestTag) {
		Map<String,String> params = new NonEmptyValueMap<String,String>();
		params.put("access_token", access_token);
		params.put("taskId", taskId);
		String url = "";
		if(tag == 0){
			params.put("orderSn", orderSn);
			params.put("type", type);
			url = ApiConfig.resolveAdminUrl("evaluatetag!mobile_getHeroReviewTags.do");
		}else if(tag == 1 || tag == 2){
			params.put("orderSn", orderSn);
			params.put("reviewType", reviewType);
			url = ApiConfig.resolveAdminUrl("evaluatetag!mobile_getHeroAndServiceReview.do");
		}
		// platform and the signature are added only after the branch, so whichever of type or
		// reviewType was put is included when sign runs.
		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));
		CommonRequest request = new CommonRequest(url, handler, params, handler);
		request.setTag(requestTag);
		return request;
	}
	/**
	 * review_image travels as an ordinary string parameter, unlike the multipart submit methods
	 * below, which send image bytes separately.
	 */
	public static CommonRequest newProductReviewsRequest( String access_token,String code,String pageNumber,String review_image,
			ApiResponseHandler<ProductReview> handler, String tag){
		Map<String, String> params = new NonEmptyValueMap<String,String>();
		params.put("access_token", access_token);
        params.put("code", code);
        params.put("pageNumber", pageNumber);
        params.put("review_image",review_image);
        params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));
        String url = ApiConfig.resolveShopUrl("product/reviews2.do");
        CommonRequest request = new CommonRequest(url, handler, params, handler);
        request.setTag(tag);
        return request;
	}
	/**
	 * The boolean chooses between the life cart and the partial cart. The recovery branch sends
	 * type "4" plus life_id to auth/life/cart/simple_add.do, and the other branch sends type "0"
	 * with no life_id. Each branch signs only after putting its own type, so the signature differs
	 * between the two.
	 */
	public static CommonRequest newCartAddRequest(boolean isAddRecoveryProduct, String access_token, String code, String quantity, 
			String lifeId, String tag, ApiResponseHandler<?> handler) {
        Map<String, String> params = new NonEmptyValueMap<String,String>();
        params.put("access_token", access_token);
        params.put("code", code);
        params.put("quantity", quantity);
        params.put("platform", "1");
        String url = "";
		if (isAddRecoveryProduct) {
			params.put("type", "4");
			params.put("life_id", lifeId);
	        params.put("quanpicha", ApiConfig.sign(params));
            url = ApiConfig.resolveShopUrl("auth/life/cart/simple_add.do");
            CommonRequest request = new CommonRequest(url, handler, params, handler);
            request.setTag(tag);
            return  request;
		}else{
			params.put("type", "0");
            params.put("quanpicha", ApiConfig.sign(params));
            url = ApiConfig.resolveShopUrl("auth/cart/partial/simple_add.do");
            CommonRequest request = new CommonRequest(url, handler, params, handler);
            request.setTag(tag);
            return request;
		}
	}
	/**
	 * Only the text fields go into the signed map. reviewImage and bitmapBytesList are handed
	 * straight to MultipartRequestNew, so they are not part of what sign sees.
	 */
	public static MultipartRequestNew newSaveHeroReviewRequest( ApiResponseHandler<String> handler, String access_token, String taskId,
			String grade, String orderSn, String tagTexts, String reviewType, String reviewText, String reviewImage,
			ArrayList<byte[]> bitmapBytesList, String tag) {
		Map<String, String> params = new NonEmptyValueMap<String,String>();
		params.put("access_token", access_token);
		params.put("taskId", taskId);
		params.put("grade", grade);
		params.put("orderSn", orderSn);
		params.put("tagTexts", tagTexts);
		params.put("reviewType", reviewType);
		params.put("reviewText", reviewText);
		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));
		String url = ApiConfig.resolveAdminUrl("evaluatetag!mobile_saveOrUpdateHeroAndServiceReview.do");
		MultipartRequestNew request = new MultipartRequestNew(url, handler, handler, reviewImage, bitmapBytesList, params, true);
        request.setTag(tag);
        // DefaultRetryPolicy takes the timeout in milliseconds, the retry count and a backoff
        // multiplier. That gives a 500-second timeout with zero retries, so the multiplier has no
        // effect.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0F));
        return request;
	}
	/**
	 * The content argument is sent under the key comment. paramName and files are passed to the
	 * multipart constructor rather than into the signed map.
	 */
	public static MultipartRequestNew newProductReviewSubmitRequest(ApiResponseHandler<String> handler, String access_token, String item_id, 
			String review_type, String tag_type,String tags, String content, String paramName, ArrayList<byte[]> files, String tag) {
		Map<String, String> params = new NonEmptyValueMap<String,String>();
		params.put("access_token", access_token);
		params.put("item_id", item_id);
		params.put("review_type", review_type);
		params.put("tag_type", tag_type);
		params.put("tags", tags);
		params.put("comment", content);
		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));
		String url = ApiConfig.resolveShopUrl("auth/order/review2.do");
        MultipartRequestNew request = new MultipartRequestNew(url, handler, handler,paramName , files,params);
        request.setTag(tag);
        // A 15-second timeout with zero retries, much shorter than the hero review upload above.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0F));
        return request;
	}
	/**
	 * Builds the same page_number, type, platform and signature set as newRedPacksRequest, for the
	 * same auth/env_red_packs.do path.
	 */
	public static CommonRequest newRedPacksPageRequest(Listener<String> listener, String access_token, int page_number,
			int type, ErrorListener errorListener) {
		   Map<String, String> params = new NonEmptyValueMap<String,String>();	   
		   params.put("access_token", access_token);
		   params.put("page_number", String.valueOf(page_number));
		   params.put("type", String.valueOf(type));
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("auth/env_red_packs.do");
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	}
	/**
	 * code is always sent, but access_token only when FormatUtils.isBlank does not report it
	 * blank. With no token the signed map holds just code and platform.
	 */
	public static CommonRequest newProductByCodeRequest(Listener<String> listener,String access_token, 
			String CODE, ErrorListener errorListener) {
		 Map<String, String> params = new HashMap<String,String>();
		   params.put("code", CODE);
		   if(!FormatUtils.isBlank(access_token)){
			   params.put("access_token", access_token);
		   }
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url=ApiConfig.resolveShopUrl("product.do");
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	}
	/**
	 * TextUtils.isEmpty is true for null or zero length, so life_id is put only when it has at
	 * least one character; keyword and access_token are put unconditionally.
	 */
	public static CommonRequest newLifeSearchRequest(Listener<String> listener, String access_token, 
			String keyword, String lifeId, ErrorListener errorListener) {
		   Map<String, String> params = new HashMap<String,String>();	  
		   params.put("keyword", keyword);
		   params.put("access_token", access_token);
		   if(!TextUtils.isEmpty(lifeId)){
			   params.put("life_id", lifeId);
		   }
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("mobile/search.do");
		   CommonRequest request= new CommonRequest(url, listener, params, errorListener);
		   return request;
	}
	/**
	 * All four extra strings are put as given into a plain HashMap, with no blank checks, before
	 * signing.
	 */
	public static CommonRequest newLifeCountRequest(Listener<String> listener,String access_token, String fwwzkpt,
			String lfyiitpee, String cnnotte, String reesraon, ErrorListener errorListener) {
		   Map<String, String> params = new HashMap<String,String>();
		   params.put("access_token", access_token);
		   params.put("fwwzkpt", fwwzkpt);
		   params.put("lfyiitpee", lfyiitpee);
		   params.put("cnnotte", cnnotte);
		   params.put("reesraon", reesraon);
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("life_count.do");
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	}
	/**
	 * Builds the same bare token, platform and signature set as the home index call, but returns a
	 * tagged request tied to an ApiResponseHandler.
	 */
	public static CommonRequest newCategoryRequest(ApiResponseHandler<?> handler, String access_token, String tag){
	   Map<String, String> params = new NonEmptyValueMap<String,String>();	   
	   params.put("access_token", access_token);
	   params.put("platform", "1");
	   params.put("quanpicha", ApiConfig.sign(params));
	   String url = ApiConfig.resolveShopUrl("mobile/category.do");
	   CommonRequest request = new CommonRequest(url, handler, params, handler);
	   request.setTag(tag);
	   return request;
    }
	/**
	 * Adds the caller's code to the bare set and targets mobile/lifeCategory.do on the shop host.
	 */
	public static CommonRequest newLifeCategoryRequest(ApiResponseHandler<?> handler,
			String access_token, String code, String tag){
	   Map<String, String> params = new NonEmptyValueMap<String,String>();	   
	   params.put("access_token", access_token);
	   params.put("code", code);
	   params.put("platform", "1");
	   params.put("quanpicha", ApiConfig.sign(params));
	   String url = ApiConfig.resolveShopUrl("mobile/lifeCategory.do");
	   CommonRequest request = new CommonRequest(url, handler, params, handler);
	   request.setTag(tag);
	   return request;
    }
	  /**
	   * Unlike the other handler-based factories, this one sets no tag, so the caller cannot
	   * cancel it by tag unless it sets one on the returned request.
	   */
	  public static CommonRequest newHeroEvaluateHomeRequest(
	  ApiResponseHandler<ZaishengxiaInfo> handler, String access_token,String heroId, String taskType, String loginName){	     
		    Map<String, String> params = new NonEmptyValueMap<String,String>();	   
		    params.put("access_token", access_token);
		    params.put("heroId", heroId);
		    params.put("taskType", taskType);
		    params.put("loginName",loginName);
		    params.put("platform", "1");
		    params.put("quanpicha", ApiConfig.sign(params));
	        String url = ApiConfig.resolveAdminUrl("evaluatetag!mobile_getHeroEvaluateHomePage.do");
	        CommonRequest request = new CommonRequest(url, handler, params, handler);	       			     
	        return request;
	    }
	/**
	 * page, taskType and image are all strings put as given. This is the paging call for the admin
	 * review list on appmain2.
	 */
	public static CommonRequest newNextReviewPageRequest(String access_token, String page, String taskType, String image,
			ApiResponseHandler<ServiceReviewNew> handler, String tag) {
	   Map<String, String> params = new NonEmptyValueMap<String,String>();	   
	   params.put("access_token", access_token);
	   params.put("page", page);
	   params.put("taskType", taskType);
	   params.put("image", image);
	   params.put("platform", "1");
	   params.put("quanpicha", ApiConfig.sign(params));
	   String url = ApiConfig.resolveAdminUrl("appmain2!mobile_nextReviewPage.do");
	   CommonRequest request = new CommonRequest(url, handler, params, handler);
	   request.setTag(tag);
	   return request;
	}
	/**
	 * Both access_token and life_id are optional. When both are blank, the signed map holds only
	 * platform, and the request carries just platform and quanpicha.
	 */
	public static CommonRequest newCartQuantityRequest(Listener<String> listener, String access_token, 
			String life_id, ErrorListener errorListener) {
		   Map<String, String> params = new HashMap<String,String>();
		   if(!FormatUtils.isBlank(access_token)){
			   params.put("access_token", access_token);
		   }
		   if(!FormatUtils.isBlank(life_id)){
			   params.put("life_id", life_id);
		   }
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("cart/cart_quantity.do");
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	}
	/**
	 * product_star is always "5", so a caller can supply only the comment text, not a rating.
	 */
	public static CommonRequest newProductCommentRequest(Listener<String> listener,
			String access_token, String product_id, String product_comment, ErrorListener errorListener) {
		   Map<String, String> params = new HashMap<String,String>();
		   params.put("product_id", product_id);
		   params.put("access_token", access_token);
		   params.put("product_star", "5");
		   params.put("product_comment", product_comment);
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("auth/order/review.do");
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	}
	/**
	 * Uses the same admin path as newRecycleTwoPageRequest with taskType "0" or "1", but sends no
	 * taskType key at all.
	 */
	public static CommonRequest newRecycleSubPageRequest(
			ApiResponseHandler<RecoveryPeriod> handler, String access_token,String taskId,String page, String tag) {
		Map<String,String> params = new NonEmptyValueMap<String,String>();
		params.put("access_token", access_token);
		params.put("taskId", taskId);
		params.put("page", page);
		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));
		String url = ApiConfig.resolveAdminUrl("appmain2!mobile_RecycleTwoPage.do");
		CommonRequest request = new CommonRequest(url, handler, params, handler);
		request.setTag(tag);
		return request;
	}
	/**
	 * The same pattern as newProductByCodeRequest, but the product is looked up by id, with
	 * access_token again included only when not blank.
	 */
	public static CommonRequest newProductByIdRequest(Listener<String> listener, String access_token, 
			String id, ErrorListener errorListener) {
		Map<String, String> params = new HashMap<String,String>();
		params.put("id", id);
		if(!FormatUtils.isBlank(access_token)){
		   params.put("access_token", access_token);
		}
		params.put("platform", "1");
		params.put("quanpicha", ApiConfig.sign(params));
		String url=ApiConfig.resolveShopUrl("product_by_id.do");
		CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		return request;
	}
	/**
	 * Unlike newFlowCountRequest, code is always put here, even when blank, and no site key is
	 * sent; both use flow_count.do.
	 */
	public static CommonRequest newFlowCountCodeRequest(Listener<String> listener,
			String access_token, String fwwzkpt, String code, ErrorListener errorListener) {
		   Map<String, String> params = new HashMap<String,String>();	   
		   params.put("access_token", access_token);
		   params.put("fwwzkpt", fwwzkpt);
		   params.put("code", code);
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("flow_count.do");
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	}
	/**
	 * Targets product/reviews.do with only code and the token, whereas newProductReviewsRequest
	 * uses reviews2.do with paging and an image flag.
	 */
	public static CommonRequest newProductReviewsListRequest(Listener<String> listener, String access_token,
			String code, ErrorListener errorListener){
	  Map<String,String> params=new HashMap<String, String>();
      params.put("code", code);
      params.put("access_token", access_token);
      params.put("platform", "1");
      params.put("quanpicha", ApiConfig.sign(params));
      String url = ApiConfig.resolveShopUrl("product/reviews.do");
      CommonRequest request = new CommonRequest(url, listener, params, errorListener);
      return request;
	}
	/**
	 * Builds the same keys and path as newMobileProductsPageRequest below, so either can serve a
	 * given page such as page_number "2".
	 */
	public static CommonRequest newMobileProductsRequest( Listener<String> listener, String access_token,String code,String page_number,
			ErrorListener errorListener) {
		  Map<String,String> params=new NonEmptyValueMap<String, String>();
	      params.put("access_token", access_token);
	      params.put("code", code);
	      params.put("page_number", page_number);
	      params.put("platform", "1");
	      params.put("quanpicha", ApiConfig.sign(params));
	      String url = ApiConfig.resolveShopUrl("mobile/products.do");
	      CommonRequest request = new CommonRequest(url, listener, params, errorListener);
	      return request;
	}
	/**
	 * Sends only product_sn and the token to quick_prepare.do, while newQuickCreateOrderRequest
	 * adds shipping, days and preSale_id for quick_create.do.
	 */
	public static CommonRequest newQuickPrepareRequest(Listener<String> listener,
			String access_token, String product_sn, ErrorListener errorListener) {
		   Map<String, String> params = new HashMap<String,String>();
		   params.put("product_sn", product_sn);
		   params.put("access_token", access_token);
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("auth/order/quick_prepare.do");
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	}
	/**
	 * Builds the same parameters and mobile/products.do endpoint as newMobileProductsRequest.
	 */
	public static CommonRequest newMobileProductsPageRequest( Listener<String> listener,
			String access_token,String code,String page_number,ErrorListener errorListener) {
		  Map<String,String> params=new NonEmptyValueMap<String, String>();
	      params.put("access_token", access_token);
	      params.put("code", code);
	      params.put("page_number", page_number);
	      params.put("platform", "1");
	      params.put("quanpicha", ApiConfig.sign(params));
	      String url = ApiConfig.resolveShopUrl("mobile/products.do");
	      CommonRequest request = new CommonRequest(url, listener, params, errorListener);
	      return request;
	}
	/**
	 * life_id is added only when TextUtils.isEmpty is false; the second put of access_token
	 * replaces the first with the same value before signing.
	 */
	public static CommonRequest newHotWordsRequest(Listener<String> listener,
			String access_token, String life_id, ErrorListener errorListener) {
		   Map<String, String> params = new HashMap<String,String>();
		   params.put("access_token", access_token);
		   if(!TextUtils.isEmpty(life_id)){
			   params.put("life_id", life_id);
		   }
		   params.put("access_token", access_token);
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("search/hot_words.do");
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	}
	/**
	 * sn and mail_info are put as given, with the signature added last as everywhere else in this
	 * class.
	 */
	public static CommonRequest newInvoiceMailRequest(Listener<String> listener,
			String access_token, String sn, String mail_info, ErrorListener errorListener) {
		   Map<String, String> params = new NonEmptyValueMap<String,String>();
		   params.put("access_token", access_token);
		   params.put("sn", sn);
		   params.put("mail_info", mail_info);
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("auth/order/invoice/mail.do");
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	}
	/**
	 * Shares the search/hot_words.do endpoint with newHotWordsRequest, but always sends rob_id and
	 * never life_id.
	 */
	public static CommonRequest newRobHotWordsRequest( Listener<String> listener,
			String access_token, String rob_id, ErrorListener errorListener) {
		   Map<String, String> params = new HashMap<String,String>();
		   params.put("access_token", access_token);
		   params.put("rob_id", rob_id);
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("search/hot_words.do");
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	}
	/**
	 * The smallest flow_count.do variant, carrying only the token, fwwzkpt and platform ahead of
	 * the signature.
	 */
	public static CommonRequest newFlowCountSimpleRequest(Listener<String> listener,
			String access_token, String fwwzkpt, ErrorListener errorListener) {
		   Map<String, String> params = new HashMap<String,String>();	   
		   params.put("access_token", access_token);
		   params.put("fwwzkpt", fwwzkpt);
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("flow_count.do");
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	}
	/**
	 * Sends code to auth/redpack/open.do after the token, with platform and the signature last as
	 * usual.
	 */
	public static CommonRequest newRedPackOpenRequest(Listener<String> listener,
			String access_token, String code, ErrorListener errorListener) {
		   Map<String, String> params = new NonEmptyValueMap<String,String>();	   
		   params.put("access_token", access_token);
		   params.put("code", code);
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("auth/redpack/open.do");
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	}

	/**
	 * Despite the get prefix, it only builds the request like the other factories; it fetches
	 * nothing until the caller submits it.
	 */
	public static CommonRequest getCoinsInfo(Listener<String> listener,
			String access_token, String type, ErrorListener errorListener) {
		   Map<String, String> params = new NonEmptyValueMap<String,String>();
		   params.put("access_token", access_token);
		   params.put("type", type);
		   params.put("platform", "1");
		   params.put("quanpicha", ApiConfig.sign(params));
		   String url = ApiConfig.resolveShopUrl("auth/coins/info.do");
		   CommonRequest request = new CommonRequest(url, listener, params, errorListener);
		   return request;
	}
}
