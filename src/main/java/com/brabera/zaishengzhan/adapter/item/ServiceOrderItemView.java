/*
 * A list row for an order. It shows the order number, status, delivery time, description, price
 * label and price, a progress bar with four step icons and four step texts, and pay and action
 * buttons. The constructor inflates the layout into this view before initView caches each child in
 * a public field, so a binder can set the progress and step states directly.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

public class ServiceOrderItemView extends LinearLayout {
	
	public TextView  orderNumberText;
	public TextView  deliveryTimeText;
	public TextView  titleTagText;
	public TextView  questionText;
	public TextView  priceLabelText;
	public TextView  priceText;
	public ProgressBar progressBar;
	/**
	 * The step icons and texts are numbered 1 to 4 to match the ids ivStep1 to ivStep4 and tvStep1
	 * to tvStep4; the progress bar is a separate view that is set alongside them.
	 */
	public ImageView stepIcon1;
	public ImageView stepIcon2;
	public ImageView stepIcon3;
	public ImageView stepIcon4;
	public TextView stepText1;
	public TextView stepText2;
	public TextView stepText3;
	public TextView stepText4;
	public Button  payButton;
	public Button  actionButton;

	public ServiceOrderItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_service_order_list,this);
		initView();
	}
	
	private void initView(){
		orderNumberText = (TextView) findViewById(R.id.tvOrderNum);
		// titleTagText holds the order status view and questionText holds the order description
		// view, so these field names do not say what the views show.
		titleTagText = (TextView) findViewById(R.id.tvOrderStatus);
		deliveryTimeText = (TextView) findViewById(R.id.tvDistribution);
		questionText = (TextView) findViewById(R.id.tvOrderDescription);
		priceLabelText = (TextView) findViewById(R.id.tvPriceTitle);
		priceText = (TextView) findViewById(R.id.tvPrice);
		progressBar = (ProgressBar) findViewById(R.id.progressBarStep);
		stepIcon1 = (ImageView) findViewById(R.id.ivStep1);
		stepIcon2 = (ImageView) findViewById(R.id.ivStep2);
		stepIcon3 = (ImageView) findViewById(R.id.ivStep3);
		stepIcon4 = (ImageView) findViewById(R.id.ivStep4);
		stepText1 = (TextView) findViewById(R.id.tvStep1);
		stepText2 = (TextView) findViewById(R.id.tvStep2);
		stepText3 = (TextView) findViewById(R.id.tvStep3);
		stepText4 = (TextView) findViewById(R.id.tvStep4);
		actionButton = (Button) findViewById(R.id.btnTodo);
		payButton = (Button) findViewById(R.id.btnContinuePay);
	}

}
