/*
 * A title bar built from an inflated layout with a left icon and title, a centre title, a right
 * icon or text, and an optional second right button. initViews looks up the children and routes
 * left and right taps to onClick, which calls the matching OnTitleBarClickListener; with no left
 * listener, a left tap finishes the hosting Activity. The attribute constructor applies the icons,
 * background colour and one title string from XML. The setters then switch parts on or off through
 * visibility, with the right text and right icon sharing the right side.
 */
package com.brabera.zaishengzhan.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.utils.FormatUtils;

/**
 * 标题组件
 */
public class TitleBar extends LinearLayout implements View.OnClickListener {
    /**
     * Called on taps of the left layout or left title; while null, those taps finish the Activity.
     */
    OnTitleBarClickListener leftClickListener;
    //标题:左标题(title_bar_title_text_left)/中心标题(title_bar_title_text_center)
    private TextView leftText;//左中标题

    /**
     * Called on taps of the right layout, right title or right button layout; while null, those
     * taps do nothing.
     */
    OnTitleBarClickListener rightClickListener;

    //按钮:左按钮(title_bar_back)/右按钮(title_bar_right)/右按钮2(ibtnRight1)
    private ImageView leftImage;//左图标(返回按钮)
    private ImageView rightImage;//右图标
    private ImageButton rightSecondButton;//右按钮2

    /**
     * Measured on demand by getLeftTitleHeight and getLeftTitleWight.
     */
    private RelativeLayout leftTitleLayout; //出左标题的layout

    //背景:标题栏(rlTitleBar)/右按钮(rlRightBtn)
    private RelativeLayout titleBarLayout;//标题背景颜色
    private RelativeLayout rightLayout; //右边layout

    //标题
    private TextView rightText;//右边标题
    private TextView centerText;//中心标题

    private RelativeLayout leftLayout;//左图标布局
    /**
     * Set by both constructors, together with every child view.
     */
    Context context;

    /**
     * Inflates the layout and looks up the views, without applying any attributes.
     */
    public TitleBar(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.title_bar, this);
        initViews();
    }

    /**
     * 加入了title_bar 颜色
     */
    @SuppressLint("Recycle")
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        String centerTitle = null;

        int colorTitleBg;

        //引入布局文件
        LayoutInflater.from(context).inflate(R.layout.title_bar, this);

        initViews();

        //--------------------------------------------

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);

        // Attributes are read by index, so these positions depend on the order of attributes in
        // the TitleBar styleable: 0 left icon, 1 right icon, 2 background colour, 3 title.
        Drawable leftDrawable = arr.getDrawable(0);//左图标
        Drawable rightDrawable = arr.getDrawable(1);//右图标
        // One title string fills the left, centre and right text views; the setters below can
        // change each one separately.
        centerTitle = arr.getString(3);

        // Falls back to the app title bar colour when the attribute is absent; with no right icon
        // attribute, the right icon's parent layout is hidden.
        colorTitleBg = arr.getColor(2, getResources().getColor(R.color.app_titlebar));
        //根据颜色值设置标题栏背景的颜色
        titleBarLayout.setBackgroundColor(colorTitleBg);

        //根据图标值设置图标
        leftImage.setImageDrawable(leftDrawable);
//        按钮图标资源
        if (rightDrawable != null)
            rightImage.setImageDrawable(rightDrawable);
        else ((RelativeLayout) rightImage.getParent()).setVisibility(GONE);

        //根据标题值设置标题
        leftText.setText(centerTitle);
        centerText.setText(centerTitle);
        rightText.setText(centerTitle);
    }

    /**
     * Both constructors call this right after inflating. Five views forward taps to this view's
     * onClick; the second right button gets its own listener from setRightSecondButtonClick
     * instead.
     */
    private void initViews() {
        leftImage = (ImageView) findViewById(R.id.title_bar_back);
        findViewById(R.id.rl_title_bar_left).setOnClickListener(this);

        rightImage = (ImageView) findViewById(R.id.title_bar_right);
        findViewById(R.id.rl_title_bar_right).setOnClickListener(this);

        rightSecondButton = (ImageButton) findViewById(R.id.ibtnRight1);
        //左标题图标布局
        leftTitleLayout = (RelativeLayout) findViewById(R.id.rlLeftTitle);
        //右图标布局(右两个)
        rightLayout = (RelativeLayout) findViewById(R.id.rlRightBtn);

        leftText = (TextView) findViewById(R.id.title_bar_title_text_left);
        rightText = (TextView) findViewById(R.id.title_bar_title_text_right);
        centerText = (TextView) findViewById(R.id.title_bar_title_text_center);

        //标题栏背景
        titleBarLayout = (RelativeLayout) findViewById(R.id.rlTitleBar);

        //左图标布局
        leftLayout = (RelativeLayout) findViewById(R.id.rl_title_bar_left);

        rightText.setOnClickListener(this);
        leftText.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

    }


    public void hideLine() {
        findViewById(R.id.line).setVisibility(View.GONE);

    }

    public void setRightBackgroundAndTextColor(int color, int textColor) {
        rightText.setBackgroundColor(color);
        rightText.setTextColor(textColor);

    }

    public void hideRightText() {
        // Hides the right layout along with the text, so that tap target goes away too.
        rightText.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
    }

    public void setRightBackgroundResourceAndTextColor(int res, int textColor) {
        rightText.setBackgroundResource(res);
        rightText.setTextColor(textColor);
    }

    //设置中心标题颜色
    public void setCenterTextColor(int color) {
        centerText.setTextColor(color);
    }

    //设置标题栏背景颜色
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // The colour goes to the inner title bar layout as well, which the attribute constructor
        // already painted, so both show the new colour.
        titleBarLayout.setBackgroundColor(color);
    }

    //设置中心标题
    public void setCenterTitle(String title) {
        centerText.setText(title);
    }

    public void setLeftClickListener(OnTitleBarClickListener listener) {
        this.leftClickListener = listener;
    }

    public String getCenterTitleText() {
        return centerText.getText().toString();
    }

    public TextView getLeftText() {
        return leftText;
    }

    public int getLeftTitleHeight() {
        // UNSPECIFIED specs make the left title layout report its natural size even before this
        // bar is laid out; that child is measured again on each call.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        leftTitleLayout.measure(w, h);
        return leftTitleLayout.getMeasuredHeight();

    }

    public int getLeftTitleWight() {
        // Same measurement as getLeftTitleHeight, returning the width instead.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        leftTitleLayout.measure(w, h);
        return leftTitleLayout.getMeasuredWidth();
    }

    //设置左图标图标
    public void setLeftImage(int id) {
        // Resource id 0 hides the whole icon layout; any other id shows it, sets the image and
        // clears the image's background.
        if (id == 0)
            ((RelativeLayout) leftImage.getParent()).setVisibility(GONE);
        else {
            ((RelativeLayout) leftImage.getParent()).setVisibility(View.VISIBLE);
            leftImage.setImageResource(id);
            leftImage.setBackgroundResource(0);
        }
    }

    //设置左边标题

    public void setLeftTitle(String text) {
        // Blank text, as judged by FormatUtils.isBlank, hides the left title instead of showing an
        // empty view.
        if (FormatUtils.isBlank(text))
            leftText.setVisibility(View.GONE);
        else {
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(text);
        }
    }


    /**
     * 设置右边标题
     */
    public void setRightText(String text) {
        // Blank text hides the right text and its layout. Real text shows them and hides the right
        // icon's layout, so after this call text and icon are not shown together.
        if (FormatUtils.isBlank(text)) {
            rightText.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
        } else {
            rightText.setText(text);
            rightText.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.VISIBLE);
            // 将右图标不可见
            ((RelativeLayout) rightImage.getParent()).setVisibility(GONE);
        }

    }

    public String getRightText() {
        // Trimmed, so surrounding spaces in the set text are not returned.
        return rightText.getText().toString().trim();
    }

    //设置右边按钮方法
    public void setOnRightClickListener(OnTitleBarClickListener listener) {
        this.rightClickListener = listener;
    }


    //设置右边按钮图标
    public void setRightImage(int resId) {
        // Id 0 hides the right icon's layout, as in setLeftImage; the right text is left as it is.
        if (resId == 0)
            ((RelativeLayout) rightImage.getParent()).setVisibility(GONE);
        else {
            ((RelativeLayout) rightImage.getParent()).setVisibility(View.VISIBLE);
            rightImage.setImageResource(resId);
        }
    }

    /**
     * 设置右按钮2的图标
     */
    public void setRightSecondButtonImage(int resId) {
        rightSecondButton.setImageResource(resId);
    }

    /**
     * 设置右按钮2的按钮点击事件
     */
    public void setRightSecondButtonClick(View.OnClickListener listener) {
        // Setting a listener also makes the button visible; setting its image alone does not.
        rightSecondButton.setVisibility(View.VISIBLE);
        rightSecondButton.setOnClickListener(listener);
    }

    /**
     * 标题栏点击事件
     */
    @Override
    public void onClick(View v) {
        // Assumes the context is an Activity; the cast fails for any other context.
        final Activity act = (Activity) context;

        // The Activity cast above runs before the id check, so it applies to every tap routed
        // here.
        switch (v.getId()) {
            case R.id.rl_title_bar_left:
            case R.id.title_bar_title_text_left:
                if (leftClickListener != null)
                    leftClickListener.onClick();
                else
                    act.finish();
                break;
            case R.id.rl_title_bar_right:
            case R.id.title_bar_title_text_right:
            case R.id.rlRightBtn:
                // With no right listener the tap is ignored; unlike the left side, there is no
                // fallback.
                if (rightClickListener != null)
                    rightClickListener.onClick();
                break;

            default:
                break;
        }

    }

    /**
     * 设置点击事件接口
     */
    public interface OnTitleBarClickListener {
        /**
         * Takes no arguments, so one listener cannot tell which of the grouped views was tapped.
         */
        void onClick();
    }

}
