/*
 * Builds one TextView per flow-layout tag. The text comes from a Tag's tag_name, else its text,
 * else an empty string; any other item is used directly as a String. Each view gets a fixed width
 * tied to the screen width.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.data.json.Tag;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.views.flowlayout.FlowLayout;
import com.brabera.zaishengzhan.views.flowlayout.TagAdapter;

import java.util.List;

public class ReviewTagAdapter2 extends TagAdapter {
	private Context context;
	/**
	 * When true, item_review_tag_green1 is inflated instead of item_review_tag_green.
	 */
	private boolean useAltLayout;//use another layout
	public ReviewTagAdapter2(List mVals, Context context, boolean useAltLayout) {
		super(mVals);
		this.context = context;
		this.useAltLayout = useAltLayout;
	}

	@Override
	public View getView(FlowLayout parent, int position, Object data) {
		String text;
		
		// Items that are not Tag are cast to String, so any other type throws ClassCastException.
		if(data instanceof Tag) {	
			Tag tag = (Tag)data;
			if(!TextUtils.isEmpty(tag.tag_name))
			    text = tag.tag_name;
			else if(!TextUtils.isEmpty(tag.text))
			    text = tag.text;
			else text = "";
		} else 
		    text = (String) data;
		
		TextView tv;
		if(useAltLayout)
		    tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_review_tag_green1,parent,false);
		else 
			tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_review_tag_green,parent,false);
		
		// Inflating with the parent and attach false gives the view layout params, whose width is
		// then replaced by screen width / 3.3; a 660 px screen gives 200 px.
		ViewGroup.LayoutParams layoutPara = tv.getLayoutParams();
		layoutPara.width = (int) (DeviceUtils.getScreenWidth() / 3.3);
		tv.setLayoutParams(layoutPara);
		
		tv.setText(text);
		return tv;
	}

}
