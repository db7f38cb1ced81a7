/*
 * Generated view binding for AudioShowCase. It fills the activity's view fields by id and also
 * wires the noPhotosFound view so that a click calls importPhotos; unbind clears the fields and
 * detaches that listener.
 */
package com.mivitra.securephoto.vault;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;

public class AudioShowCase_ViewBinding implements Unbinder {
  private AudioShowCase target;

  /**
   * Kept separately so unbind can remove the click listener after the target's field has been
   * nulled.
   */
  private View noPhotosFoundView;

  public AudioShowCase_ViewBinding(AudioShowCase target) {
    this(target, target.getWindow().getDecorView());
  }

  public AudioShowCase_ViewBinding(final AudioShowCase target, View source) {
    this.target = target;

    target.image_recycler = Utils.findRequiredViewAsType(source, R.id.image_recycler, "field 'image_recycler'", DragSelectRecyclerView.class);
    target.convert = Utils.findRequiredViewAsType(source, R.id.convert, "field 'convert'", Button.class);
    target.loadingView = Utils.findRequiredView(source, R.id.loading_layout, "field 'loadingView'");
    View view;
    view = Utils.findRequiredView(source, R.id.noPhotosFound, "field 'noPhotosFound' and method 'importPhotos'");
    target.noPhotosFound = view;
    noPhotosFoundView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not start
    // importPhotos twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.importPhotos();
      }
    });
  }

  @Override
  public void unbind() {
    AudioShowCase target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image_recycler = null;
    target.convert = null;
    target.loadingView = null;
    target.noPhotosFound = null;

    // Detaching the listener drops its reference to target, which this class no longer holds.
    noPhotosFoundView.setOnClickListener(null);
    noPhotosFoundView = null;
  }
}
