/*
 * Renders a list of red packets in two layouts. A row with status 3 that is not yet usable shows
 * the open layout, where a tap opens a RedPacketPopup. Any other row shows the usable layout,
 * greyed out for status 1 (used) or 2 (expired). Rows marked isTitle act as section headers that
 * show the counts given through the setters. In checkable mode the rows pick a packet for the
 * hosting RedPacketsActivity, which the context must be, because the click handlers cast it and
 * call back to refresh or to finish with a result.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.activity.RedPacketDescriptionActivity;
import com.brabera.zaishengzhan.activity.RedPacketsActivity;
import com.brabera.zaishengzhan.adapter.item.RedPacketItem;
import com.brabera.zaishengzhan.data.json.RedPacket;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.brabera.zaishengzhan.views.dialog.RedPacketPopup;

import java.util.ArrayList;

public class RedPacketAdapter extends  BaseListAdapter{

    /**
     * Code of the chosen packet; rows whose code equals it are drawn checked, and picking a packet
     * overwrites it.
     */
    private String selectedCode;
    /**
     * False from the constructor; when true, rows act as a chooser that finishes the activity with
     * the picked packet.
     */
    private boolean checkable;
    /**
     * Header counts, shown as they stand; after an open in checkable mode the activity gets
     * canOpenCount-1 and canUseCount+1, e.g. 3 and 2 become 2 and 3.
     */
    private int willPassCount;
    private int canOpenCount;
    private int canUseCount;
    /**
     * Passed to RedPacketPopup.show together with the packet's code when an openable row is
     * tapped.
     */
    private RequestQueue requestQueue;

    public RedPacketAdapter(Context context, ArrayList<?> data) {
        super(context, data);
        checkable=false;
    }

    @Override
    public void setRequestQueue(RequestQueue requestQueue){
        this.requestQueue=requestQueue;
    }

    public void setSelectedCode(String selectedCode) {
        this.selectedCode=selectedCode;
    }

    public void setCheckable(boolean value) {
        checkable=value;
    }

    public void setWillPassCount(int willPassCount){
        this.willPassCount=willPassCount;
    }

    public void setCanOpenCount(int canOpenCount){
        this.canOpenCount=canOpenCount;
    }

    public void setCanUseCount(int canUseCount){
        this.canUseCount=canUseCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RedPacketItem item;
        if (convertView == null) {
            item = new RedPacketItem(context);
        } else {
            item = (RedPacketItem) convertView;
        }
        final RedPacket redPacket = (RedPacket) dataList.get(position);
        // status 3 with isCanUsed false picks the openable layout; every other row, including
        // status 3 with isCanUsed true, goes to the usable layout.
        if(redPacket.status==3&&redPacket.isCanUsed==false){
            //可以开启的红包
            item.findViewById(R.id.llOpenOutLayout).setVisibility(View.VISIBLE);
            item.findViewById(R.id.llUsedOutLayout).setVisibility(View.GONE);
            // Header of the open section. In checkable mode it shows the choose hint, whose help
            // text opens an OK-only dialog. Otherwise it shows the description link to
            // RedPacketDescriptionActivity.
            if(redPacket.isTitle){
                if(checkable){
                    item.useChooseLayout.setVisibility(View.VISIBLE);
                    item.openRedDescText.setVisibility(View.GONE);
                    item.useRedDescText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final CommonDialog dialog=CommonDialog.create(context);
                            dialog.setTitleText(getString(R.string.red_packet_desc9));
                            dialog.setDescriptionOnly(getString(R.string.red_packet_desc10));
                            dialog.showOkOnly();
                            dialog.show();
                        }
                    });
                }else {
                    item.openRedDescText.setVisibility(View.VISIBLE);
                    item.openRedDescText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(context, RedPacketDescriptionActivity.class);
                            context.startActivity(intent);
                        }
                    });
                }
                // The header is not tappable; the listener is cleared because a recycled view may
                // still carry a packet row's listener.
                item.setOnClickListener(null);
                item.findViewById(R.id.llOpenLayout).setVisibility(View.GONE);
                item.canOpenCountText.setVisibility(View.VISIBLE);
                // Html.fromHtml renders markup in the formatted string; with canOpenCount 2, the
                // value 2 is put into can_open_red_count.
                item.canOpenCountText.setText(Html.fromHtml(getString(R.string.can_open_red_count,canOpenCount)));
            }else{
                // Packet row: the header-only parts are hidden, since a recycled header view may
                // be reused here.
                item.useChooseLayout.setVisibility(View.GONE);
                item.openRedDescText.setVisibility(View.GONE);
                item.canOpenCountText.setVisibility(View.GONE);
                item.findViewById(R.id.llOpenLayout).setVisibility(View.VISIBLE);
                //设置内容
                item.openRedPacketPrice.setText(redPacket.balance);
                item.openRedTitleText.setText(redPacket.credit_tips);
                item.openRedPacketDesc.setText(redPacket.description);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh popup is made on each tap; setNextUse runs only in checkable
                        // mode, and then always with true.
                        RedPacketPopup popup=new RedPacketPopup(context);
                        if(checkable){
                            popup.setNextUse(checkable);
                        }
                        popup.setDismissListener(new RedPacketPopup.DismissListener() {
                            @Override
                            public void onDismiss2(boolean openSuccess) {
                                // A successful open refreshes the activity. In checkable mode the
                                // result counts are also set with one packet moved from openable
                                // to usable.
                                if(openSuccess){
                                    ((RedPacketsActivity) context).onRefresh();
                                }
                                if(checkable){
                                    ((RedPacketsActivity) context).setResultWithCounts(canOpenCount-1,canUseCount+1);
                                }
                            }
                        });
                        if(checkable){
                            // The use listener exists only in checkable mode. Using the balance
                            // marks this packet, stores its code and finishes the activity with
                            // the parsed price and the shifted counts.
                            popup.setUseListener(new RedPacketPopup.UseListener() {
                                @Override
                                public void onUse(String balance) {
                                    redPacket.isCheck=true;
                                    selectedCode=redPacket.code;
                                    ((RedPacketsActivity) context).finishWithResult(selectedCode,
                                            FormatUtils.parsePrice(balance),canOpenCount-1,canUseCount+1);
                                }
                            });
                        }
                        //显示窗口
                        popup.show(parent, requestQueue, redPacket.open_tips, redPacket.code, redPacket.balance);
                    }
                });
            }
            // Openable rows are always enabled; usable rows start disabled below, and only
            // checkable packet rows are enabled again.
            item.setEnabled(true);
        }else{
            //可以使用的红包
            item.findViewById(R.id.llOpenOutLayout).setVisibility(View.GONE);
            item.findViewById(R.id.llUsedOutLayout).setVisibility(View.VISIBLE);
            item.setEnabled(false);
            if(redPacket.isTitle){
                // The usable header shows the choose hint or the description only when nothing is
                // left to open; otherwise the description is INVISIBLE, so its space is kept.
                if(canOpenCount<=0){
                    if(checkable){
                        item.useChooseLayout.setVisibility(View.VISIBLE);
                        item.useRedDescText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final CommonDialog dialog=CommonDialog.create(context);
                                dialog.setTitleText(getString(R.string.red_packet_desc9));
                                dialog.setDescriptionOnly(getString(R.string.red_packet_desc10));
                                dialog.showOkOnly();
                                dialog.show();
                            }
                        });
                    }else{
                        // Outside checkable mode, the description link shows unless the header's
                        // own status is 1 or 2.
                        if(redPacket.status!=1&&redPacket.status!=2){
                            item.redDescText.setVisibility(View.VISIBLE);
                        }else{
                            item.redDescText.setVisibility(View.GONE);
                        }
                        item.useChooseLayout.setVisibility(View.GONE);
                        item.redDescText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(context, RedPacketDescriptionActivity.class);
                                context.startActivity(intent);
                            }
                        });
                    }
                }else{
                    item.redDescText.setVisibility(View.INVISIBLE);
                }
                item.findViewById(R.id.llUsedLayout).setVisibility(View.GONE);
                // canUseCount hides its line only when it is exactly 0, so a negative count is
                // still shown. willPassCount shows its line only when it is above 0.
                if(canUseCount==0){
                    item.canUsedTextLayout.setVisibility(View.GONE);
                }else {
                    item.canUsedTextLayout.setVisibility(View.VISIBLE);
                    item.canUsedCountText.setText(getString(R.string.can_used_red_count,canUseCount));
                }
                if(willPassCount>0){
                    item.canUsedWillPassText.setVisibility(View.VISIBLE);
                    item.canUsedWillPassText.setText(getString(R.string.can_used_red_will_pass_count,willPassCount));
                }else {
                    item.canUsedWillPassText.setVisibility(View.GONE);
                }
            }else{
                item.useChooseLayout.setVisibility(View.GONE);
                item.redDescText.setVisibility(View.GONE);
                item.canUsedTextLayout.setVisibility(View.GONE);
                item.findViewById(R.id.llUsedLayout).setVisibility(View.VISIBLE);
                // Status 1 and 2 get the grey disabled look plus a stamp: the used image for 1,
                // the expired image for 2.
                if(redPacket.status==1||redPacket.status==2) {
                    item.disabledImage.setVisibility(View.VISIBLE);
                    item.redBgImage.setImageResource(R.drawable.img_bg_red_packet_disabled);
                    if(redPacket.status==1){ //已使用
                        item.disabledImage.setImageResource(R.drawable.img_has_used);
                    }else if(redPacket.status==2){
                        item.disabledImage.setImageResource(R.drawable.img_expired);
                    }
                    item.redPacketPriceText.setTextColor(getColor(R.color.zaishengxia_server_text));
                    item.redPacketTitleText.setTextColor(getColor(R.color.text_grey));
                    item.redPacketDescText.setTextColor(getColor(R.color.text_grey));
                    item.spellText.setBackgroundResource(R.drawable.frame_radius_grey_full);
                    item.yuanText.setTextColor(getColor(R.color.zaishengxia_server_text));
                }else {
                    // A recycled row drops the grey look: no disabled background, and the date's
                    // own text colour again for the price, title and description.
                    item.redBgImage.setImageDrawable(null);
                    item.redPacketPriceText.setTextColor(item.redPacketDateText.getTextColors());
                    item.redPacketTitleText.setTextColor(item.redPacketDateText.getTextColors());
                    item.redPacketDescText.setTextColor(item.redPacketDateText.getTextColors());
                    item.yuanText.setTextColor(getColor(R.color.app_red_titlebar_color));
                    item.spellText.setBackgroundResource(R.drawable.frame_orange);
                    // Among active packets, status 3 hides spellText and any other status shows
                    // it.
                    if(redPacket.status==3){
                        item.spellText.setVisibility(View.GONE);
                    }else{
                        item.spellText.setVisibility(View.VISIBLE);
                    }
                    item.disabledImage.setVisibility(View.GONE);
                }
                // The remaining-days line shows only for an active packet whose remain_days is not
                // 0; a value of 3 is put into to_pass_day.
                if(redPacket.remain_days==0||redPacket.status==1||redPacket.status==2){
                    item.willPassText.setVisibility(View.GONE);
                }else {
                    //设置即将过期
                    item.willPassText.setVisibility(View.VISIBLE);
                    item.willPassText.setText(getString(R.string.to_pass_day, redPacket.remain_days));
                }
                //设置红包内容
                item.redPacketPriceText.setText(redPacket.balance);
                // The title is the balance followed by two string resources; a balance of "5"
                // gives "5", then yuan2, then environmental_red.
                item.redPacketTitleText.setText(redPacket.balance + getString(R.string.yuan2)+getString(R.string.environmental_red));
                item.redPacketDescText.setText(redPacket.description);
                item.redPacketDateText.setText(redPacket.time_range);
                // Chooser rows: the checkbox follows selectedCode, and a match also sets isCheck
                // so a further tap does not finish again. code must not be null, since equals is
                // called on it.
                if(checkable){
                    item.setEnabled(true);
                    item.checkBox.setVisibility(View.VISIBLE);
                    if(redPacket.code.equals(selectedCode)){
                        item.checkBox.setChecked(true);
                        redPacket.isCheck=true;
                    }else {
                        item.checkBox.setChecked(false);
                    }
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the first tap on an unchecked packet stores its code and
                            // finishes with its parsed balance; notifyDataSetChanged redraws in
                            // either case.
                            if (!redPacket.isCheck) {
                                redPacket.isCheck = true;
                                selectedCode = redPacket.code;
                                ((RedPacketsActivity) context).finishWithCode(selectedCode, FormatUtils.parsePrice(redPacket.balance));
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }
        return item;
    }

}
