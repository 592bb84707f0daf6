/*
 * One recycling order row. It inflates its layout into itself and keeps the date, failure note,
 * per-material texts (bottle, bag, paper, electronic, clothes), price, delta, status image,
 * details box, evaluation button and divider in public fields for a caller to set.
 */
package com.brabera.zaishengzhan.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;

/**
 * 上门回收订单条目
 */
public class RecoveryItem extends LinearLayout {

    public TextView dateText;
    public TextView failureText;
    public TextView bottleText;
    public TextView priceText;
    public TextView bagText;
    public TextView paperText;
    public TextView electronicText;
    public TextView clothesText;
    public TextView deltaText;
    public ImageView statusImage;
    public LinearLayout detailsLayout;
    public Button evaluationButton;

    public View lineView;

    public RecoveryItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_recovery, this);
        initViews();
    }

    /**
     * All thirteen lookups need the constructor's inflation to have run first. An id that is
     * missing from the layout leaves its field null, and a view of the wrong type throws
     * ClassCastException during construction.
     */
    private void initViews() {
        dateText = (TextView) findViewById(R.id.tvDate);
        failureText =(TextView) findViewById(R.id.tvFailure);
        bottleText = (TextView) findViewById(R.id.tvBottle);
        priceText = (TextView) findViewById(R.id.tvPrice);
        bagText = (TextView) findViewById(R.id.tvBag);
        paperText = (TextView) findViewById(R.id.tvPaper);
        electronicText = (TextView) findViewById(R.id.tvElectronic);
        clothesText = (TextView) findViewById(R.id.tvClothes);
        deltaText = (TextView) findViewById(R.id.tvDelta);
        statusImage = (ImageView) findViewById(R.id.ivStatus);
        detailsLayout = (LinearLayout) findViewById(R.id.llDetails);
        evaluationButton = (Button) findViewById(R.id.btnEvaluationServices);

        // lineView is held as a plain View, so only View methods such as setVisibility apply to it
        // without a cast.
        lineView = findViewById(R.id.line);
    }
}
