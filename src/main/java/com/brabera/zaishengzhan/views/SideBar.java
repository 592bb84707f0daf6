/*
 * Draws the letters A to Z and # in equal cells down its height and maps each touch's y position
 * to a cell. The touched letter is drawn green, reported to the listener once per change and shown
 * in the optional hint TextView, which is hidden again when the touch ends.
 */
package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条: touching a letter reports it and shows it in the hint TextView while pressed.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView hintText;
    private LetterChangedListener listener;
    private int chosen = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView hintText) {
        this.hintText = hintText;
    }

    public void setOnTouchingLetterChangedListener(LetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.GREEN : Color.GRAY);
            // Subtracting half of ascent plus descent puts the glyph's vertical centre on the
            // cell's centre.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With height 540 and y 100: 100/540*27 = 5.0, so index 5 is F.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Up or cancel clears the highlight and hint; otherwise an in-range cell is reported only
        // when it differs from chosen, so moving within one cell sends no repeat callback.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (hintText != null) {
                hintText.setVisibility(GONE);
            }
        } else if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (listener != null) {
                listener.onLetterChanged(LETTERS[index]);
            }
            if (hintText != null) {
                hintText.setText(LETTERS[index]);
                hintText.setVisibility(VISIBLE);
            }
        }
        invalidate();
        // Returning true keeps the whole gesture, including moves past either end, coming to this
        // view.
        return true;
    }

    public interface LetterChangedListener {
        void onLetterChanged(String letter);
    }
}
