/*
 * Connects a Settings activity to its layout: the constructor looks up each view by id, stores it
 * in the matching Settings field, and wires five clickable views to the Settings click handlers.
 * unbind reverses this by nulling those fields and clearing the click listeners, and it can run
 * only once per binding. The five view fields keep the clickable views so that unbind can reach
 * them later.
 */
package com.mivitra.securephoto.vault;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.suke.widget.SwitchButton;
import com.mivitra.securephoto.vault.DayNightSwitch.DayNightSwitch;

public class Settings_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks a binding that has already been undone.
   */
  private Settings target;

  /**
   * Clickable views are kept only so that unbind can remove their listeners.
   */
  private View view7f090083;

  private View view7f0901b8;

  private View view7f090249;

  private View view7f090084;

  private View view7f0901e9;

  @UiThread
  public Settings_ViewBinding(Settings target) {
    // With no explicit root, the lookup searches the window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Settings_ViewBinding(final Settings target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw an exception naming the field when an id
    // is absent or has the wrong type, so a layout missing any of these views fails at bind time.
    target.use_fprint = Utils.findRequiredViewAsType(source, R.id.use_fingerprint, "field 'use_fprint'", SwitchButton.class);
    target.use_pattern = Utils.findRequiredViewAsType(source, R.id.use_pattern, "field 'use_pattern'", SwitchButton.class);
    target.pattern_visible = Utils.findRequiredViewAsType(source, R.id.pattern_visible, "field 'pattern_visible'", SwitchButton.class);
    target.use_pin = Utils.findRequiredViewAsType(source, R.id.use_pin, "field 'use_pin'", SwitchButton.class);
    target.use_alert = Utils.findRequiredViewAsType(source, R.id.use_alert, "field 'use_alert'", SwitchButton.class);
    target.use_stealth = Utils.findRequiredViewAsType(source, R.id.use_stealth, "field 'use_stealth'", SwitchButton.class);
    target.use_default_code = Utils.findRequiredViewAsType(source, R.id.use_default_code, "field 'use_default_code'", SwitchButton.class);
    target.use_pin_code = Utils.findRequiredViewAsType(source, R.id.use_pin_code, "field 'use_pin_code'", SwitchButton.class);
    target.pattern_settings = Utils.findRequiredView(source, R.id.pattern_settings, "field 'pattern_settings'");
    target.pin_settings = Utils.findRequiredView(source, R.id.pin_settings, "field 'pin_settings'");
    target.stealth_settings = Utils.findRequiredView(source, R.id.stealth_settings, "field 'stealth_settings'");
    target.textView = Utils.findRequiredViewAsType(source, R.id.fr_lang, "field 'textView'", TextView.class);
    target.dayNightSwitch = Utils.findRequiredViewAsType(source, R.id.dayornight, "field 'dayNightSwitch'", DayNightSwitch.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.settings_progress, "field 'progressBar'", ProgressBar.class);
    target.FprintLayout = Utils.findRequiredView(source, R.id.use_fingerprint_layout, "field 'FprintLayout'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Each clickable view gets a DebouncingOnClickListener, which drops a click that follows
    // another too closely, so a double tap opens a screen only once.
    view = Utils.findRequiredView(source, R.id.change_pattern, "method 'change_pattern'");
    view7f090083 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.change_pattern();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_policy, "method 'privacy_policy'");
    view7f0901b8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privacy_policy();
      }
    });
    view = Utils.findRequiredView(source, R.id.tutorial, "method 'tutorial'");
    view7f090249 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tutorial();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_pin, "method 'change_pin'");
    view7f090084 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.change_pin();
      }
    });
    view = Utils.findRequiredView(source, R.id.security_ques_settings, "method 'change_ques'");
    view7f0901e9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.change_ques();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Settings target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released even if the Settings object lives on.
    target.use_fprint = null;
    target.use_pattern = null;
    target.pattern_visible = null;
    target.use_pin = null;
    target.use_alert = null;
    target.use_stealth = null;
    target.use_default_code = null;
    target.use_pin_code = null;
    target.pattern_settings = null;
    target.pin_settings = null;
    target.stealth_settings = null;
    target.textView = null;
    target.dayNightSwitch = null;
    target.progressBar = null;
    target.FprintLayout = null;
    target.toolbar = null;

    // Removing the listeners drops the reference to target that each anonymous listener holds.
    view7f090083.setOnClickListener(null);
    view7f090083 = null;
    view7f0901b8.setOnClickListener(null);
    view7f0901b8 = null;
    view7f090249.setOnClickListener(null);
    view7f090249 = null;
    view7f090084.setOnClickListener(null);
    view7f090084 = null;
    view7f0901e9.setOnClickListener(null);
    view7f0901e9 = null;
  }
}
