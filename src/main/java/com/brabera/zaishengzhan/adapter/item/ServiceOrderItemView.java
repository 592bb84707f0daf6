package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

/**
 * Row view for one service order, with four step icons and labels plus a progress bar for the
 * order's progress.
 */
public class ServiceOrderItemView extends LinearLayout {
	
	public TextView  orderNumText;
	public TextView  distributionText;
	public TextView  statusText;
	public TextView  descriptionText;
	public TextView  priceTitleText;
	public TextView  priceText;
	public ProgressBar stepProgressBar;
	public ImageView step1Image;
	public ImageView step2Image;
	public ImageView step3Image;
	public ImageView step4Image;
	public TextView step1Text;
	public TextView step2Text;
	public TextView step3Text;
	public TextView step4Text;
	public Button  continuePayButton;
	public Button  todoButton;

	public ServiceOrderItemView(Context context) {
		super(context);
		// Must run before initView, otherwise every findViewById there returns null.
		LayoutInflater.from(context).inflate(R.layout.item_service_order_list,this);
		initView();
	}
	
	private void initView(){
		orderNumText = (TextView) findViewById(R.id.tvOrderNum);
		statusText = (TextView) findViewById(R.id.tvOrderStatus);
		distributionText = (TextView) findViewById(R.id.tvDistribution);
		descriptionText = (TextView) findViewById(R.id.tvOrderDescription);
		priceTitleText = (TextView) findViewById(R.id.tvPriceTitle);
		priceText = (TextView) findViewById(R.id.tvPrice);
		stepProgressBar = (ProgressBar) findViewById(R.id.progressBarStep);
		step1Image = (ImageView) findViewById(R.id.ivStep1);
		step2Image = (ImageView) findViewById(R.id.ivStep2);
		step3Image = (ImageView) findViewById(R.id.ivStep3);
		step4Image = (ImageView) findViewById(R.id.ivStep4);
		step1Text = (TextView) findViewById(R.id.tvStep1);
		step2Text = (TextView) findViewById(R.id.tvStep2);
		step3Text = (TextView) findViewById(R.id.tvStep3);
		step4Text = (TextView) findViewById(R.id.tvStep4);
		todoButton = (Button) findViewById(R.id.btnTodo);
		continuePayButton = (Button) findViewById(R.id.btnContinuePay);
	}

}
