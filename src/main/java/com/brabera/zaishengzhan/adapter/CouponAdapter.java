/*
 * Shows a list of coupons and, when selection is on, lets the user pick them, checking each pick
 * with the server before marking it. setSelectable creates the two shared lists, coupons and
 * couponCodes, so it has to run before addCoupon, clearCoupons, getCoupons or any row click uses
 * them. setRequestQueue, setStoreId, setChannelCode and setServiceCode supply what the check
 * request sends. A pick adds its code to couponCodes and sends the whole list for validation. On
 * success, coupons is replaced with the list the server returns; a failed or empty answer takes
 * the code back out.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.item.CouponSimpleItem;
import com.brabera.zaishengzhan.data.json.CheckConpousJson;
import com.brabera.zaishengzhan.data.json.Coupon;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.request.OrderApi;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;

import java.util.ArrayList;

/**
 * @Name: CouponAdapter
 * @Description: 优惠券Adapter(选择优惠券用)
 */
public class CouponAdapter extends BaseListAdapter {

    //当前可用Coupon
    private ArrayList<Coupon> coupons;

    //当前可用Coupon码
    private ArrayList<String> couponCodes;

    /**
     * Latest parsed validation answer, overwritten by each response from either request path.
     */
    private CheckConpousJson checkResult;

    private boolean selectable = false;

    private boolean detailMode = false;

    private String storeId;

    private String channelCode;

    private String serviceCode;

    private RequestQueue requestQueue;

    //验证返回的优惠券总金额
    private float couponTotal;

    /**
     * Chooses which request checks a pick: true sends LifeOrderRequests.validateCoupon with the
     * store and codes, false sends OrderApi.validatePartialCoupons, which also carries the channel
     * and service codes.
     */
    private boolean useAltRequest = false;

    /**
     * Shared fallback for network errors. The per-click listener below dismisses the loading
     * dialog and undoes the added code before calling it.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            ToastUtils.showToastById(context, R.string.timeout_wait);
        }
    };
    public CouponAdapter(final Context context,
                         final ArrayList<?> dataList) {
        super(context, dataList);
    }

    @Override
    public void setRequestQueue(RequestQueue queue) {
        this.requestQueue = queue;
    }

    /**
     * Adds a coupon chosen beforehand to both lists, first normalising its price change text. A
     * leading "*" is dropped. If coupon_amount is not positive, it is filled from the absolute
     * price change truncated to an int: "*-5.8" becomes "-5.8", then 5.8, then 5. A value that
     * truncates to 0, such as "0.5", leaves the amount untouched. Float.parseFloat throws
     * NumberFormatException on text that is not a number.
     */
    public void addCoupon(Coupon coupon){
        if(coupon.pricechange.startsWith("*")) {
            coupon.pricechange = coupon.pricechange.substring(1,coupon.pricechange.length());
        }

        if(coupon.coupon_amount <= 0){
            int couponAmount = (int) Math.abs(Float.parseFloat(coupon.pricechange));
            if(couponAmount > 0) {
                coupon.coupon_amount = couponAmount;
                // coupon_code is copied from couponCode only when the amount is derived here.
                coupon.coupon_code = coupon.couponCode;
            }
        }
        coupons.add(coupon);
        couponCodes.add(coupon.couponCode);
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setAltRequest(boolean useAltRequest) {
        this.useAltRequest = useAltRequest;
    }

    public ArrayList<Coupon> getCoupons() {
        return coupons;
    }

    public void setServiceCode(String serviceId) {
        this.serviceCode = serviceId;
    }

    /**
     * Besides setting the flag, this replaces both lists with new empty ones, dropping any earlier
     * picks; addCoupon and the click handlers work on the lists it creates.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        couponCodes = new ArrayList<>();
        coupons = new ArrayList<>();
    }

    /**
     * Empties both lists in place, so the references handed out by getCoupons and getCouponCodes
     * see the change.
     */
    public void clearCoupons(){
        this.coupons.clear();
        couponCodes.clear();
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public ArrayList<String> getCouponCodes(){
        return couponCodes;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Rows are recycled, so checkbox visibility, background and texts are set again on each
        // call rather than only for new rows.
        final CouponSimpleItem couponItem = convertView == null ? new CouponSimpleItem(context)
                : (CouponSimpleItem) convertView;
        final Coupon coupon = (Coupon) dataList.get(position);
        //可选时 是否已选用
        if (selectable) {
            if(detailMode){
                couponItem.checkBox.setVisibility(View.GONE);
            }else{
                couponItem.checkBox.setVisibility(View.VISIBLE);
                couponItem.checkBox.setChecked(coupon.selected);
                // The listener captures this row's coupon, so a recycled row gets a new listener
                // each time it is bound.
                couponItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final CheckBox checkBox = ((CouponSimpleItem)view).checkBox;
                        // Unselecting is local only: the code and the coupon leave the lists with
                        // no server call.
                        if(coupon.selected){
                            couponCodes.remove(coupon.couponCode);
                            coupons.remove(coupon);
                            checkBox.setChecked(false);
                            coupon.selected = false;
                        }else{
                            //验证优惠券后再处理
                            loadingHelper.show(context);
                            // The code is added before the request so the server checks it
                            // together with the codes already picked; the error listener below
                            // removes it again.
                            couponCodes.add(coupon.couponCode);
                            final Response.ErrorListener requestErrorListener = new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(final VolleyError error) {
                                    loadingHelper.dismiss();
                                    couponCodes.remove(coupon.couponCode);
                                    errorListener.onErrorResponse(error);
                                }
                            };

                            if(useAltRequest){
                                requestQueue.add(LifeOrderRequests.validateCoupon(new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        loadingHelper.dismiss();
                                        if(FormatUtils.isBlank(response)){
                                            couponCodes.remove(coupon.couponCode);
                                            ToastUtils.showToastById(context, R.string.error_operating);
                                            return;
                                        }
                                        // On success the server's coupon list replaces coupons
                                        // wholesale, and couponTotal keeps the total amount the
                                        // server reports.
                                        checkResult = JsonParser.parseCheckCoupons(response);
                                        if(checkResult != null){
                                            if(checkResult.success){
                                                coupons.clear();
                                                coupons.addAll(checkResult.coupons);
                                                checkBox.setChecked(true);
                                                coupon.selected = true;
                                                couponTotal = checkResult.coupon_total_amount;
                                            }else{
                                                // A rejected pick is unchecked and the server's
                                                // message is shown.
                                                coupons.remove(coupon.couponCode);
                                                couponCodes.remove(coupon.couponCode);

                                                coupon.selected = false;
                                                checkBox.setChecked(false);

                                                ToastUtils.showToast(context,checkResult.msg);
                                            }
                                        }else{
                                            // A response that does not parse removes the code
                                            // without showing any message.
                                            couponCodes.remove(coupon.couponCode);
                                        }
                                    }
                                }, ZaishenghuoApplication.instance.getToken(), storeId, couponCodes,
                                        requestErrorListener));
                            }else{
                                if(couponCodes == null || couponCodes.isEmpty()){
                                    return;
                                }

                                // Same handling as the alternate path, but this request also sends
                                // the channel and service codes.
                                requestQueue.add(OrderApi.validatePartialCoupons(new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        loadingHelper.dismiss();
                                        if(FormatUtils.isBlank(response)){
                                            couponCodes.remove(coupon.couponCode);
                                            ToastUtils.showToastById(context, R.string.error_operating);
                                            return;
                                        }
                                        checkResult = JsonParser.parseCheckCoupons(response);
                                        if(checkResult != null){
                                            if(checkResult.success){
                                                coupons.clear();
                                                coupons.addAll(checkResult.coupons);
                                                checkBox.setChecked(true);
                                                coupon.selected = true;
                                                couponTotal = checkResult.coupon_total_amount;
                                            }else{
                                                coupons.remove(coupon.couponCode);
                                                couponCodes.remove(coupon.couponCode);

                                                coupon.selected = false;
                                                checkBox.setChecked(false);

                                                ToastUtils.showToast(context,checkResult.msg);
                                            }
                                        }else{
                                            couponCodes.remove(coupon.couponCode);
                                        }
                                    }
                                }, ZaishenghuoApplication.instance.getToken(), storeId, couponCodes, channelCode,
                                        serviceCode, requestErrorListener));
                            }
                        }
                    }
                });
            }
        }else{
            couponItem.checkBox.setVisibility(View.GONE);
        }

        // The status string must be numeric, or Integer.parseInt throws NumberFormatException.
        // 1001 gets the usable background with no stamp. 1002 and 1004 get the failed stamp, and
        // 1003 gets the used stamp. Any other value only sets the unusable background.
        switch (Integer.parseInt(coupon.status))
        {
            case 1001:
                couponItem.backLayout.setBackgroundResource(R.drawable.bg_coupons_can);
                couponItem.usedImage.setVisibility(View.GONE);
                break;
            case 1002:
                couponItem.usedImage.setVisibility(View.VISIBLE);
                couponItem.backLayout.setBackgroundResource(R.drawable.bg_coupons_cannt);
                couponItem.usedImage.setImageResource(R.drawable.img_coupon_has_fail);
                break;
            case 1003:
                couponItem.usedImage.setVisibility(View.VISIBLE);
                couponItem.backLayout.setBackgroundResource(R.drawable.bg_coupons_cannt);
                couponItem.usedImage.setImageResource(R.drawable.img_coupon_has_use);
                break;
            case 1004:
                couponItem.usedImage.setVisibility(View.VISIBLE);
                couponItem.backLayout.setBackgroundResource(R.drawable.bg_coupons_cannt);
                couponItem.usedImage.setImageResource(R.drawable.img_coupon_has_fail);
                break;
            default:
                couponItem.backLayout.setBackgroundResource(R.drawable.bg_coupons_cannt);
                break;
        }

        // The name goes in the price field, and the title plus the description, joined by one
        // space, go in the description field.
        couponItem.couponPrice.setText(coupon.name);
        couponItem.couponDescription.setText(coupon.title + " " + coupon.description);
        // The end time is the localized label with endTime appended directly after it.
        couponItem.couponEndTime.setText(context.getString(R.string.end_time) + coupon.endTime);

        // Only the last row shows its bottom line. For example, with 4 items only position 3 shows
        // it.
        if(position == dataList.size() - 1){
            couponItem.bottomLine.setVisibility(View.VISIBLE);
        }else{
            couponItem.bottomLine.setVisibility(View.GONE);
        }
        return couponItem;
    }
}
