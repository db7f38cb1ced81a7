/*
 * Binds the answer and skip fields and routes taps on btn_save to save() through a debouncing
 * listener, which drops rapid repeat taps. The save button is held in btnSave so unbind can detach
 * its listener.
 */
package com.mivitra.securephoto.vault;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SecurityQuestion_ViewBinding implements Unbinder {
  private SecurityQuestion target;

  private View btnSave;

  public SecurityQuestion_ViewBinding(SecurityQuestion target) {
    this(target, target.getWindow().getDecorView());
  }

  public SecurityQuestion_ViewBinding(final SecurityQuestion target, View source) {
    this.target = target;

    View view;
    target.answer = Utils.findRequiredViewAsType(source, R.id.answer, "field 'answer'", EditText.class);
    target.skip = Utils.findRequiredViewAsType(source, R.id.skip, "field 'skip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'save'");
    btnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    SecurityQuestion target = this.target;
    // Calling unbind twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.answer = null;
    target.skip = null;

    // The listener holds the activity, so removing it drops that reference from the button.
    btnSave.setOnClickListener(null);
    btnSave = null;
  }
}
