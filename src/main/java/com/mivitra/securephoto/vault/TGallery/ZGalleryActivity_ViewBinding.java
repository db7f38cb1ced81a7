/*
 * Binds the two ImageViews of a ZGalleryActivity, moveGallery and delphoto, to the views with ids
 * moveToGallery and deletePhoto, found under the activity's decor view or a given root, and sets
 * both fields back to null on unbind.
 */
package com.mivitra.securephoto.vault.TGallery;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.securephoto.vault.R;

public class ZGalleryActivity_ViewBinding implements Unbinder {
  private ZGalleryActivity target;

  public ZGalleryActivity_ViewBinding(ZGalleryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ZGalleryActivity_ViewBinding(ZGalleryActivity target, View source) {
    this.target = target;

    target.moveGallery = Utils.findRequiredViewAsType(source, R.id.moveToGallery, "field 'moveGallery'", ImageView.class);
    target.delphoto = Utils.findRequiredViewAsType(source, R.id.deletePhoto, "field 'delphoto'", ImageView.class);
  }

  @Override
  public void unbind() {
    ZGalleryActivity target = this.target;
    // A second unbind finds target already null and throws, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.moveGallery = null;
    target.delphoto = null;
  }
}
