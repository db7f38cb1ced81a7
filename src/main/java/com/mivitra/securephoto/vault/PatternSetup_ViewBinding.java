/*
 * Binds PatternSetup's pattern grid and prompt text from the inflated layout and nulls them on
 * unbind; with no click handlers, no views are kept apart from the target.
 */
package com.mivitra.securephoto.vault;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andrognito.patternlockview.PatternLockView;

public class PatternSetup_ViewBinding implements Unbinder {
  private PatternSetup target;

  @UiThread
  public PatternSetup_ViewBinding(PatternSetup target) {
    // Searches from the decor view, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PatternSetup_ViewBinding(PatternSetup target, View source) {
    this.target = target;

    // Throws IllegalStateException if either required view is missing or of the wrong type.
    target.patternLockView = Utils.findRequiredViewAsType(source, R.id.setup_pattern_lock_view, "field 'patternLockView'", PatternLockView.class);
    target.oldNewPattern = Utils.findRequiredViewAsType(source, R.id.txtoldnewpattern, "field 'oldNewPattern'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PatternSetup target = this.target;
    // A second unbind fails here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.patternLockView = null;
    target.oldNewPattern = null;
  }
}
