/*
 * Butter Knife view binding for ForgotPin: it fills the answer and question fields and sends taps
 * on btn_save to save through a debounced listener. unbind clears those fields and the listener.
 */
package com.mivitra.securephoto.vault;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ForgotPin_ViewBinding implements Unbinder {
  private ForgotPin target;

  private View saveButtonView;

  public ForgotPin_ViewBinding(ForgotPin target) {
    // Binds against the decor view, so ForgotPin's layout must already be set, which ForgotPin's
    // onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  public ForgotPin_ViewBinding(final ForgotPin target, View source) {
    this.target = target;

    View view;
    target.answer = Utils.findRequiredViewAsType(source, R.id.answer, "field 'answer'", EditText.class);
    target.question = Utils.findRequiredViewAsType(source, R.id.question, "field 'question'", TextView.class);
    // The save button has no field in ForgotPin; it is found only to attach the listener, and the
    // reference is kept so unbind can remove it.
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'save'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    ForgotPin target = this.target;
    // Guards against a second unbind, since target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.answer = null;
    target.question = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
