/*
 * Shows one VIP card as a header row, followed by one row per transaction in dataList. Every row
 * is the same VipInfoItem, with the header and list sections switched by visibility. vipCard and
 * termsUrl are read when rows are bound or tapped, so set them before the list is shown.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.activity.WebViewActivity;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.data.json.VIPCard;
import com.brabera.zaishengzhan.data.json.VIPCardInfos;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VipCardListAdapter extends BaseListAdapter {

	private VIPCard vipCard;
	private String termsUrl;

	public VipCardListAdapter(Context context, ArrayList<?> datas) {
		super(context, datas);
	}

	public void setVipCard(VIPCard vipCard) {
		this.vipCard = vipCard;
	}

	public void setTermsUrl(String termsUrl) {
		this.termsUrl = termsUrl;
	}

	@Override
	public int getCount() {
		// The extra row is the header; for example 3 transactions give 4 rows.
		return dataList.size() + 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		com.brabera.zaishengzhan.adapter.item.VipInfoItem view;
		if (convertView == null) {
			view = new com.brabera.zaishengzhan.adapter.item.VipInfoItem(
					context);
		} else {
			view = (com.brabera.zaishengzhan.adapter.item.VipInfoItem) convertView;
		}
		// Position 0 always shows the header section, even when vipCard is null; in that case its
		// fields are not refreshed.
		if (position == 0) {
			view.findViewById(R.id.llvipInfoList).setVisibility(View.GONE);
			view.findViewById(R.id.llViPInfo).setVisibility(View.VISIBLE);
			if (vipCard != null) {
				// termsUrl is read when the row is tapped and passed through appendAuthParams
				// before it opens in the web view.
				view.findViewById(R.id.llTermsAndConditions).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("code", ApiConfig.appendAuthParams(termsUrl));
						context.startActivity(intent);
					}
				});
				// The color is set in both branches so a reused row drops the previous card's
				// color.
				if(vipCard.availableAmount<=0){
					view.endTime.setTextColor(getColor(R.color.text_grey));
					view.remainingAmount.setTextColor(getColor(R.color.text_grey));
				}else{
					view.endTime.setTextColor(getColor(R.color.gold_text));
					view.remainingAmount.setTextColor(getColor(R.color.gold_text));
				}
				view.endTime.setText(getString(R.string.end_time2)+vipCard.endDate);
				view.remainingAmount.setText(getString(R.string.remaining_amount)+
						vipCard.availableAmount+"/"+vipCard.amount);
				ImageLoader.getInstance().displayImage(vipCard.vipImageUrl,view.vipCardImage);
			}
		} else {
			// Rows are shifted by one for the header, so row 1 shows dataList entry 0.
			VIPCardInfos.VipCardInfo vipCardInfo = (VIPCardInfos.VipCardInfo) dataList.get(position-1);
			view.findViewById(R.id.llvipInfoList).setVisibility(View.VISIBLE);
			view.findViewById(R.id.llViPInfo).setVisibility(View.GONE);
			view.type.setText(vipCardInfo.typeName);
			view.time.setText(vipCardInfo.createDate);
			view.balance.setText(context.getString(R.string.order_sn)+vipCardInfo.orderSn);
			// The amount color string goes through parseColorOrDefault, which supplies the color
			// when it cannot be parsed.
			view.fee.setTextColor(FormatUtils.parseColorOrDefault(vipCardInfo.amountColor));
			view.fee.setText(vipCardInfo.credit_debit_amount);
		}

		return view;
	}
}
