/*
 * Draws a pill-shaped day/night toggle whose track colour, knob colour and knob offset all follow
 * one position value between 0 (day) and 1 (night). A tap calls setIsNight with the opposite
 * state. A silent call jumps position straight to its end. A non-silent call first tells the
 * DayNightSwitchListener, then animates position from wherever it is, reporting start, each value
 * and end to the DayNightSwitchAnimListener and redrawing on every step.
 */
package com.mivitra.securephoto.vault.DayNightSwitch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A day/night switch: a tap flips it, tells the listener at once, then slides the knob while the
 * animation listener hears its start, values and end.
 */
public class DayNightSwitch extends View {
    /**
     * Length in milliseconds of one slide, whatever distance the knob has left to travel.
     */
    private static final long DURATION = 400;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean isNight;
    /**
     * Knob position from 0 (day) to 1 (night), in between while animating; onDraw reads only this,
     * never isNight.
     */
    private float position;
    private DayNightSwitchListener listener;
    private DayNightSwitchAnimListener animListener;

    public DayNightSwitch(Context context) {
        this(context, null);
    }

    public DayNightSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-silent, so a tap notifies the listener and animates instead of jumping.
                setIsNight(!isNight, false);
            }
        });
    }

    public void setListener(DayNightSwitchListener listener) {
        this.listener = listener;
    }

    public void setAnimListener(DayNightSwitchAnimListener animListener) {
        this.animListener = animListener;
    }

    public boolean isNight() {
        return isNight;
    }

    /** Sets the switch; from code (silent) it jumps there, from a tap it tells the listeners and animates. */
    public void setIsNight(boolean isNight, boolean silent) {
        this.isNight = isNight;
        if (silent) {
            // Silent: no listener calls and no animation, just the end position and one redraw.
            position = isNight ? 1 : 0;
            invalidate();
            return;
        }
        if (listener != null) {
            // The listener hears the new state before the slide starts, so it can act while the
            // knob is still moving.
            listener.onSwitch(isNight);
        }
        // Starts from the current position, so a tap mid-slide reverses from there: at 0.4 heading
        // to night, a second tap animates 0.4 to 0 over the full 400 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(position, isNight ? 1 : 0).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (float) animation.getAnimatedValue();
                if (animListener != null) {
                    animListener.onAnimValueChanged(position);
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animListener != null) {
                    animListener.onAnimStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animListener != null) {
                    animListener.onAnimEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        track.set(0, 0, getWidth(), h);
        paint.setColor(blend(Color.rgb(135, 206, 235), Color.rgb(30, 40, 80), position));
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        // Leaves a margin of h/10 around the knob; a height of 40 gives a radius of 16.
        float radius = h / 2 - h / 10;
        // The knob centre runs from h/2 to width - h/2: width 120, height 40, position 0.5 gives
        // 20 + 80 * 0.5 = 60.
        float cx = h / 2 + (getWidth() - h) * position;
        paint.setColor(blend(Color.rgb(255, 200, 40), Color.rgb(230, 230, 240), position));
        canvas.drawCircle(cx, h / 2, radius, paint);
    }

    private static int blend(int from, int to, float f) {
        // Linear mix per channel, f = 0 giving from and f = 1 giving to; at 0.5 the track's red is
        // 135 + (30 - 135) * 0.5 = 82.5, cut to 82.
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
