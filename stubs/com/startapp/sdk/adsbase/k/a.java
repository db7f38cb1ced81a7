// Stand-in for the StartApp SDK: the visibility check used by c (a view attached, shown and at least the given percent visible on screen).
package com.startapp.sdk.adsbase.k;

import android.graphics.Rect;
import android.view.View;

public final class a {

    public static boolean a(View view, int percent) {
        if (view == null || !view.isAttachedToWindow() || !view.isShown()) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        Rect visible = new Rect();
        if (area == 0 || !view.getGlobalVisibleRect(visible)) {
            return false;
        }
        return (long) visible.width() * visible.height() * 100 >= area * percent;
    }
}
