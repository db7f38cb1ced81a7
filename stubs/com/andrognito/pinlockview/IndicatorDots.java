// Stand-in for pinlockview: a row of dots, filled for each PIN digit typed.
package com.andrognito.pinlockview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws pinLength circles 14dp wide and 16dp apart, centred, filled for the first typed digits.
 * The default 4 needs 4 * 14 + 3 * 16 = 104dp plus padding; no XML attributes are read.
 */
public class IndicatorDots extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float spacing;
    private int pinLength = 4;
    private int filled;

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotSize = 14 * density;
        spacing = 16 * density;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        paint.setColor(a.getColor(0, Color.WHITE));
        a.recycle();
        paint.setStrokeWidth(2 * density);
    }

    void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        requestLayout();
    }

    void updateDot(int filled) {
        this.filled = filled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (pinLength * dotSize + (pinLength - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) dotSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = pinLength * dotSize + (pinLength - 1) * spacing;
        float x = (getWidth() - total) / 2 + dotSize / 2;
        float y = getHeight() / 2f;
        float radius = dotSize / 2 - paint.getStrokeWidth() / 2;
        for (int i = 0; i < pinLength; i++) {
            paint.setStyle(i < filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawCircle(x, y, radius, paint);
            x += dotSize + spacing;
        }
    }
}
