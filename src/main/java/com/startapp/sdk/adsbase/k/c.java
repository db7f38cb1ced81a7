/*
 * Polls a view every 100 ms on the main thread and passes the result of a.a(view, threshold) to
 * the listener. Polling continues for as long as onUpdate returns true. a() cancels any pending
 * poll.
 */
package com.startapp.sdk.adsbase.k;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

public final class c {

    /**
     * The view is held weakly so polling does not keep it alive. After collection, get() yields
     * null, which is passed on as is.
     */
    private final WeakReference<View> viewRef;

    private final int threshold;

    /**
     * Bound to the main looper, so each poll runs on the UI thread whichever thread built this
     * object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface a {
        boolean onUpdate(boolean visible);
    }

    public c(View view, int threshold, final a listener) {
        this.viewRef = new WeakReference<>(view);
        this.threshold = threshold;
        // The first check runs after 100 ms, not immediately.
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Keeps polling every 100 ms for as long as the listener asks for more updates
                if (listener.onUpdate(com.startapp.sdk.adsbase.k.a.a(viewRef.get(), threshold))) {
                    handler.postDelayed(this, 100L);
                }
            }
        }, 100L);
    }

    public final void a() {
        // Removes every pending callback on this handler, including the self-reposting poll.
        // Without this call, polling stops only when the listener returns false.
        this.handler.removeCallbacksAndMessages(null);
    }
}
