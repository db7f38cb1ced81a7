package com.mivitra.securephoto.vault;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;

public class ShowCase_ViewBinding implements Unbinder {
  private ShowCase target;

  private View convertView;

  public ShowCase_ViewBinding(ShowCase target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShowCase_ViewBinding(final ShowCase target, View source) {
    this.target = target;

    View view;
    target.image_recycler = Utils.findRequiredViewAsType(source, R.id.image_recycler, "field 'image_recycler'", DragSelectRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.convert, "field 'convert' and method 'importPhotos'");
    target.convert = Utils.castView(view, R.id.convert, "field 'convert'", Button.class);
    convertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.importPhotos();
      }
    });
    target.loadingView = Utils.findRequiredView(source, R.id.loading_layout, "field 'loadingView'");
    target.noPhotosFound = Utils.findRequiredView(source, R.id.noPhotosFound, "field 'noPhotosFound'");
  }

  @Override
  public void unbind() {
    ShowCase target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image_recycler = null;
    target.convert = null;
    target.loadingView = null;
    target.noPhotosFound = null;

    convertView.setOnClickListener(null);
    convertView = null;
  }
}
