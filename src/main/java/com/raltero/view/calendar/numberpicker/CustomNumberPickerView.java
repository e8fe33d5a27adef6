/*
 * Draws up to three rows centred around mValue and turns touch gestures into setValue calls.
 * setValue clamps every change, so the min, max and value setters may come in any order. Text
 * width follows mMaxValue, so set the maximum before reading getContentByCurrValue.
 */
package com.raltero.view.calendar.numberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * A simple vertical number picker: shows the current value between its neighbours; dragging
 * steps it by one per row, a tap above or below the middle row steps once. Values stay within
 * [min, max].
 */
public class CustomNumberPickerView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRowHeight;
    private int mMinValue;
    private int mMaxValue;
    private int mValue;
    private float mLastY;
    private boolean mDragged;

    public CustomNumberPickerView(Context context) {
        this(context, null);
    }

    public CustomNumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        // Each row is two text heights tall, and the minimum height leaves room for exactly three
        // rows.
        mRowHeight = mPaint.getTextSize() * 2;
        setMinimumHeight((int) (mRowHeight * 3));
        setMinimumWidth((int) (mPaint.getTextSize() * 4));
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
        // Re-clamping keeps mValue inside the new bounds; if min exceeds max, Math.max wins and
        // the value equals min.
        setValue(mValue);
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        setValue(mValue);
    }

    public void setValue(int value) {
        mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
        invalidate();
    }

    /**
     * The current value, zero-padded to the digits of the maximum ("03" for month 3 of 12), so
     * joined values read as YYYYMMDD.
     */
    public String getContentByCurrValue() {
        return format(mValue);
    }

    private String format(int value) {
        // The width comes from the maximum's digit count: a maximum of 31 gives "%02d", so 7
        // prints as "07".
        return String.format(Locale.US, "%0" + String.valueOf(mMaxValue).length() + "d", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        // Subtracting half of descent plus ascent (ascent is negative) lowers the baseline so the
        // middle row's text is centred vertically.
        float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
        for (int i = -1; i <= 1; i++) {
            int value = mValue + i;
            // Neighbours outside the range stay blank, so at mMinValue only the middle and lower
            // rows are drawn.
            if (value < mMinValue || value > mMaxValue) {
                continue;
            }
            mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(format(value), x, y + i * mRowHeight, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging upward raises the value. With 72px rows, 150px up gives 2 steps; mLastY
                // moves by 144, so the leftover 6px counts toward the next step.
                int steps = (int) ((mLastY - event.getY()) / mRowHeight);
                if (steps != 0) {
                    mDragged = true;
                    mLastY -= steps * mRowHeight;
                    setValue(mValue + steps);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap counts only if the gesture took no drag step and lands more than half a
                // row from the centre; above the middle subtracts one, below adds one.
                if (!mDragged && Math.abs(event.getY() - getHeight() / 2f) > mRowHeight / 2) {
                    setValue(mValue + (event.getY() < getHeight() / 2f ? -1 : 1));
                }
                break;
        }
        // Consuming every event, DOWN included, is what lets this view receive the MOVE and UP
        // events that follow.
        return true;
    }
}
