/*
 * Runs the confirmation screen for a service order, from the first prepare request through to
 * order submission and payment. On create it requests prepare data and binds it into the address,
 * service item grid, reservation day and period grids, discount rows, coupon and red packet rows
 * and the balance row, then computes the amount to pay. Coupons and red packets are chosen in
 * other activities and come back through onActivityResult; each change reruns refreshPriceSummary,
 * which recomputes the price, the balance applied and amountDue. Submitting checks the chosen
 * time, the agreement and the address, asks for confirmation (and asks again when deductions
 * exceed the price), then sends createOrder. submitListener then starts Alipay or Weixin payment
 * or goes straight to openPayResult, which finishes this screen. selectedDay, selectedPeriod and
 * periodId are shared by the checkbox grids and the time picker dialog, and a disabled submit
 * button marks a submit in flight.
 */
package com.brabera.zaishengzhan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.data.json.Coupon;
import com.brabera.zaishengzhan.data.json.Order;
import com.brabera.zaishengzhan.data.json.OrderPrepare;
import com.brabera.zaishengzhan.data.json.OrderPrepare.ReservationTime;
import com.brabera.zaishengzhan.data.json.OrderPrepare.ServiceItem;
import com.brabera.zaishengzhan.data.json.OrderPrepare.TimeQuantums;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.pay.PayResultListener;
import com.brabera.zaishengzhan.request.LifeOrderRequests;
import com.brabera.zaishengzhan.request.OrderApi;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.LoadingFailView;
import com.brabera.zaishengzhan.views.TitleBar;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.brabera.zaishengzhan.views.dialog.SelectTimeDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Implementing RefreshListener lets a pull on the scroll view reload the prepare data through
 * onRefresh.
 */
public class ServiceOrderConfirmActivity extends BaseActivity implements DragRefreshScrollView.RefreshListener{

    /**
     * Read by refreshPriceSummary, createOrder and openPayResult; set by balanceCheckListener,
     * overwritten in bindPrepareData, and forced false at submit when the applied balance is blank
     * or zero.
     */
    private boolean useBalance =false;

    /**
     * Codes as mapped in paymentListener: 1 is the cash radio button, 2 Alipay, 3 Weixin.
     * initViews sets 1 and bindPrepareData may force 2, so 0 only holds before initViews.
     */
    private int payMethod = 0;// 支付方式
    private boolean couponsChosen = false;// true表示选择了优惠券
    /**
     * Comes from the coupon chooser as "coupon_total_amount" and is subtracted in
     * refreshPriceSummary only while couponsChosen is true.
     */
    private float couponAmount = 0;// 全部优惠券的总面值
    /**
     * Read from the "is_one_buy" extra; when true, orderCode is also passed to the coupon chooser.
     */
    private boolean oneBuy = false;//标志是否一元购
    private boolean repairPhone = false;// 是否是手机维修

    /**
     * Set by submitListener; openPayResult reads it, so a submit response must have been parsed
     * before that method runs.
     */
    private Order order;//提交订单返回数据
    /**
     * Set by prepareListener. Many methods below read it without a null check, so they assume a
     * prepare response has already been bound.
     */
    private OrderPrepare orderPrepare;
    /**
     * Taken from the "code" extra and sent with both the prepare request and createOrder.
     */
    private String orderCode;
    /**
     * One handler serves several views and dispatches on the view id.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlToCoupons:
                    // The chooser opens only when the prepare data reports coupons.
                    if (orderPrepare != null && orderPrepare.hasCoupon) {
                        effectivePrice = effectivePrice + couponAmount;
                        Intent couponIntent = new Intent(ServiceOrderConfirmActivity.this, ChooseCouponsActivity2.class);
                        // The current selection is passed along so the chooser receives what was
                        // picked before.
                        if (coupons != null && !coupons.isEmpty()) { // 之前选择过的优惠券列表
                            Bundle data = new Bundle();
                            data.putSerializable("coupon_list", coupons);
                            couponIntent.putExtras(data);
                        }
                        couponIntent.putExtra("is_service", true);
                        if(oneBuy){// 一元购传递code值
                            couponIntent.putExtra("code", orderCode);
                        }
                        // Request code 9 is matched in onActivityResult, which reads coupon_list,
                        // coupon_total_amount and an optional env_red_pack_code.
                        startActivityForResult(couponIntent, 9);
                    }
                    break;
                case R.id.rlToRedPacket:
                    // Request code 12 is matched in onActivityResult, which reads code, price,
                    // unopened_pack_num and available_num; the current redPacketCode goes along.
                    Intent packetIntent = new Intent(ServiceOrderConfirmActivity.this, RedPacketsActivity.class);
                    packetIntent.putExtra("can_choose", true);
                    packetIntent.putExtra("code", redPacketCode);
                    startActivityForResult(packetIntent, 12);
                    break;
                // Checks run in order and each failure returns without a request: with no period
                // the time picker opens instead of an error, then the agreement box, the address
                // length, the "unknow" placeholder, and the other-address text.
                case R.id.btnSumbitOrder:
                    if (orderPrepare != null) {
                        // A blank selectedPeriod means no time was chosen from either the period
                        // grid or the picker.
                        if (FormatUtils.isBlank(selectedPeriod)) {
                            showTimePicker();
                            return;
                        }
                        if (!agreeCheckBox.isChecked()) {
                            ToastUtils.showToastById(ServiceOrderConfirmActivity.this, R.string.agress_for_submission_reservation);
                            return;
                        }
                        // 收件人信息不完整时
                        if (orderPrepare.userInfo.address.length() <= 5) {
                            ToastUtils.showToastById(ServiceOrderConfirmActivity.this, R.string.empty_info);
                            return;
                        }
                        // 收件人信息未完完善
                        if (orderPrepare.userInfo.address.equals(getString(R.string.unknow))) {
                            ToastUtils.showToastById(ServiceOrderConfirmActivity.this, R.string.not_yet_opened);
                            return;
                        }
                        // balanceAsString returns the balance field, which refreshPriceSummary
                        // leaves holding the amount to apply; "0.0" parses to 0 and clears
                        // useBalance, so createOrder then sends 0.
                        if (FormatUtils.isBlank(balanceAsString()) || Float.parseFloat(balanceAsString()) == 0) {
                            useBalance = false;
                        }
                        // couponCodes stays null when no coupon is chosen, and null is passed on
                        // to createOrder.
                        String[] couponCodes = null;
                        if (couponsChosen) {
                        	couponCodes = new String [coupons.size()];
                        	for(int i=0;i<coupons.size();i++){
                        		couponCodes[i] = coupons.get(i).coupon_code;
                        	}
                        	
                        }
                        // The tracking request goes out here, before the other-address check, so
                        // it is sent even when that check fails.
                        pendingSubmit = true;// 在提交按钮点击时将值改为true
                        AppNavigator.requestByFourValues("", orderPrepare.life_type, buildTrackingKey(), pendingSubmit + "", requestQueue);
						// The values are copied into final locals so that the anonymous listeners
						// below can capture them.
						final String[] codes = couponCodes;
						String address = null;
						// postAddress stays null unless the other-address box is checked, and then
						// it needs at least five characters.
						if(otherAddressCheck.isChecked()){
							address = otherAddressEdit.getText().toString();

							if(TextUtils.isEmpty(address)||address.length()<5){
								ToastUtils.showToastById(ServiceOrderConfirmActivity.this, R.string.input_right_address);
								return;
							}
						}
						// The dialog shows the chosen day and period; the cancel button has no
						// listener, and only the confirm button goes on.
						final CommonDialog dialog = CommonDialog.create(ServiceOrderConfirmActivity.this);
						dialog.setTitleText(getString(R.string.success_operating));
						dialog.setDescriptionOnly(getString(R.string.expected_time_home2)+selectedDay+" "+selectedPeriod+"\n"+getString(R.string.confirm_service, orderPrepare.category_name));
						dialog.setButtonTexts(getString(R.string.dlg_cancel), getString(R.string.dlg_confirm));
						final String postAddress = address;
						dialog.setButtonListeners(null, new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								progressDialog.show(ServiceOrderConfirmActivity.this);
								// The button stays disabled while the request is in flight. The
								// failure paths in submitListener, submitErrorListener and the
								// "think again" button in checkBalanceThen enable it again, and
								// onResume reads this state.
								submitButton.setEnabled(false);
								// checkBalanceThen runs the callback at once unless amountDue is
								// negative, in which case it asks the user once more.
								checkBalanceThen(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										requestQueue.add(LifeOrderRequests.createOrder(submitListener,
                                                ZaishenghuoApplication.instance.getToken(),
                                                payMethod,
												useBalance ? Float.parseFloat(balanceAsString()) : 0,
												orderPrepare.userInfo.name,
												codes,
												selectedPeriod,
                                                periodId,
												postAddress,
												orderCode,
												redPacketCode,
												submitErrorListener));
									}
								});
							}
						});
						dialog.show();
                    }
                    break;
                // Hides the overlay and stores "is_first_use_red" as false in AppPreferences.
                case R.id.btnCloseMasked:
                    findViewById(R.id.rlMaskedLayout).setVisibility(View.GONE);
                    AppPreferences.getInstance(ServiceOrderConfirmActivity.this).putBoolean("is_first_use_red", false);
                    break;
                case R.id.etRecoveryPeriod:
                    showTimePicker();
                    break;
                case R.id.tvAgreeService:
                    Intent intent = new Intent(ServiceOrderConfirmActivity.this,WebViewActivity.class);
                    intent.putExtra("code", "");
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every response dismisses the progress dialog and ends the refresh. A blank body shows a
     * network toast. An error (errorCode not 0 and success false) shows the server message and
     * finishes the screen; any other parsed result is bound. A null parse changes nothing else.
     */
    private Response.Listener<String> prepareListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismissDialog();
            refreshScrollView.finishRefresh();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(ServiceOrderConfirmActivity.this, R.string.net_error);
            } else {
                orderPrepare = JsonParser.parseOrderPrepare(response);
                if (orderPrepare != null) {
                    if (orderPrepare.errorCode != 0 && !orderPrepare.success) {
                        ToastUtils.showToast(ServiceOrderConfirmActivity.this, orderPrepare.msg);
                        finish();
                    } else {
                        bindPrepareData();
                    }
                }
            }
        }

    };

    /**
     * A blank body, a null parse or an error enables submit again. On success the payment path
     * follows payMethod and whether parameters came back. For example, payMethod 2 with null
     * parameters logs "pay_method_df" and opens the result as paid.
     */
    private Response.Listener<String> submitListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismissDialog();
            if (FormatUtils.isBlank(response)) {
                submitButton.setEnabled(true);
                ToastUtils.showToastById(ServiceOrderConfirmActivity.this, R.string.net_error);
            } else {
                order = JsonParser.parseOrder(response);
                if (order != null) {
                    if (order.errorCode != 0 && !order.success) { // 失败
                        submitButton.setEnabled(true);
                        ToastUtils.showToast(ServiceOrderConfirmActivity.this, order.msg);
                    } else {
                        if (payMethod == 2 && order.parameters != null) {
                            MobclickAgent.onEvent(ServiceOrderConfirmActivity.this, "pay_method_ali");
                            OrderApi.payWithAlipay(ServiceOrderConfirmActivity.this, order.parameters.order, payListener);
                        } else if (payMethod == 3 && order.parameters != null) {
                            MobclickAgent.onEvent(ServiceOrderConfirmActivity.this, "pay_method_wx");
                            OrderApi.payWithWeixin(ServiceOrderConfirmActivity.this, order.parameters, payListener);
                        } else {
                            MobclickAgent.onEvent(ServiceOrderConfirmActivity.this, "pay_method_df");
                            openPayResult(true);
                        }
                    }
                } else { // 失败
                    submitButton.setEnabled(true);
                }
            }
        }
    };

    /**
     * Both outcomes open the result screen; a failure also shows a toast.
     */
    private PayResultListener payListener = new PayResultListener() {

        @Override
        public void payFail() {
            openPayResult(false);
            ToastUtils.showToastById(ServiceOrderConfirmActivity.this, R.string.pay_fail);
        }

        @Override
        public void paySuccess() {
            openPayResult(true);
        }
    };

    /**
     * Unchecking enables the first three children of paymentGroup, which are cast to RadioButton;
     * checking leaves them as they are. Both cases recompute prices.
     */
    private CompoundButton.OnCheckedChangeListener balanceCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                useBalance = true;
            } else {
                useBalance = false;
                ((RadioButton) paymentGroup.getChildAt(0)).setEnabled(true);
                ((RadioButton) paymentGroup.getChildAt(1)).setEnabled(true);
                ((RadioButton) paymentGroup.getChildAt(2)).setEnabled(true);
            }
            refreshPriceSummary();
        }
    };

    /**
     * Unknown ids leave payMethod unchanged.
     */
    private RadioGroup.OnCheckedChangeListener paymentListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbWeixin:
                    payMethod = 3;
                    break;
                case R.id.rbAlipass:
                    payMethod = 2;
                    break;
                case R.id.rbCarshON:
                    payMethod = 1;
                    break;
            }
        }
    };

	/**
	 * Handles a Volley error on submit by enabling the button again, and shows the failure view
	 * when a loading view exists.
	 */
	protected Response.ErrorListener submitErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			submitButton.setEnabled(true);
			progressDialog.dismissDialog();
			ToastUtils.showToastById(ServiceOrderConfirmActivity.this, R.string.error_operating);
			if (loadingView != null) {
				loadingView.hide();
				loadingFailView.show();
				emptyView.setVisibility(View.GONE);
			}
		}
	};
    private Button closeMaskButton;
    private LinearLayout redPacketLayout;
    private TextView redCountText;
    private TextView redInfoText;
    private TextView redDeratingText;
    private boolean hasRedPacket;
    private String redPacketCode;
    /**
     * Set from the prepare data or from either chooser's result, and cleared by resetRedPacket.
     */
    private float redAmount;//环保红包面值
	/**
	 * The price after coupon and red packet but before balance, set at the end of
	 * refreshPriceSummary. A negative value means the deductions exceed the price, which makes
	 * checkBalanceThen show its extra dialog.
	 */
	private float amountDue;
	private CheckBox balanceCheck;
	private TextView balanceSumText;
	private TextView balanceUseText;
	/**
	 * Reused by buildTrackingKey, which clears it on each call.
	 */
	private StringBuffer summaryBuffer;
	private TextView addressText;
	private TextView couponsInfoText;
	private TextView serviceText;
	private TextView serviceSumText;
	private TextView activitiesDeratingText;
	private TextView accountArrivedText;
	private TextView actuallyPaidText;
	private TextView balanceText;
	private RadioGroup paymentGroup;
	private Button submitButton;
	private EditText recoveryPeriodEdit;
	private RadioButton alipayRadioButton;
	private RadioButton cashRadioButton;
	/**
	 * The id of the chosen period; unchecking a day resets it to 0.
	 */
	private int periodId;
	private LinearLayout couponsLayout;
	private LinearLayout serviceItemBox;
	private LinearLayout dayBox;
	private LinearLayout periodBox;
	private CheckBox currentAddressCheck;
	private CheckBox otherAddressCheck;
	private EditText otherAddressEdit;
	private CheckBox agreeCheckBox;
	private TextView agreeServiceText;
	private SelectTimeDialog timePicker;
	private ArrayList<Coupon> coupons;
	private float effectivePrice;// 实付款
    private TextView couponDeratingText;

    /**
     * Set false when a period is checked and true on submit, and sent as text in the tracking
     * request.
     */
    private boolean pendingSubmit; // 在提交按钮点击时为true
	/**
	 * Null or blank means no time is chosen yet; unchecking a day clears it.
	 */
	private String selectedPeriod;
	private String selectedDay;
	/**
	 * Not the account balance once refreshPriceSummary has run: each refresh parses
	 * orderPrepare.balance again and then may cut it down to the price or to 0.
	 */
	private float balance;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_order_confirm_super, true);
		initViews();
		loadPrepareData();
	}

	@Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!submitButton.isEnabled() && payMethod == 3 && order != null) { // no order while the submit is in flight
			openPayResult(false);
			ToastUtils.showToastById(this,R.string.pay_fail);
		}
	}

    /**
     * Builds a quarter-screen-wide day cell. A tap toggles the box before onClick runs, so tapping
     * a checked day unchecks it, which clears the period, and onClick then checks it again and
     * rebuilds the period grid. Checking a day sets selectedDay with newlines turned into spaces
     * (for example "A\nB" becomes "A B") and fills the periods for the box text.
     */
    private View createDayView(final ReservationTime time){
        View ret = LayoutInflater.from(this).inflate(R.layout.check_box_service_day, null);
        ret.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth()/4,LinearLayout.LayoutParams.MATCH_PARENT));
        final CheckBox dayCheckBox = (CheckBox)ret.findViewById(R.id.cbServiceDay);

		if (time.isDiscount){
			ret.findViewById(R.id.ivDiscount).setVisibility(View.VISIBLE);
		}else{
			ret.findViewById(R.id.ivDiscount).setVisibility(View.GONE);
		}
        dayCheckBox.setText(time.time);
        dayCheckBox.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                DebugLog.logDebug("ServiceOrderConfirmActivity", "v.getTag()=" + v.getTag());
                if (!dayCheckBox.isChecked()){
                    dayCheckBox.setChecked(true);
                }
            }
        });
        dayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugLog.logDebug("ServiceOrderConfirmActivity", "buttonView.getTag()=" + buttonView.getTag());
                if(isChecked){
                    selectedDay = time.time.replace("\n", " ");
                    buttonView.setBackgroundColor(colorOf(R.color.green_text_title));
                    buttonView.setTextColor(colorOf(R.color.white));
                    fillPeriods(buttonView.getText().toString());
                }else{
                	periodId = 0;
                	selectedPeriod = null;
                    buttonView.setBackgroundColor(colorOf(R.color.white));
                    buttonView.setTextColor(colorOf(R.color.black));
                }
            }
        });
        return ret;
    }
    
    /**
     * Builds a square quarter-width cell with an icon one fifth of the screen wide, centred, and
     * the quantity. Tapping opens product detail only for items with isIncrease.
     */
    private View createItemView(final ServiceItem item){
        View ret = LayoutInflater.from(this).inflate(R.layout.item_service_order_confirm, null);
        ret.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth()/4,DeviceUtils.getScreenWidth()/4)); 
        ImageView imageView = (ImageView) ret.findViewById(R.id.ivItemIcon);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceUtils.getScreenWidth()/5,DeviceUtils.getScreenWidth()/5);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
        TextView tvCount = (TextView) ret.findViewById(R.id.tvItemCount);
        ImageLoader.getInstance().displayImage(item.image, imageView, ImageOptions.getInstance().shoppingSmallOptions);
        tvCount.setText(String.valueOf(item.quantity));
        imageView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                if(item.isIncrease){
                    
                    Intent intent = new Intent(ServiceOrderConfirmActivity.this,ProductDetailActivityNew.class);
                    intent.putExtra("cantBuy", false);
                    intent.putExtra("code", item.code);
                    startActivity(intent);
                }
            }
        });
        return ret;
    }
    
    /**
     * Builds one period checkbox with a transparent button drawable. A usable period consumes
     * every touch and only ever checks itself, so a tap cannot uncheck it. Checking it unchecks
     * the other periods, records the id and label, and sends the tracking request with
     * pendingSubmit false. An unusable period is disabled and grey, and any touch only shows a
     * toast.
     */
    private CheckBox createPeriodBox(final TimeQuantums time_quantum,final String day){
        final CheckBox ret = new CheckBox(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth()/4,LinearLayout.LayoutParams.MATCH_PARENT);
        ret.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
        ret.setLayoutParams(params);
        ret.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ret.setGravity(Gravity.CENTER);
        ret.setEnabled(time_quantum.usable);
        if(time_quantum.usable){
            ret.setText(time_quantum.time_quantum + "\n" +getString(R.string.can_choose));
            ret.setTextColor(colorOf(R.color.black));
            ret.setOnTouchListener(new OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(!ret.isChecked()){
                        ret.setChecked(true);
                    }
                    return true;
                }
            });
            ret.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                	if(isChecked){
                		pendingSubmit = false;
                        buttonView.setBackgroundColor(colorOf(R.color.green_text_title));
                        buttonView.setTextColor(colorOf(R.color.white));
                        // Both the argument and each tag are day plus the full box text, so only
                        // this box keeps its check.
                        uncheckOtherPeriods(day+buttonView.getText().toString());
                        periodId = time_quantum.time_quantum_id;
                        selectedPeriod = time_quantum.time_quantum;
                        AppNavigator.requestByFourValues("", orderPrepare.life_type, buildTrackingKey(), pendingSubmit + "", requestQueue);
                    }else{
                        buttonView.setBackgroundColor(colorOf(R.color.white));
                        buttonView.setTextColor(colorOf(R.color.black));
                    }
                }
            }); 
        }else{
            ret.setTextColor(colorOf(R.color.text_grey2));
            ret.setText(time_quantum.time_quantum+"\n"+getString(R.string.cant_choose));
            ret.setOnTouchListener(new OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ToastUtils.showToastById(ServiceOrderConfirmActivity.this, R.string.period_is_not_optional);
                    return true;
                }
            });
        }
        // The tag is set after the text, so it includes the "can choose" or "cannot choose"
        // suffix.
        ret.setTag(day+ret.getText().toString());
        ret.setBackgroundColor(colorOf(R.color.white));
        return ret;
    }

	/**
	 * Unchecks the other days, clears the period grid and lays out the day's periods four to a row
	 * with dividers. For example, six periods give ceil(6/4) = 2 rows: row 0 holds indexes 0 to 3,
	 * and row 1 holds 4 and 5 because j stays below 6 - 4 = 2. A day not found leaves the grid
	 * empty.
	 */
	private void fillPeriods(String day) {
        uncheckOtherDays(day);
        periodBox.removeAllViews();
        ReservationTime reservationTime = findTimeByDay(day);
        if(reservationTime != null){
        	int rowNum =  (int) Math.ceil(reservationTime.time_quantums.size()/4f);
        	rowNum = rowNum==0?reservationTime.time_quantums.size():rowNum;
            for(int i=0;i<rowNum;i++){
            	LinearLayout layout = new LinearLayout(this);
            	layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(DeviceUtils.getScreenWidth()/6.32)));
            	layout.setOrientation(LinearLayout.HORIZONTAL);
            	layout.addView(createPeriodBox(reservationTime.time_quantums.get(i*4), day));
            	layout.addView(createVerticalDivider());
            	for(int j=1;j<4 && j<reservationTime.time_quantums.size()-i*4;j++){
            		layout.addView(createPeriodBox(reservationTime.time_quantums.get(i*4+j), day));
                    layout.addView(createVerticalDivider());
            	}
            	periodBox.addView(layout);
                // Horizontal dividers go only between rows, not after the last one.
                if(i!=rowNum-1)
                periodBox.addView(createHorizontalDivider());
            }
        }
    }

	/**
	 * Needs both order and orderPrepare. method_type uses the server's pay_method when present;
	 * otherwise it is built from useBalance and payMethod, and payMethod 1 gets no method_type.
	 */
	private void openPayResult(boolean payStatus) {
		Intent intent = new Intent(this, OrderPayResultActivity.class);
		Bundle data = new Bundle();
		data.putString("delivery", getString(R.string.recovery_time_is) + order.formatted_delivery_date);
		data.putString("category_name", orderPrepare.category_name);
		data.putString("orderId", order.order_id);
		data.putString("pay_price", order.order_payable);
		data.putBoolean("is_service", true);
		data.putInt("method", payMethod); // 付款方式，固定的几个值
		data.putBoolean("is_luckydraw", order.is_luckydraw);// 是否能抽奖

		if (!FormatUtils.isBlank(order.pay_method)) {
			data.putString("method_type", order.pay_method);
		} else {
			if (useBalance) {
				if (payMethod == 2) {
					data.putString("method_type", getString(R.string.pay_all_alipay));
				} else if (payMethod == 3) {
					data.putString("method_type", getString(R.string.pay_all_weixin));
				}
			} else {
				if (payMethod == 2) {
					data.putString("method_type", getString(R.string.alipay_paid));
				} else if (payMethod == 3) {
					data.putString("method_type", getString(R.string.weixin_paid));
				}
			}
		}

		data.putBoolean("pay_status", payStatus);
		data.putSerializable("parameters", order.parameters);
		intent.putExtras(data);
		// RESULT_OK is set for the caller and this screen finishes right after starting the result
		// screen.
		startActivityForResult(intent, 0);
		setResult(Activity.RESULT_OK);
        finish();
    }
	
	/**
	 * Returns the first entry whose time text equals day exactly, or null. Day cells show
	 * time.time as their text, so their text matches here.
	 */
	private ReservationTime findTimeByDay(String day){
        ReservationTime ret = null;
        for(ReservationTime time:orderPrepare.reservation_times){
            if(time.time.equals(day)){
                ret = time;
                break;
            }
        }
        return ret;
    }

	/**
	 * Example: price 30, coupon 20 and red packet 15 give amountDue -5, so the dialog shows 5.00.
	 * "Think again" enables submit and closes the dialog; confirm runs listener. Otherwise
	 * listener runs at once with a throwaway View.
	 */
	private void checkBalanceThen(OnClickListener listener) {
		if(amountDue<0){
			final CommonDialog dialog = CommonDialog.create(this);
			dialog.setTitleText(getString(R.string.success_operating));
			dialog.setDescriptionOnly(getString(R.string.out_of_red_used,FormatUtils.formatTwoDecimals(Math.abs(amountDue))));
			dialog.setButtonTexts(getString(R.string.think_again), getString(R.string.make_sure_order));
			dialog.setButtonListeners(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					submitButton.setEnabled(true);
					dialog.dismiss();
				}
			}, listener);
			dialog.show();
		}else{
			listener.onClick(new View(this));
		}
	}

	/**
	 * Looks for cbServiceDay in each child of each row; divider views return null and are skipped.
	 * Boxes whose text differs from day are unchecked, and each fires its own listener.
	 */
	private void uncheckOtherDays(String day) {
		for(int i=0;i<dayBox.getChildCount();i++){
			if(dayBox.getChildAt(i) instanceof LinearLayout){
				LinearLayout layout = (LinearLayout) dayBox.getChildAt(i);
				for(int j=0;j<layout.getChildCount();j++){
					CheckBox dayCheckBox1 = (CheckBox) layout.getChildAt(j).findViewById(R.id.cbServiceDay);
					if(dayCheckBox1 != null){
						if(!dayCheckBox1.getText().toString().equals(day)){
							dayCheckBox1.setChecked(false);
						}
					}
				}
			}
		}
	}

    /**
     * The parameter is a full period tag (day plus label), not just a day.
     */
    private void uncheckOtherPeriods(String day) {
        for (int i = 0; i < periodBox.getChildCount(); i++) {
			if(periodBox.getChildAt(i) instanceof LinearLayout){
				LinearLayout layout = (LinearLayout) periodBox.getChildAt(i);
				for(int j=0;j<layout.getChildCount();j++){
					if(layout.getChildAt(j) instanceof CheckBox){
						if(!((CheckBox)layout.getChildAt(j)).getTag().equals(day)){
							((CheckBox)layout.getChildAt(j)).setChecked(false);
						}
					}
				}
			}
        }
    }

	/**
	 * The extras are read here once.
	 */
	private void initViews() {
		initTitleAndLoading();
		Intent intent = getIntent();
		repairPhone = intent.getBooleanExtra("is_repair_phone", false);
		orderCode = intent.getStringExtra("code");
		oneBuy = intent.getBooleanExtra("is_one_buy", false);
		findViewById(R.id.tabView).setVisibility(View.VISIBLE);
		refreshScrollView = (DragRefreshScrollView) findViewById(R.id.outScrollView);
		refreshScrollView.addInnerView(LayoutInflater.from(this).inflate(R.layout.activity_service_order_confirm, null)); // 添加内部View
		refreshScrollView.finishRefresh();
		refreshScrollView.setonRefreshListener(this);
		titleBar.setCenterTitle(getString(R.string.service_order_confirm));
        titleBar.setLeftClickListener(new TitleBar.OnTitleBarClickListener() {
            
            @Override
            public void onClick() {
                ServiceOrderConfirmActivity.this.onBackPressed();
            }
        });
        addressText = (TextView) findViewById(R.id.tvConsigneeAddress);
        balanceText = (TextView) findViewById(R.id.tvBalanceText);
        couponsInfoText = (TextView) findViewById(R.id.tvCouponsInfo);
        serviceText = (TextView) findViewById(R.id.tvService);
        serviceSumText = (TextView) findViewById(R.id.tvServiceSum);
        agreeServiceText = (TextView) findViewById(R.id.tvAgreeService);
        currentAddressCheck = (CheckBox) findViewById(R.id.cbCurrentAddress);
        otherAddressCheck = (CheckBox) findViewById(R.id.cbOtherAddress);
        otherAddressEdit = (EditText) findViewById(R.id.etOtherAddress);
        redPacketLayout = (LinearLayout) findViewById(R.id.rlToRedPacket);
        redPacketLayout.setOnClickListener(clickListener);
        redCountText = (TextView) findViewById(R.id.tvCanUseRedCount);
        redInfoText = (TextView) findViewById(R.id.tvRedInfo);
        redDeratingText = (TextView) findViewById(R.id.tvRedDeratingPrice);
        closeMaskButton = (Button) findViewById(R.id.btnCloseMasked);
        closeMaskButton.setOnClickListener(clickListener);
        couponDeratingText = (TextView) findViewById(R.id.tvCouponDeratingPrice);
        couponDeratingText.setText(" - " + getString(R.string.def_money));
        agreeCheckBox = (CheckBox) findViewById(R.id.cbAgree);
        activitiesDeratingText = (TextView) findViewById(R.id.tvActivitiesDeratingPrice);
        accountArrivedText = (TextView) findViewById(R.id.tvAccountArrivedWithPrice);
        actuallyPaidText = (TextView) findViewById(R.id.tvActuallyPaidPrice);
        paymentGroup = (RadioGroup) findViewById(R.id.radioGroup);
        submitButton = (Button) findViewById(R.id.btnSumbitOrder);
        recoveryPeriodEdit = (EditText) findViewById(R.id.etRecoveryPeriod);
        alipayRadioButton = (RadioButton) findViewById(R.id.rbAlipass);
        cashRadioButton = (RadioButton) findViewById(R.id.rbCarshON);
        // performClick runs before paymentListener is attached further down, so payMethod is set
        // by hand right after it.
        cashRadioButton.performClick();

        payMethod = 1;
        couponsLayout = (LinearLayout) findViewById(R.id.rlToCoupons);
        serviceItemBox = (LinearLayout) findViewById(R.id.llServiceItemBox);
        dayBox = (LinearLayout) findViewById(R.id.llServiceDay);
        periodBox = (LinearLayout) findViewById(R.id.llServiceTime);
        submitButton.setOnClickListener(clickListener);
        couponsLayout.setOnClickListener(clickListener);
        agreeServiceText.setOnClickListener(clickListener);
        recoveryPeriodEdit.setOnClickListener(clickListener);
        paymentGroup.setOnCheckedChangeListener(paymentListener);
		loadingFailView.setReloadOperate(new LoadingFailView.ReloadListener() {
			
			@Override
			public void onReload() {
				loadData();
			}
		});
		// Starts as an empty list, so the coupon chooser gets no previous selection at first.
		coupons = new ArrayList<Coupon>();
		// The dialog is created once here and reused by each showTimePicker call.
		timePicker = SelectTimeDialog.show(this);
		// The two address boxes exclude each other. Checking "current" disables the edit field,
		// while "other" turns the field, focus and keyboard on or off with its state.
		currentAddressCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					otherAddressCheck.setChecked(false);
					otherAddressEdit.setEnabled(false);
				}
			}
		});
		otherAddressCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					currentAddressCheck.setChecked(false);
					otherAddressEdit.requestFocus();
					otherAddressEdit.setEnabled(true);
					showKeyboard(otherAddressEdit);
				}else{
					otherAddressEdit.setEnabled(false);
					otherAddressEdit.clearFocus();
					hideKeyboard();
				}
			}
		});
		balanceCheck = (CheckBox) findViewById(R.id.cbUseBalance);
		balanceSumText = (TextView) findViewById(R.id.tvSumBalance);
		balanceUseText = (TextView) findViewById(R.id.tvSumBalanceUse);
		balanceCheck.setOnCheckedChangeListener(balanceCheckListener);
		// The listener is attached first, so this call fires it if the box was unchecked.
		balanceCheck.setChecked(true);
		useBalance = true;
	}

	@Override
	protected void loadData() {
        loadPrepareData();
	}

    /**
     * errorListener is inherited; the progress dialog is dismissed by prepareListener.
     */
    private void loadPrepareData(){
    	progressDialog.show(ServiceOrderConfirmActivity.this);
        requestQueue.add(LifeOrderRequests.prepareOrder(prepareListener, ZaishenghuoApplication.instance.getToken(), orderCode, errorListener));
    }
    
    /**
     * Visibility and payment limits are applied first, then balance and discount texts, then the
     * server's red packet state. The grids and refreshPriceSummary come last because the price
     * depends on hasRedPacket and redAmount set above.
     */
    private void bindPrepareData(){
    	// The other-address entry shows only when third_party_address is set and life_id is not
    	// 120.
    	if(orderPrepare.third_party_address && orderPrepare.life_id!=120){
    		otherAddressCheck.setVisibility(View.VISIBLE);
    		otherAddressEdit.setVisibility(View.VISIBLE);
    	}else{
    		otherAddressCheck.setVisibility(View.GONE);
    		otherAddressEdit.setVisibility(View.GONE);
    	}
    	// When online payment is required, or for the listed life_id values, cash is hidden and
    	// Alipay is selected.
    	if (orderPrepare.only_online_pay||orderPrepare.life_id==176||orderPrepare.life_id==260) {
    		cashRadioButton.setEnabled(false);
    		cashRadioButton.setVisibility(View.GONE);
    		alipayRadioButton.performClick();
    		payMethod = 2;
    	}
    	// With no positive balance the box is unchecked and disabled, which fires
    	// balanceCheckListener.
    	if(FormatUtils.parsePrice(orderPrepare.balance)<=0){
    		balanceCheck.setChecked(false);
    		balanceCheck.setEnabled(false);
    		balanceUseText.setVisibility(View.GONE);
    		balanceSumText.setText(R.string.no_can_use);
    		useBalance = false;
    	}else{
    		useBalance = balanceCheck.isChecked();
    	}
		balanceSumText.setText(getString(R.string.sum3) + orderPrepare.balance_text);
        if(!FormatUtils.isBlank(orderPrepare.formatted_scale)){
        	if (orderPrepare.formatted_scale.endsWith(":")||orderPrepare.formatted_scale.endsWith("")) {
        		serviceText.setText(orderPrepare.formatted_scale);
			}else {
				serviceText.setText(orderPrepare.formatted_scale+"");
			}
        }
        // An empty discount_rank is shown as a zero amount.
        if(TextUtils.isEmpty(orderPrepare.discount_rank)){
        	serviceSumText.setText(" - " + getString(R.string.rmb) + " 0.00");
        }else{
        	serviceSumText.setText(" - " + orderPrepare.discount_rank);
        }
        if(orderPrepare.discount_value==0){
        activitiesDeratingText.setText(" - "+FormatUtils.formatCurrency(this, "0.00"));
    	}else{
    		activitiesDeratingText.setText(" - "+FormatUtils.formatTwoDecimals(orderPrepare.discount_value));
    	}
        if(orderPrepare.hasCoupon){
            couponsInfoText.setText(getString(R.string.choose_coupons));
        }else{
            couponsInfoText.setText(getString(R.string.no_can_use_coupons));
        }

        addressText.setText(orderPrepare.userInfo.address);

    	// 初始化变量
    	effectivePrice = FormatUtils.parsePrice(orderPrepare.effective_price);
    	// 环保红包
    	if(orderPrepare.has_env_red_pack){
    		if(orderPrepare.unopen_num>0){
    			redCountText.setVisibility(View.VISIBLE);
    			redCountText.setText(getString(R.string.can_use_red_count, orderPrepare.unopen_num));
    		}else{
    			redCountText.setVisibility(View.GONE);
    		}
    		// A positive env_red_pack_use_amount means the server already picked a red packet, so
    		// its code and amount are used.
    		if(orderPrepare.env_red_pack_use_amount>0){
    			hasRedPacket = true;
    			redPacketCode = orderPrepare.env_red_pack_code;
    			redAmount = orderPrepare.env_red_pack_use_amount;
    			redInfoText.setTextColor(colorOf(R.color.app_red_titlebar_color));
    			redInfoText.setText(redAmount + getString(R.string.yuan_red_packet));
    			redDeratingText.setText(" - " + orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(redAmount) + getString(R.string.yuan));
    		}else{
    			hasRedPacket = false;
    			redInfoText.setTextColor(colorOf(R.color.app_red_titlebar_color));
    			redInfoText.setText(getString(R.string.please_choose_red_packet));
    		}
    	}else{
    		redInfoText.setTextColor(colorOf(R.color.black));
    		redInfoText.setText(getString(R.string.no_can_use_red_packet));
    	}
        fillServiceItems();
        fillReservationTimes();
        refreshPriceSummary();
    }

    /**
     * Lays out items four to a row with no dividers; a null or empty list leaves the box empty.
     */
    private void fillServiceItems(){
        serviceItemBox.removeAllViews();
        if(orderPrepare.items==null || orderPrepare.items.isEmpty()){
            return;
        }
        int rowNum = (int) Math.ceil(orderPrepare.items.size()/4f);
        rowNum = rowNum==0?orderPrepare.items.size():rowNum;
        for(int i=0;i<rowNum;i++){
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(createItemView(orderPrepare.items.get(i*4)));
            for(int j=1;j<4 && j<orderPrepare.items.size()-i*4;j++){
                layout.addView(createItemView(orderPrepare.items.get(i*4+j)));
            }
            serviceItemBox.addView(layout);
        }
    }
    
    /**
     * Uses the same four-per-row layout as fillPeriods, then checks the first day. Its listener
     * sets selectedDay and builds the period grid, so a day is preselected but no period is.
     */
    private void fillReservationTimes(){
        dayBox.removeAllViews();
        if(orderPrepare.reservation_times==null || orderPrepare.reservation_times.isEmpty()){
            return;
        }
        int rowNum =  (int) Math.ceil(orderPrepare.reservation_times.size()/4f);
        rowNum = rowNum==0?orderPrepare.reservation_times.size():rowNum;
        for(int i=0;i<rowNum;i++){
        	LinearLayout layout = new LinearLayout(this);
        	layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(DeviceUtils.getScreenWidth()/6.32)));
        	layout.setOrientation(LinearLayout.HORIZONTAL);
        	layout.addView(createDayView(orderPrepare.reservation_times.get(i*4)));
        	layout.addView(createVerticalDivider());
        	for(int j=1;j<4 && j<orderPrepare.reservation_times.size()-i*4;j++){
        		layout.addView(createDayView(orderPrepare.reservation_times.get(i*4+j)));
        		layout.addView(createVerticalDivider());
        	}
        	dayBox.addView(layout);
            if(i!=rowNum-1)
            dayBox.addView(createHorizontalDivider());
        }
        if(dayBox.getChildCount()>0){
        	if(((LinearLayout)dayBox.getChildAt(0)).getChildCount()>0)
        	((CheckBox) ((LinearLayout)dayBox.getChildAt(0)).findViewById(R.id.cbServiceDay)).setChecked(true);
        }
    }
    
    /**
     * Joins selectedDay, "[(" and selectedPeriod; a null field is appended as "null". For example
     * "A B" and "P" give "A B[(P".
     */
    private String buildTrackingKey() {
    	if (summaryBuffer == null) {
			summaryBuffer = new StringBuffer();
		}
		summaryBuffer.setLength(0);
		summaryBuffer.append(selectedDay);
		summaryBuffer.append("[(");
		summaryBuffer.append(selectedPeriod);
		summaryBuffer.append("");
		return summaryBuffer.toString();
	}
    
    /**
     * A one-pixel line colored R.color.line, placed between cells in a row.
     */
    private View createVerticalDivider(){
    	View ret = new View(this);
    	ret.setLayoutParams(new LinearLayout.LayoutParams(1,LinearLayout.LayoutParams.MATCH_PARENT));
    	ret.setBackgroundColor(getResources().getColor(R.color.line));
    	ret.setEnabled(false);
    	return ret;
    }
    
    /**
     * A one-pixel line placed between rows.
     */
    private View createHorizontalDivider(){
    	View ret = new View(this);
    	ret.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));
    	ret.setBackgroundColor(colorOf(R.color.line));
    	return ret;
    }

	/**
	 * For example, a balance of 12.5 gives "12.5".
	 */
	private String balanceAsString() {
		return String.valueOf(balance);
	}

	/**
	 * Does nothing when there are no reservation times. The picker sets the same fields as the
	 * grids. A day with a newline shows as "line1 line2    time", for example "A\nB" with "P"
	 * gives "A B    P"; otherwise the day and time are joined directly.
	 */
	private void showTimePicker() {
		if(orderPrepare.reservation_times==null || orderPrepare.reservation_times.isEmpty())
			return;
		timePicker.setReservationTimes(orderPrepare.reservation_times);
		timePicker.setOnConfirmListener(new SelectTimeDialog.OnTimeSelectedListener() {
			
			@Override
			public void onTimeSelected(String item, int time_quantum_id, String time) {
	            selectedDay = item;
	            selectedPeriod = time;
	            periodId = time_quantum_id;
	            String [] timeSplit = item.split("\n");
	            if(timeSplit.length>1){
	            	recoveryPeriodEdit.setText(timeSplit[0] + " " + timeSplit[1] + "    " + time);
	            }else if(timeSplit.length==1){
	            	recoveryPeriodEdit.setText(timeSplit[0] + time);
	            }
			}
		});
		timePicker.show();
	}

	/**
	 * Starts from effective_price and subtracts the coupon total when coupons are chosen, then the
	 * red packet. When the red packet drives the price below zero, its label shows only the part
	 * used: price 10 with a red packet of 15 gives -5, and the label shows 10.00.
	 */
	private void refreshPriceSummary() {
		float price = FormatUtils.parsePrice(orderPrepare.effective_price);

        if(couponsChosen){ // 选择了优惠券
        	price -= couponAmount;
        	couponDeratingText.setText(" - " + orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(couponAmount));
        	couponsInfoText.setText(getString(R.string.choose_coupons_result, coupons.size(), FormatUtils.roundToTwoDecimals(couponAmount)));
        }else{
        	couponDeratingText.setText(" - " + orderPrepare.currency_sign + "0.00");
        }
        
        if(hasRedPacket){ // 选择了红包
            price -= redAmount;
            redDeratingText.setText(" - " + orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(redAmount) + getString(R.string.yuan));
            if(price<0){
    			redInfoText.setText(FormatUtils.formatTwoDecimals(redAmount+(price)) + getString(R.string.yuan_red_packet));
    			redDeratingText.setText(" - " + orderPrepare.currency_sign +  FormatUtils.formatTwoDecimals(redAmount+(price)) + getString(R.string.yuan));
    		}else{
    			redInfoText.setText(redAmount + getString(R.string.yuan_red_packet));
    		}
        }else{
        	redDeratingText.setText(" - " + orderPrepare.currency_sign + "0.00");
        }
		balance =  FormatUtils.parsePrice(orderPrepare.balance);
        // Balance 8 and price 20: 8 ≤ 20, so the user pays 12.00 and all 8 is used. Balance 50 and
        // price 20: the user pays 0.00 and the balance field becomes 20.
        if(useBalance&&price>=0){ // 使用余额抵扣
        	if(balance-price<=0){
        		actuallyPaidText.setText(orderPrepare.currency_sign + Math.abs(FormatUtils.roundToTwoDecimals(balance-price)));
        		balanceUseText.setText(getString(R.string.use) + orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(balance));
        		accountArrivedText.setText(" - " + orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(balance));
        	}else{
        		actuallyPaidText.setText(orderPrepare.currency_sign + "0.00");
        		if(price<0){
                	balanceUseText.setText(getString(R.string.use) + orderPrepare.currency_sign + "0.00");
                	balance = 0.0f;
                	accountArrivedText.setText(" - " + orderPrepare.currency_sign + "0.00");
        		}else{
                	balanceUseText.setText(getString(R.string.use) + orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(price));
                	balance = FormatUtils.roundToTwoDecimals(price);
                	accountArrivedText.setText(" - " + orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(price));
        		}
        	}
        }else{
        	// Unchecking fires balanceCheckListener, which clears useBalance and runs this method
        	// again. The amount paid is the price, floored at 0.
        	if(balance>0){
        		balanceCheck.setChecked(false);
        		balanceUseText.setText(getString(R.string.un_use));
        		balance = 0.0f;
        	}
        	accountArrivedText.setText(" - " + orderPrepare.currency_sign + "0.00");
        	if(price<=0){
            	actuallyPaidText.setText(orderPrepare.currency_sign + "0.00");
        	}else{
        		actuallyPaidText.setText(orderPrepare.currency_sign + FormatUtils.formatTwoDecimals(price));
        	}
        }
		// May be negative; checkBalanceThen reads it on submit.
		amountDue = price;
	}

	/**
	 * The label afterwards depends on whether red packets are available at all.
	 */
	private void resetRedPacket() {
		hasRedPacket = false;
		redAmount = 0.0f;
		redDeratingText.setText(" - " + orderPrepare.currency_sign + "0.00");
		if(orderPrepare.has_env_red_pack){
			redInfoText.setTextColor(colorOf(R.color.app_red_titlebar_color));
			redInfoText.setText(getString(R.string.please_choose_red_packet));
		}else{
			redInfoText.setTextColor(colorOf(R.color.black));
			redInfoText.setText(getString(R.string.no_can_use_red_packet));
		}
	}

	/**
	 * Does not recompute the price; callers run refreshPriceSummary afterwards.
	 */
	private void resetCoupons() {
		couponAmount = 0.0f;
		couponsChosen = false;
        couponDeratingText.setText(" - " + orderPrepare.currency_sign + "0.00" + getString(R.string.yuan));
        effectivePrice = FormatUtils.parsePrice(orderPrepare.effective_price);
        if(orderPrepare.hasCoupon&&orderPrepare.availabe_coupon_count>0){
            couponsInfoText.setText(getString(R.string.choose_coupons));
        }else{
            couponsInfoText.setText(getString(R.string.no_can_use));
        }
	}

	@Override
	public void onRefresh() {
		refreshScrollView.finishRefresh();
		loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 9) { // 选择优惠券返回
				coupons = (ArrayList<Coupon>) data.getSerializableExtra("coupon_list");
				couponAmount = data.getFloatExtra("coupon_total_amount", 0);
				// Both a null and an empty list count as no coupon chosen.
				if (coupons == null || coupons.isEmpty()) { // 没有选择优惠券，或者取消了已选择的优惠券
					resetCoupons();
                } else {
                    couponsChosen = true;
                }
				// The coupon chooser may also return a red packet selection, which replaces the
				// current one.
				String code = data.getStringExtra("env_red_pack_code");
				if(!TextUtils.isEmpty(code)){
					hasRedPacket = true;
					redAmount = data.getFloatExtra("env_red_pack_use_amount", 0);
					redPacketCode = code;
				}
				refreshPriceSummary();
			} else if (requestCode == 12) { // 选择红包返回
				redPacketCode = data.getStringExtra("code");
				int unopened_pack_num = data.getIntExtra("unopened_pack_num", 0);
				int available_num = data.getIntExtra("available_num", 0);
				// The count shows only when the chooser reports unopened packets.
				if(unopened_pack_num>0){
					redCountText.setVisibility(View.VISIBLE);
					redCountText.setText(getString(R.string.can_use_red_count, orderPrepare.unopen_num));
				}else{
					redCountText.setVisibility(View.GONE);
    			}
				if(available_num>0){
					// Marking packets as available makes resetRedPacket show the "choose" prompt
					// rather than "none".
					orderPrepare.has_env_red_pack = true;
				}
				if(TextUtils.isEmpty(redPacketCode)){
					resetRedPacket();
				} else {
					hasRedPacket = true;
					redAmount = data.getFloatExtra("price", 0);
				}
				refreshPriceSummary();
			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}else if(requestCode == 9){
			couponsInfoText.setText(getString(R.string.choose_coupons));
			coupons = null;
			resetCoupons();
			refreshPriceSummary();
		}
	}

	@Override
	public void onBackPressed() {
		final CommonDialog dialog = CommonDialog.create(this);
		dialog.setTitleText(getString(R.string.success_operating));
		dialog.setDescriptionOnly(getString(R.string.want_to_cancel));
		dialog.setButtonTexts(getString(R.string.think_again), getString(R.string.heartless_canceled));
		dialog.setButtonListeners(null, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
}
