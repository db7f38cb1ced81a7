// Stand-in for patternlockview: a 3x3 grid of dots; a touch drawn over them makes the pattern.
package com.andrognito.patternlockview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a pattern with dots 0 to 8 (row * 3 + column) from touches, telling listeners onStarted,
 * onProgress for each new dot, and onComplete on release when the pattern is not empty. A dot
 * counts only when the touch lies within 0.4 of the smaller cell side of its centre, and dots
 * passed over between two hits are not filled in. For example, in a 300 by 300 view without
 * padding, a touch at (160, 40) is in column 1, row 0, 40 from centre (150, 50) within radius 40,
 * so dot 1 is added. Stealth mode hides the path and selection.
 */
public class PatternLockView extends View {

    public static class Dot {
        private static final Dot[] DOTS = new Dot[9];

        static {
            for (int i = 0; i < 9; i++) {
                DOTS[i] = new Dot(i / 3, i % 3);
            }
        }

        private final int row;
        private final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getId() {
            return row * 3 + column;
        }
    }

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean inStealthMode;
    private boolean drawing;
    private float touchX, touchY;

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        dotPaint.setColor(a.getColor(0, Color.WHITE));
        a.recycle();
        pathPaint.setColor(dotPaint.getColor());
        pathPaint.setAlpha(160);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(4 * density);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void clearPattern() {
        pattern.clear();
        drawing = false;
        invalidate();
        for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
            listener.onCleared();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (280 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                drawing = true;
                for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                    listener.onStarted();
                }
                hit();
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    hit();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    hit();
                    drawing = false;
                    if (!pattern.isEmpty()) {
                        List<Dot> done = new ArrayList<>(pattern);
                        for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                            listener.onComplete(done);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                break;
        }
        invalidate();
        return true;
    }

    // Adds the dot under the finger, when there is one not yet in the pattern.
    private void hit() {
        float cellW = cellWidth();
        float cellH = cellHeight();
        int column = (int) ((touchX - getPaddingLeft()) / cellW);
        int row = (int) ((touchY - getPaddingTop()) / cellH);
        if (column < 0 || column > 2 || row < 0 || row > 2) {
            return;
        }
        float dx = touchX - centerX(column);
        float dy = touchY - centerY(row);
        float radius = Math.min(cellW, cellH) * 0.4f;
        Dot dot = Dot.DOTS[row * 3 + column];
        if (dx * dx + dy * dy <= radius * radius && !pattern.contains(dot)) {
            pattern.add(dot);
            List<Dot> progress = new ArrayList<>(pattern);
            for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                listener.onProgress(progress);
            }
        }
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean show = !inStealthMode;
        if (show && !pattern.isEmpty()) {
            for (int i = 1; i < pattern.size(); i++) {
                Dot from = pattern.get(i - 1);
                Dot to = pattern.get(i);
                canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), pathPaint);
            }
            if (drawing) {
                Dot last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, pathPaint);
            }
        }
        for (Dot dot : Dot.DOTS) {
            boolean selected = show && pattern.contains(dot);
            canvas.drawCircle(centerX(dot.column), centerY(dot.row), (selected ? 10 : 6) * density, dotPaint);
        }
    }
}
