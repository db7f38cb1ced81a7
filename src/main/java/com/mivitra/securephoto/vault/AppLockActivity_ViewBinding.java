/*
 * Binds AppLockActivity's annotated view fields by resource id and wires the security_changer
 * click to setChanger. unbind nulls those fields, detaches the click listener and throws if called
 * twice. The one-argument constructor binds against the window's decor view.
 */
package com.mivitra.securephoto.vault;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockView;

public class AppLockActivity_ViewBinding implements Unbinder {
    private AppLockActivity target;

    private View view7f0901e8;

    public AppLockActivity_ViewBinding(AppLockActivity target) {
        // Binding against the decor view requires setContentView to have run first, otherwise the
        // required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    public AppLockActivity_ViewBinding(final AppLockActivity target, View source) {
        this.target = target;

        View view;
        target.mPinLockView = Utils.findRequiredViewAsType(source, R.id.pin_lock_view, "field 'mPinLockView'", PinLockView.class);
        target.mIndicatorDots = Utils.findRequiredViewAsType(source, R.id.indicator_dots, "field 'mIndicatorDots'", IndicatorDots.class);
        target.mPatternLockView = Utils.findRequiredViewAsType(source, R.id.pattern_lock_view, "field 'mPatternLockView'", PatternLockView.class);
        target.pinLayout = Utils.findRequiredView(source, R.id.PinLayout, "field 'pinLayout'");
        target.patternLayout = Utils.findRequiredView(source, R.id.PatternLayout, "field 'patternLayout'");
        // A single view serves both the changer field and the click binding, so it is kept in a
        // field for unbind to detach.
        view = Utils.findRequiredView(source, R.id.security_changer, "field 'changer' and method 'setChanger'");
        target.changer = Utils.castView(view, R.id.security_changer, "field 'changer'", ImageView.class);
        view7f0901e8 = view;
        // The debouncing listener drops rapid repeat clicks, so fast taps cannot flip the panes
        // several times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.setChanger();
            }
        });
        target.app_logo = Utils.findRequiredViewAsType(source, R.id.app_logo, "field 'app_logo'", ImageView.class);
        target.app_name = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'app_name'", TextView.class);
    }

    @Override
    public void unbind() {
        AppLockActivity target = this.target;
        // target is nulled on the first call, so a second unbind hits this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPinLockView = null;
        target.mIndicatorDots = null;
        target.mPatternLockView = null;
        target.pinLayout = null;
        target.patternLayout = null;
        target.changer = null;
        target.app_logo = null;
        target.app_name = null;

        view7f0901e8.setOnClickListener(null);
        view7f0901e8 = null;
    }
}
