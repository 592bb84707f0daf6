package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * An image button whose placeholder art carries no word: it writes its content description over
 * the image. An image set here or in the layout brings its own word, the string named like it
 * (R.string.img_undelay for R.drawable.img_undelay), so the word follows the image the code shows.
 */
public class WordImageButton extends ImageButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.textColor});
        // The result is 0 when no src is set, and takeWordOf then finds no word.
        int image = a.getResourceId(0, 0);
        paint.setColor(a.getColor(1, 0xFF333333));
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        // A description given in the layout wins over the image's word.
        if (getContentDescription() == null) {
            takeWordOf(image);
        }
        // android:clickable="false" makes it a worded picture in a list's row or cell: not
        // focusable either (ImageButton always is), so the list still takes the taps.
        if (!isClickable()) {
            setFocusable(false);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Setting an image in code also changes the word; without a matching string, the previous
        // word stays.
        takeWordOf(resId);
    }

    private void takeWordOf(int image) {
        // getIdentifier returns 0 when the package has no string with the drawable's entry name;
        // the current description is then kept.
        int word = image == 0 ? 0 : getResources().getIdentifier(getResources().getResourceEntryName(image),
                "string", getContext().getPackageName());
        if (word != 0) {
            setContentDescription(getResources().getString(word));
        }
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        super.setContentDescription(contentDescription);
        // Redraws so the new word appears over the image at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word != null) {
            // The baseline sits half of ascent plus descent below the middle, so the text is
            // centred vertically.
            canvas.drawText(word.toString(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }
}
