package com.mivitra.securephoto.vault;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;
import com.yanzhenjie.album.app.album.data.ThumbnailBuildTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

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
        // Robolectric hands back the most recent start first; the older ones are dropped
        Intent next = shadowOf(app()).getNextStartedActivity();
        while (shadowOf(app()).getNextStartedActivity() != null) {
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

    /** Waits, idling the main looper, until the condition holds (AsyncTasks work on real threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Presses the positive button of the MaterialDialog shown last. */
    static void confirm() {
        press(DialogAction.POSITIVE);
    }

    /** Presses that button of the MaterialDialog shown last. */
    static void press(DialogAction button) {
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(button).performClick();
        idle();
    }

    /**
     * The screen last started must be Album's picker; the files go back as the picker returns a choice:
     * its ThumbnailBuildTask makes the thumbnails, then AlbumActivity.onThumbnailCallback calls the Action.
     */
    static void pick(File... files) {
        Intent picker = nextStarted();
        if (picker == null || !AlbumActivity.class.getName().equals(picker.getComponent().getClassName())) {
            throw new AssertionError("Album's picker was not started: " + picker);
        }
        ArrayList<AlbumFile> picked = new ArrayList<>();
        for (File file : files) {
            AlbumFile albumFile = new AlbumFile();
            albumFile.setPath(file.getAbsolutePath());
            albumFile.setMediaType(file.getName().endsWith(".mp4") ? AlbumFile.TYPE_VIDEO : AlbumFile.TYPE_IMAGE);
            picked.add(albumFile);
        }
        new ThumbnailBuildTask(app(), picked, new ThumbnailBuildTask.Callback() {
            @Override
            public void onThumbnailStart() {
            }

            @Override
            public void onThumbnailCallback(ArrayList<AlbumFile> result) {
                AlbumActivity.sResult.onAction(result);
            }
        }).execute();
    }
}
