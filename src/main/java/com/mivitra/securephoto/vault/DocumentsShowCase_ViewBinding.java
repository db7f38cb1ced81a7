/*
 * Butter Knife view binding for DocumentsShowCase: it fills the activity's view fields from a root
 * view and makes the empty-state view call importPhotos when tapped. unbind reverses all of this
 * and can run only once.
 */
package com.mivitra.securephoto.vault;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;

public class DocumentsShowCase_ViewBinding implements Unbinder {
  private DocumentsShowCase target;

  private View noPhotosFoundView;

  public DocumentsShowCase_ViewBinding(DocumentsShowCase target) {
    // Using the window decor view as the root means the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public DocumentsShowCase_ViewBinding(final DocumentsShowCase target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field description if the id is missing from the
    // layout, so a layout change fails fast here.
    target.image_recycler = Utils.findRequiredViewAsType(source, R.id.image_recycler, "field 'image_recycler'", DragSelectRecyclerView.class);
    target.convert = Utils.findRequiredViewAsType(source, R.id.convert, "field 'convert'", Button.class);
    target.loadingView = Utils.findRequiredView(source, R.id.loading_layout, "field 'loadingView'");
    view = Utils.findRequiredView(source, R.id.noPhotosFound, "field 'noPhotosFound' and method 'importPhotos'");
    target.noPhotosFound = view;
    noPhotosFoundView = view;
    // The debouncing listener ignores clicks that arrive too quickly after the previous one, so
    // importPhotos does not run twice from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.importPhotos();
      }
    });
  }

  @Override
  public void unbind() {
    DocumentsShowCase target = this.target;
    // A second unbind throws, because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image_recycler = null;
    target.convert = null;
    target.loadingView = null;
    target.noPhotosFound = null;

    // The listener is removed so the view no longer holds a reference to the activity.
    noPhotosFoundView.setOnClickListener(null);
    noPhotosFoundView = null;
  }
}
