package com.mivitra.securephoto.vault;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts screens the way Android does: from the launcher, or from the intent that a screen started. */
final class Screens {

    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's launcher activity, started as the launcher starts it. */
    static Activity launch() {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the last screen started since the last call, or null. */
    static Intent nextStarted() {
        idle();
        Intent next = null;
        for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
            next = i;
        }
        return next;
    }

    /** Starts the screen that was started last, as Android would. */
    static Activity next() {
        Intent next = nextStarted();
        if (next == null) {
            throw new AssertionError("no screen was started");
        }
        return start(next);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
