/*
 * Connects IntruderPhotos to its layout: the constructor looks up each view by id, casts it where
 * a type is given, and stores it in the matching activity field, then routes clicks on the enable
 * view to target.enable(). unbind() undoes all of this and may run only once.
 */
package com.mivitra.securephoto.vault;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class IntruderPhotos_ViewBinding implements Unbinder {
    private IntruderPhotos target;

    /**
     * Kept so unbind can remove the click listener set on it.
     */
    private View view7f0900b7;

    @UiThread
    public IntruderPhotos_ViewBinding(IntruderPhotos target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IntruderPhotos_ViewBinding(final IntruderPhotos target, View source) {
        this.target = target;

        View view;
        target.intruder_recycler = Utils.findRequiredViewAsType(source, R.id.intruder_recycler, "field 'intruder_recycler'", RecyclerView.class);
        target.convert = Utils.findRequiredViewAsType(source, R.id.convert, "field 'convert'", Button.class);
        target.loadingView = Utils.findRequiredView(source, R.id.loading_layout, "field 'loadingView'");
        target.noPhotosFound = Utils.findRequiredView(source, R.id.noPhotosFound, "field 'noPhotosFound'");
        target.enable_layout = Utils.findRequiredViewAsType(source, R.id.enable_intruder_layout, "field 'enable_layout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.enable, "method 'enable'");
        view7f0900b7 = view;
        // The debouncing listener keeps quick repeat taps from each calling enable().
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enable();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        IntruderPhotos target = this.target;
        // A second unbind throws, since target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the activity drop its view references after unbind.
        target.intruder_recycler = null;
        target.convert = null;
        target.loadingView = null;
        target.noPhotosFound = null;
        target.enable_layout = null;

        view7f0900b7.setOnClickListener(null);
        view7f0900b7 = null;
    }
}
