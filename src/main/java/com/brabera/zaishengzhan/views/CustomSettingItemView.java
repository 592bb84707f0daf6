/*
 * A settings-list row built from item_custom_setting, with a name, an optional left icon, an
 * optional top line, an optional right arrow, a description line and an action button that starts
 * hidden. The constructor reads four styled attributes, then initViews inflates the row into this
 * view and applies them. Afterwards, the public setters change the name, the description, the icon
 * (from a resource or a URL) and the action button.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通用的列表项
 */
public class CustomSettingItemView extends RelativeLayout {

    private Context context;

    private TextView nameText;
    private View topLine;
    private View bottomLine;
    private ImageView leftIcon;
    private TextView descriptionText;
    private ImageView rightArrow;
    private Button reviewButton;

    //组合控件的值
    private String itemName;//条目名称
    private boolean showTopLine;//是否显示顶部横线
    private boolean showRightArrow;//是否显示右箭头
    private int leftImageRes;//图标属性

    public CustomSettingItemView(Context context) {
        this(context, null);
    }

    public CustomSettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //获取自定义的样式属性
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingItem
                , defStyleAttr, 0);
        // Indices 0..3 follow the attribute order of R.styleable.SettingItem; a missing name
        // leaves the layout's own text, the top line and the arrow default to shown, and -1 means
        // no icon.
        itemName = array.getString(0);
        showTopLine = array.getBoolean(1, true);

        showRightArrow = array.getBoolean(2, true);
        leftImageRes = array.getResourceId(3, -1);
        // context must be stored before initViews, which inflates with it.
        this.context = context;

        //必须回收掉
        array.recycle();

        initViews();

    }

    private void initViews() {
        // Inflating with this as the parent makes the row's views children of this RelativeLayout.
        View view = View.inflate(context, R.layout.item_custom_setting, this);
        nameText = (TextView) view.findViewById(R.id.tv_left_name);
        descriptionText = (TextView) view.findViewById(R.id.tv_left_name_drc);
        topLine = view.findViewById(R.id.view_line_top);
        bottomLine = view.findViewById(R.id.view_line_bottom);
        leftIcon = (ImageView) view.findViewById(R.id.iv_left_icon);
        rightArrow = (ImageView) view.findViewById(R.id.iv_right);
        reviewButton = (Button) view.findViewById(R.id.btnReview);
        if (!TextUtils.isEmpty(itemName)) {
            nameText.setText(itemName);
        }
        if (showTopLine) {
            topLine.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the line's space, while the arrow below uses GONE and gives its
            // space up.
            topLine.setVisibility(View.INVISIBLE);

        }
        if (leftImageRes != -1) {
            leftIcon.setImageResource(leftImageRes);
        } else {
            leftIcon.setVisibility(View.INVISIBLE);
        }
        if (showRightArrow) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.GONE);
        }
    }

    public void setDescription(String des) {
        descriptionText.setVisibility(View.VISIBLE);
        descriptionText.setText(des);
    }

    public void setItemName(String name) {
        nameText.setText(name);
    }

    public void setLeftImage(int resId) {
        leftIcon.setVisibility(View.VISIBLE);
        leftIcon.setImageResource(resId);
    }
    public void setLeftImage(String url) {
        leftIcon.setVisibility(View.VISIBLE);
        // The URL is passed through ApiConfig.resolveImageUrl and then loaded asynchronously into
        // the icon by Universal Image Loader.
        ImageLoader.getInstance().displayImage(ApiConfig.resolveImageUrl(url,true), leftIcon);
    }

    private OnClickListener rightButtonListener;

    /**
     * The listener is kept in a field and attached at once, but the button stays hidden until
     * setRigthButtonText makes it visible.
     */
    public void setRigthButtonListener(OnClickListener rightButtonListener) {
        this.rightButtonListener = rightButtonListener;
        if (reviewButton != null) {
            reviewButton.setOnClickListener(rightButtonListener);
        }
    }

    public void setRigthButtonText(String tag) {
        // This is the call that reveals the action button, so showing it and setting its label
        // happen together.
        reviewButton.setVisibility(View.VISIBLE);
        if (reviewButton != null) {
            reviewButton.setText(tag);
        }
    }

}
