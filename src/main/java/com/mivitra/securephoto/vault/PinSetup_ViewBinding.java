/*
 * Fills PinSetup's four view fields from the inflated layout and clears them on unbind. The
 * one-argument constructor uses the window's decor view as the root, so the layout must already be
 * set. Each lookup fails at once when its id is absent or has the wrong type.
 */
package com.mivitra.securephoto.vault;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockView;

public class PinSetup_ViewBinding implements Unbinder {
  private PinSetup target;

  public PinSetup_ViewBinding(PinSetup target) {
    this(target, target.getWindow().getDecorView());
  }

  public PinSetup_ViewBinding(PinSetup target, View source) {
    this.target = target;

    target.pinLockView = Utils.findRequiredViewAsType(source, R.id.setup_pin_lock_view, "field 'pinLockView'", PinLockView.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.setup_indicator, "field 'indicator'", TextView.class);
    target.oldNewPin = Utils.findRequiredViewAsType(source, R.id.txtoldnewpin, "field 'oldNewPin'", TextView.class);
    target.mIndicatorDots = Utils.findRequiredViewAsType(source, R.id.indicator_dots, "field 'mIndicatorDots'", IndicatorDots.class);
  }

  @Override
  public void unbind() {
    PinSetup target = this.target;
    // A second unbind throws, because target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinLockView = null;
    target.indicator = null;
    target.oldNewPin = null;
    target.mIndicatorDots = null;
  }
}
