/*
 * Generated view binding for AppLockSelectionActivity. The constructor looks up each annotated
 * view by id under the given root, which is the activity's decor view by default, and stores it in
 * the matching field; unbind sets those fields back to null.
 */
package com.mivitra.securephoto.vault;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;

public class AppLockSelectionActivity_ViewBinding implements Unbinder {
  private AppLockSelectionActivity target;

  public AppLockSelectionActivity_ViewBinding(AppLockSelectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AppLockSelectionActivity_ViewBinding(AppLockSelectionActivity target, View source) {
    this.target = target;

    // A required lookup throws if the id is missing from the root, so a layout change fails at
    // bind time rather than later.
    target.image_recycler = Utils.findRequiredViewAsType(source, R.id.image_recycler, "field 'image_recycler'", DragSelectRecyclerView.class);
    target.convert = Utils.findRequiredViewAsType(source, R.id.convert, "field 'convert'", Button.class);
    target.loadingView = Utils.findRequiredView(source, R.id.loading_layout, "field 'loadingView'");
    target.noPhotosFound = Utils.findRequiredView(source, R.id.noPhotosFound, "field 'noPhotosFound'");
    target.applock_switch = Utils.findRequiredViewAsType(source, R.id.applock_switch, "field 'applock_switch'", Switch.class);
  }

  @Override
  public void unbind() {
    AppLockSelectionActivity target = this.target;
    // Unbinding works only once: target is nulled first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image_recycler = null;
    target.convert = null;
    target.loadingView = null;
    target.noPhotosFound = null;
    target.applock_switch = null;
  }
}
