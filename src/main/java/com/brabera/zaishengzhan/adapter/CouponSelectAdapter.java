/*
 * Shows coupons in one of three row layouts and, in selectable detail mode, lets the user toggle
 * each coupon, checking every change with the server. The constructor creates the shared coupons
 * and couponCodes lists, and addCoupon fills them with coupons chosen beforehand. A toggle edits
 * couponCodes and sends it to OrderApi.validatePartialCoupons. On success, setCoupons rebuilds
 * both lists from the server's answer; otherwise the edit is undone. setRequestQueue, setStoreId
 * and setServiceCode supply the request's inputs and must be called before a row is tapped.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.adapter.item.CouponItem;
import com.brabera.zaishengzhan.data.json.CheckConpousJson;
import com.brabera.zaishengzhan.data.json.Coupon;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.OrderApi;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;

import java.util.ArrayList;

/**
 * @Name: CouponSelectAdapter
 * @Description: 优惠券Adapter(选择优惠券用)
 */
public class CouponSelectAdapter extends BaseListAdapter {

    //当前可用Coupon
    private ArrayList<Coupon> coupons;

    //当前可用Coupon码
    private ArrayList<String> couponCodes;

    /**
     * Most recent parsed validation answer, replaced by each response.
     */
    private CheckConpousJson checkResult;

    private boolean selectable = false;

    private boolean detailMode = false;

    private String storeId;

    private String serviceCode;

    private RequestQueue requestQueue;

    /**
     * Shared network error handling: it dismisses the loading dialog and shows the timeout
     * message. The toggle listeners undo their code change before calling it.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            loadingHelper.dismiss();
            ToastUtils.showToastById(context, R.string.timeout_wait);
        }
    };
    /**
     * Both lists are created here, so addCoupon and the toggles can use them right after
     * construction.
     */
    public CouponSelectAdapter(final Context context,
                               final ArrayList<?> dataList) {
        super(context, dataList);

        couponCodes = new ArrayList<>();
        coupons = new ArrayList<>();
    }

    /**
     * Resolves a colour resource through the context's resources before applying it to the text.
     */
    private void setTextColorRes(TextView view,int colorRes){
        view.setTextColor(context.getResources().getColor(colorRes));
    }

    @Override
    public void setRequestQueue(RequestQueue queue) {
        this.requestQueue = queue;
    }

    /**
     * Copies the server's list into coupons and rebuilds couponCodes from each coupon's
     * coupon_code. Both lists stay in step, and any code the server left out disappears.
     */
    private void setCoupons(ArrayList<Coupon> coupons){
        this.coupons.clear();
        this.coupons.addAll(coupons);

        couponCodes.clear();
        for (Coupon coupon: this.coupons){
            couponCodes.add(coupon.coupon_code);
        }

    }

    /**
     * Binds the toggle for one row. Both directions change couponCodes first, so the request
     * carries the set of codes as it would be after the toggle. Both undo that change when the
     * check fails. An empty string is passed as the channel code.
     */
    private void bindSelectClick(CouponItem couponItem, final Coupon coupon){
        couponItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CheckBox checkBox = ((CouponItem)view).checkBox;
                if(coupon.selected){
                    // Removing the code first means the request asks the server to validate the
                    // coupons that would remain.
                    couponCodes.remove(coupon.coupon_code);
                    //查询剩余优惠券
                    loadingHelper.show(context);
                    // The checkbox and coupon.selected change only on success. On failure or a
                    // network error the row stays selected, and the code is put back into
                    // couponCodes.
                    requestQueue.add(OrderApi.validatePartialCoupons(new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loadingHelper.dismiss();
                            checkResult = JsonParser.parseCheckCoupons(response);
                            // A null parse result dismisses the loading dialog and puts the code
                            // back into couponCodes.
                            if(checkResult != null){
                                if(checkResult.success){
                                    setCoupons(checkResult.coupons);
                                    checkBox.setChecked(false);
                                    coupon.selected = false;
                                }else{
                                    couponCodes.add(coupon.coupon_code);
                                    ToastUtils.showToast(context,checkResult.msg);
                                }
                            }else{
                                couponCodes.add(coupon.coupon_code);
                            }
                        }
                    }, ZaishenghuoApplication.instance.getToken(), storeId, couponCodes,"",
                            serviceCode, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            couponCodes.add(coupon.coupon_code);
                            errorListener.onErrorResponse(error);
                        }
                    }));
                }else{
                    // Adding the code first sends the new pick together with the coupons already
                    // chosen.
                    couponCodes.add(coupon.coupon_code);
                    //查询剩余优惠券
                    loadingHelper.show(context);
                    requestQueue.add(OrderApi.validatePartialCoupons(new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loadingHelper.dismiss();
                            // A blank response takes the new code out of couponCodes, as the
                            // checkbox stays unchecked.
                            if(FormatUtils.isBlank(response)){
                                couponCodes.remove(coupon.coupon_code);
                                ToastUtils.showToastById(context, R.string.error_operating);
                                return;
                            }
                            checkResult = JsonParser.parseCheckCoupons(response);
                            if(checkResult != null){
                                if(checkResult.success){
                                    // On success the server list replaces both local lists, so
                                    // couponCodes can differ from what was sent.
                                    setCoupons(checkResult.coupons);
                                    checkBox.setChecked(true);
                                    coupon.selected = true;
                                }else{
                                    // A rejected pick only drops its code and shows the server
                                    // message; the checkbox was never checked.
                                    couponCodes.remove(coupon.coupon_code);
                                    ToastUtils.showToast(context,checkResult.msg);
                                }
                            }else{
                                couponCodes.remove(coupon.coupon_code);
                            }
                        }
                    }, ZaishenghuoApplication.instance.getToken(), storeId, couponCodes,"",
                            serviceCode, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error removes the added code before the shared handler
                            // dismisses the dialog.
                            couponCodes.remove(coupon.coupon_code);
                            errorListener.onErrorResponse(error);
                        }
                    }));
                }

            }
        });
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    /**
     * Adds a coupon chosen beforehand to both lists. When price_change is non-empty, a leading "*"
     * is dropped. A non-positive coupon_amount is then replaced by the absolute value truncated to
     * an int: "*10.9" gives 10, while "0.4" gives 0 and leaves the amount alone. Any exception in
     * this step, such as from unparsable text, is swallowed, and the coupon is still added.
     */
    public void addCoupon(Coupon coupon){
        try {
            if(!TextUtils.isEmpty(coupon.price_change)){
                if(coupon.price_change.startsWith("*")) {
                    coupon.price_change = coupon.price_change.substring(1,coupon.price_change.length());
                }

                if(coupon.coupon_amount <= 0) {
                    int couponAmount = (int) Math.abs(Float.parseFloat(coupon.price_change));
                    if(couponAmount > 0)
                        coupon.coupon_amount = couponAmount;
                }
            }
        }catch (Exception ignored){

        }

        coupons.add(coupon);
        couponCodes.add(coupon.coupon_code);
    }

    /**
     * Together with selectable, this flag decides which of the three row layouts getView builds.
     */
    public void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
    }

    /**
     * Returns the live list, so callers see later toggles and rebuilds from the server.
     */
    public ArrayList<Coupon> getCoupons() {
        return coupons;
    }

    public void setServiceCode(String serviceId) {
        this.serviceCode = serviceId;
    }

    /**
     * Only the flag changes here; unlike clearCoupons, both lists keep their contents.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Clears the coupon list and couponCodes together, keeping both list instances.
     */
    public void clearCoupons(){
        this.coupons.clear();
        couponCodes.clear();
    }

    public ArrayList<String> getCouponCodes(){
        return couponCodes;
    }

    //显示优惠券收据
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Rows are recycled, so margins, visibilities, backgrounds and colours are set again on
        // each bind according to the flags.
        final CouponItem couponItem = convertView == null ? new CouponItem(context)
                : (CouponItem) convertView;
        final Coupon coupon = (Coupon) dataList.get(position);
        //可选时 是否已选用
        if (selectable) {
            // Selectable rows move the price 25 scaled units in from the start edge;
            // non-selectable rows use 50.
            RelativeLayout.LayoutParams marginParams =  (RelativeLayout.LayoutParams) couponItem.couponPrice.getLayoutParams();
            marginParams.setMargins(DeviceUtils.scaleWidth(25),0,0,0);
            couponItem.couponPrice.setLayoutParams(marginParams);
            couponItem.arrowImage.setVisibility(View.GONE);
            // Selectable detail mode is the picking layout. The checkbox is shown with the
            // coupon's selected state and the toggle is bound. channel_type 0 picks the shop
            // artwork and any other value the service artwork. The date block is visible, and the
            // price block gets a bottom margin of 26 scaled units.
            if(detailMode){
                couponItem.checkBox.setVisibility(View.VISIBLE);
                couponItem.checkBox.setChecked(coupon.selected);
                bindSelectClick(couponItem,coupon);

                //虚线
                if(coupon.channel_type == 0){
                    couponItem.itemBackground.setBackgroundResource(R.drawable.img_bg_coupon_item_shop_choose);
                }else{
                    couponItem.itemBackground.setBackgroundResource(R.drawable.img_bg_coupon_item_service_choose);
                }
                // The bottom bar and the next image are hidden in the picking layout.
                couponItem.findViewById(R.id.llBottom).setVisibility(View.GONE);

                couponItem.couponDateLayout.setVisibility(View.VISIBLE);
                couponItem.couponDate.setText(coupon.end_time);
                couponItem.countdownDateText.setText(coupon.count_down_time);

                couponItem.findViewById(R.id.imgNext).setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)couponItem.findViewById(R.id.llPrice).getLayoutParams();
                params.setMargins(0,0,0, DeviceUtils.scaleWidth(26));
                couponItem.findViewById(R.id.llPrice).setLayoutParams(params);
            }else{
                // Selectable rows outside detail mode hide the checkbox, bind no toggle and show
                // parameter1 as red detail text.
                couponItem.checkBox.setVisibility(View.GONE);

                if (coupon.channel_type == 0 ){
                    couponItem.itemBackground.setBackgroundResource(R.drawable.img_bg_coupon_item_shop);
                }else{
                    couponItem.itemBackground.setBackgroundResource(R.drawable.img_bg_coupon_item_service);
                }
                couponItem.countdownText.setVisibility(View.GONE);
                // parameter2 equal to "0" hides the link. Any other value, null included, shows a
                // "go make up" link that opens the target given by item_type and item_param.
                // item_type must be numeric, or Integer.parseInt throws when the link is tapped.
                if("0".equals(coupon.parameter2)){
                    couponItem.findViewById(R.id.imgNext).setVisibility(View.GONE);
                    couponItem.couponEndTime.setVisibility(View.GONE);
                }else{
                    couponItem.findViewById(R.id.imgNext).setVisibility(View.VISIBLE);
                    couponItem.couponEndTime.setVisibility(View.VISIBLE);
                    couponItem.couponEndTime.setTextColor(getColor(R.color.green_text_title));
                    couponItem.couponEndTime.setText(getString(R.string.go_make_up));
                    couponItem.couponEndTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppNavigator.openByType(context, Integer.parseInt(coupon.item_type), coupon.item_param);
                        }
                    });
                }
                couponItem.findViewById(R.id.llBottom).setVisibility(View.VISIBLE);

                // The price block margin is reset to zero because a recycled row may carry the 26
                // unit margin set in detail mode.
                LinearLayout.LayoutParams startParams = (LinearLayout.LayoutParams)couponItem.findViewById(R.id.llPrice).getLayoutParams();
                startParams.setMargins(0,0,0,0);
                couponItem.findViewById(R.id.llPrice).setLayoutParams(startParams);

                couponItem.detailedDescription.setText(coupon.parameter1);
                setTextColorRes(couponItem.detailedDescription, R.color.app_red_titlebar_color);
            }

        }else{
            //不可选时 做区分
            if (coupon.channel_type == 0){
                couponItem.itemBackground.setBackgroundResource(R.drawable.img_bg_coupon_item_shop);
            }else{
                couponItem.itemBackground.setBackgroundResource(R.drawable.img_bg_coupon_item_service);
            }
            //竖线
            LinearLayout.LayoutParams startParams = (LinearLayout.LayoutParams)couponItem.findViewById(R.id.llPrice).getLayoutParams();
            startParams.setMargins(0,0,0,0);
            couponItem.findViewById(R.id.llPrice).setLayoutParams(startParams);


            // Non-selectable rows push the price further in, 50 scaled units against 25 for
            // selectable ones, and never show the checkbox.
            RelativeLayout.LayoutParams marginParams =  (RelativeLayout.LayoutParams) couponItem.couponPrice.getLayoutParams();
            marginParams.setMargins(DeviceUtils.scaleWidth(50),0,0,0);
            couponItem.couponPrice.setLayoutParams(marginParams);

            couponItem.checkBox.setVisibility(View.GONE);
            //显示详细
            if(detailMode){
                // In detail mode a tap opens the web view with the coupon's page. The address is
                // shopRootUrl, then path, then "?couponCode=" and the code, passed under the
                // "code" extra.
                couponItem.arrowImage.setVisibility(View.VISIBLE);
                couponItem.detailedDescription.setText(this.getString(R.string.detailed_description));
                setTextColorRes(couponItem.detailedDescription, R.color.text_grey);

                couponItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("code", ApiConfig.shopRootUrl + coupon.path +
                                "?couponCode=" + coupon.coupon_code);
                        context.startActivity(intent);
                    }
                });
                couponItem.detailedDescription.setVisibility(View.VISIBLE);
                couponItem.findViewById(R.id.ivDetailedDesArrow).setVisibility(View.VISIBLE);
            }else{
                couponItem.detailedDescription.setVisibility(View.GONE);
            }

            // Non-selectable rows show end_date here, while the picking layout shows end_time in
            // the date block.
            couponItem.couponEndTime.setText(coupon.end_date);

            // The countdown shows only in detail mode and only when count_down_time is non-empty.
            if(!TextUtils.isEmpty(coupon.count_down_time) && detailMode){
                couponItem.countdownText.setVisibility(View.VISIBLE);
                couponItem.countdownText.setText(coupon.count_down_time);
            }else{
                couponItem.countdownText.setVisibility(View.GONE);
            }

        }

        //若是详细
        if(detailMode){
            // Detail rows colour type, price and unit by channel_type: 0 for shop, anything else
            // for service. Title, description and end time are black.
            if (coupon.channel_type == 0 ){
                setTextColorRes(couponItem.couponType,R.color.product_review_tag_txt2);
                setTextColorRes(couponItem.couponPrice,R.color.product_review_tag_txt2);
                setTextColorRes(couponItem.couponUnit,R.color.product_review_tag_txt2);
            }else{
                setTextColorRes(couponItem.couponType,R.color.green_text_title);
                setTextColorRes(couponItem.couponPrice,R.color.green_text_title);
                setTextColorRes(couponItem.couponUnit,R.color.green_text_title);
            }
            setTextColorRes(couponItem.couponTitle,R.color.black);
            setTextColorRes(couponItem.couponDescription,R.color.black);
            setTextColorRes(couponItem.couponEndTime,R.color.black);
        }else{
            // Outside detail mode the row is greyed out, and the disabled background replaces
            // whatever background the branches above set.
            couponItem.couponDateLayout.setVisibility(View.GONE);
            setTextColorRes(couponItem.couponType,R.color.text_grey);
            setTextColorRes(couponItem.couponPrice,R.color.text_grey);
            setTextColorRes(couponItem.couponUnit,R.color.text_grey);
            setTextColorRes(couponItem.couponTitle,R.color.text_grey);
            setTextColorRes(couponItem.couponDescription,R.color.text_grey);
            couponItem.itemBackground.setBackgroundResource(R.drawable.img_bg_coupon_item_dis);
            couponItem.arrowImage.setVisibility(View.GONE);
            //详细说明跳转
            couponItem.findViewById(R.id.ivDetailedDesArrow).setVisibility(View.GONE);
        }

        // The type label shows channel, and the price field shows quota as given.
        couponItem.couponType.setText(coupon.channel);
        couponItem.couponPrice.setText(coupon.quota);

        // coupon_type 0 takes its unit from sign; any other type shows the localized yuan label.
        if(coupon.coupon_type == 0){
            couponItem.couponUnit.setText(coupon.sign);
        }else{
            couponItem.couponUnit .setText(getString(R.string.yuan2));
        }

        couponItem.couponTitle.setText(coupon.description);
        couponItem.couponDescription.setText(coupon.useable_range);

        return couponItem;
    }
}
