/*
 * Turns flow-layout items into fixed-width TextViews inflated from one tag layout. The label text
 * comes from either a Tag or a plain String item.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.data.json.Tag;
import com.brabera.zaishengzhan.views.flowlayout.FlowLayout;
import com.brabera.zaishengzhan.views.flowlayout.TagAdapter;

import java.util.List;

public class ReviewTagAdapter extends TagAdapter {
    private Context context;

    public ReviewTagAdapter(List lists ,Context context) {
        super(lists);
        this.context=context;
    }

    @Override
    public View getView(FlowLayout parent, int position,Object item) {
        String text="";
        // For a Tag, tag_name wins. If it is empty, text is used with clickTime in parentheses;
        // for example text "Fast" with clickTime 3 gives "Fast(3)". If both are empty, the label
        // is blank.
        if(item instanceof Tag){
           Tag tag=(Tag)item;
            if(!TextUtils.isEmpty(tag.tag_name)) {
                text= tag.tag_name;
            }else if(!TextUtils.isEmpty(tag.text)){
                text= tag.text+"("+tag.clickTime+")";
            }else{
                text= "";
            }
        }else{
        // Any item that is neither a Tag nor a String throws ClassCastException.
        text=(String)item;
        }
        TextView tv = (TextView)LayoutInflater.from(context).inflate(
                R.layout.item_review_tag_green1, parent, false);
        ViewGroup.LayoutParams layoutParams= tv.getLayoutParams();
        // Each tag is a third of a 3.3 split of the screen width; for example 1080 gives 327.
        layoutParams.width=(int) (DeviceUtils.getScreenWidth()/3.3);
        tv.setLayoutParams(layoutParams);
        tv.setText(text);
        return tv;
    }

}
