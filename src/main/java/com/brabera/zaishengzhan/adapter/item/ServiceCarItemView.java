/*
 * A cart-style list row wrapped in a SwipeLayout, with call and delete texts and a settlement
 * checkbox. It also has a service image, title and price, minus and plus buttons around an
 * editable count, two choose buttons, and sub-layouts for promotions, products, deletion and
 * gifts. initView inflates the layout and caches every child in a public field for the binding
 * code. No listeners are attached here, so all behaviour, including count changes, comes from
 * whoever binds the row.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.views.SwipeLayout;

public class ServiceCarItemView extends LinearLayout {
	
	public SwipeLayout swipeContainer ;
	public TextView callText;
	public TextView deleteText;
	public LinearLayout settleAccountsLayout ;
	public CheckBox settleAccountsCheckBox;
	
	/**服务图片      */
	public ImageView serviceImage;
	/**名称显示      */
	public TextView serviceTitle;
	/**价格  促销价显示      */
	public TextView servicePrice;
	
	/**
	 * minusButton and plusButton sit beside countEdit; nothing in this view links them, so the
	 * caller keeps the count and the edit text in step.
	 */
	public Button minusButton;
	public EditText countEdit;
	/**数量添加按钮     */
	public Button plusButton;
	
	public Button chooseButton;
	public Button chooseProductButton;
	
	public TextView countText;
	public LinearLayout promotionFootLayout;
	public LinearLayout choosePromotionsLayout;
	public LinearLayout chooseProductLayout;
	public LinearLayout deleteLayout;
	public LinearLayout productLayout;
	public LinearLayout promotionLayout;
	/**赠品Layout          */
	public LinearLayout giftLayout;
	
	public ServiceCarItemView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		// Passing true attaches the inflated layout to this view, which is the same result as the
		// two-argument form used by the other item views; the lookups below depend on it.
		LayoutInflater.from(context).inflate(R.layout.item_service_car_new, this,true);
		swipeContainer = (SwipeLayout) findViewById(R.id.slContainer);
		callText = (TextView) findViewById(R.id.tv_call);
		// The call text starts hidden on every row, and nothing here shows it again, so a caller
		// that wants it must set it visible.
		callText.setVisibility(View.GONE);
		deleteText = (TextView) findViewById(R.id.tv_del);
		settleAccountsLayout = (LinearLayout) findViewById(R.id.ll_settle_accounts);
		settleAccountsCheckBox = (CheckBox) findViewById(R.id.cb_settle_accounts);
		serviceImage = (ImageView) findViewById(R.id.ivServiceImg);
		serviceTitle = (TextView) findViewById(R.id.tvServiceTitle);
		servicePrice = (TextView) findViewById(R.id.tvServicePrice);
		minusButton = (Button) findViewById(R.id.btnMinus);
		countEdit = (EditText) findViewById(R.id.etCount);
		plusButton = (Button) findViewById(R.id.btnPlus);
		chooseButton = (Button) findViewById(R.id.btnChoose);
		chooseProductButton = (Button) findViewById(R.id.btnChooseProduct);
		countText = (TextView) findViewById(R.id.tvCount);
		promotionFootLayout = (LinearLayout) findViewById(R.id.llPromotionFoot);
		choosePromotionsLayout = (LinearLayout) findViewById(R.id.choosePromotions);
		
		deleteLayout = (LinearLayout) findViewById(R.id.delLayout);
		productLayout = (LinearLayout) findViewById(R.id.productLayout);
		promotionLayout = (LinearLayout) findViewById(R.id.promotionLayout);
		giftLayout = (LinearLayout) findViewById(R.id.llGiftLayout);
		chooseProductLayout = (LinearLayout)findViewById(R.id.chooseProduct);
		
		
	}

}
