// Stand-in for material-cab: a contextual androidx Toolbar put in place of a ViewStub (or reused), with menu, close icon and title.
package com.afollestad.materialcab;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Turns the view with the attacher id into the cab's Toolbar: start() does this on first use,
 * fills it with title, close icon and menu, and keeps it shown only if the callback's onCabCreated
 * returns true. The close icon calls finish(), which hides the toolbar unless onCabFinished
 * returns false. Colours come only from the theme's colorPrimary (grey fallback), and restoreState
 * always gives null.
 */
public class MaterialCab {

    public interface Callback {
        boolean onCabCreated(MaterialCab cab, Menu menu);

        boolean onCabItemClicked(MenuItem item);

        boolean onCabFinished(MaterialCab cab);
    }

    private final AppCompatActivity context;
    private final int attacherId;
    private Toolbar toolbar;
    private Callback callback;
    private int menuRes;
    private int closeDrawableRes;
    private CharSequence title;
    private boolean active;
    private boolean finishing;

    public MaterialCab(AppCompatActivity context, int attacherId) {
        this.context = context;
        this.attacherId = attacherId;
    }

    // Nothing in the app saves a cab's state (no saveState), so there is never one to restore.
    public static MaterialCab restoreState(Bundle source, AppCompatActivity context, Callback callback) {
        return null;
    }

    public MaterialCab setMenu(int menuRes) {
        this.menuRes = menuRes;
        if (toolbar != null) {
            inflateMenu();
        }
        return this;
    }

    public MaterialCab setCloseDrawableRes(int closeDrawableRes) {
        this.closeDrawableRes = closeDrawableRes;
        if (toolbar != null) {
            toolbar.setNavigationIcon(closeDrawableRes);
        }
        return this;
    }

    public MaterialCab setTitleRes(int titleRes, Object... formatArgs) {
        title = context.getString(titleRes, formatArgs);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
        return this;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public boolean isActive() {
        return active;
    }

    public MaterialCab start(Callback callback) {
        this.callback = callback;
        attach();
        toolbar.setNavigationIcon(closeDrawableRes == 0 ? null : context.getDrawable(closeDrawableRes));
        toolbar.setTitle(title);
        inflateMenu();
        toolbar.setVisibility(View.VISIBLE);
        active = callback == null || callback.onCabCreated(this, toolbar.getMenu());
        if (!active) {
            toolbar.setVisibility(View.GONE);
        }
        return this;
    }

    // Back to the defaults: no title, no menu, no close icon.
    public MaterialCab reset() {
        title = null;
        menuRes = 0;
        closeDrawableRes = 0;
        if (toolbar != null) {
            toolbar.setTitle(null);
            toolbar.getMenu().clear();
            toolbar.setNavigationIcon(null);
        }
        return this;
    }

    public void finish() {
        // The callback may finish this cab again (through the adapter's selection count): ignore that.
        if (finishing) {
            return;
        }
        finishing = true;
        if (callback == null || callback.onCabFinished(this)) {
            active = false;
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }
        finishing = false;
    }

    private void inflateMenu() {
        toolbar.getMenu().clear();
        if (menuRes != 0) {
            toolbar.inflateMenu(menuRes);
        }
    }

    // The first cab replaces the ViewStub by a Toolbar with the stub's id; later cabs find that Toolbar.
    private void attach() {
        if (toolbar != null) {
            return;
        }
        View view = context.findViewById(attacherId);
        if (view instanceof Toolbar) {
            toolbar = (Toolbar) view;
        } else {
            toolbar = new Toolbar(context);
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
            toolbar.setBackgroundColor(a.getColor(0, 0xFF888888));
            a.recycle();
            ViewGroup parent = (ViewGroup) view.getParent();
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            parent.removeViewInLayout(view);
            toolbar.setId(attacherId);
            parent.addView(toolbar, index, params);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return callback != null && callback.onCabItemClicked(item);
            }
        });
    }
}
