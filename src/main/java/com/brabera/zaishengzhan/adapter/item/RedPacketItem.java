/*
 * Renders one red-packet row whose single layout holds the views for several states, marked by the
 * field groups: grabbing, grab to open, opening, and already opened. All groups are created in
 * every row, so which state appears depends on how a caller sets their text and visibility.
 * initViews also underlines two of the texts once, at construction.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

/**
 * 红包条目
 */
public class RedPacketItem extends LinearLayout {

    //抢红包
    public LinearLayout useChooseLayout;
    public TextView useRedDescText;
    public TextView openRedDescText;
    //抢红包到拆红包
    public TextView openRedTitleText;
    //拆红包
    public TextView openRedPacketDesc;
    public TextView openRedPacketPrice;
    public TextView canOpenCountText;
    public TextView openRedPacketText;
    public TextView yuanText;
    //已拆红包
    public ImageView redBgImage;
    public ImageView disabledImage;
    public TextView redPacketPriceText;
    public TextView redPacketTitleText;
    public TextView redPacketDescText;
    public TextView redPacketDateText;
    public TextView canUsedCountText;
    public LinearLayout canUsedTextLayout;
    public TextView canUsedWillPassText;
    public TextView willPassText;
    public TextView redDescText;
    public TextView spellText;
    /**
     * Looked up under the same cbIsCheck id that the coupon rows use; each lookup searches only
     * its own item's subtree, so the ids do not collide.
     */
    public CheckBox checkBox;

    public RedPacketItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_red_packet, this);
        initViews();
    }

    /**
     * Each lookup runs after the constructor's inflation. The two underline calls rely on their
     * views being found, because calling getPaint on a null field would throw NullPointerException
     * during construction.
     */
    private void initViews() {
        useChooseLayout = (LinearLayout) findViewById(R.id.llUseChooseRed);
        useRedDescText = (TextView) findViewById(R.id.tvUseRedDesc);
        // setFlags replaces the paint's entire flag set, so after this call UNDERLINE_TEXT_FLAG is
        // the only flag set on this text's paint.
        useRedDescText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        openRedDescText = (TextView) findViewById(R.id.tvOpenRedDesc);
        openRedTitleText = (TextView) findViewById(R.id.tvOpenRedPacketTitle);
        openRedPacketDesc = (TextView) findViewById(R.id.tvOpenRedPacketDesc);
        openRedPacketPrice = (TextView) findViewById(R.id.tvOpenRedPacketPrice);
        canOpenCountText = (TextView) findViewById(R.id.tvCanOpenCount);
        openRedPacketText = (TextView) findViewById(R.id.tvOpenRedPacket);
        // This applies the same underline once, at construction rather than on each bind; any
        // later setFlags on this paint would overwrite it.
        openRedPacketText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        yuanText = (TextView) findViewById(R.id.tvYuan);
        redBgImage = (ImageView) findViewById(R.id.ivRedBg);
        disabledImage = (ImageView) findViewById(R.id.ivDisabled);
        redPacketPriceText = (TextView) findViewById(R.id.tvRedPacketPrice);
        redPacketTitleText = (TextView) findViewById(R.id.tvRedPacketTitle);
        redPacketDescText = (TextView) findViewById(R.id.tvRedPacketDesc);
        redPacketDateText = (TextView) findViewById(R.id.tvRedPacketDate);
        canUsedCountText = (TextView) findViewById(R.id.tvCanUsedCount);
        canUsedWillPassText = (TextView) findViewById(R.id.tvCanUsedWillPass);
        willPassText = (TextView) findViewById(R.id.tvWillPass);
        redDescText = (TextView) findViewById(R.id.tvRedDesc);
        spellText = (TextView) findViewById(R.id.tvSpell);
        checkBox = (CheckBox) findViewById(R.id.cbIsCheck);
        canUsedTextLayout = (LinearLayout) findViewById(R.id.llCanUsedTextLayout);
    }
}
