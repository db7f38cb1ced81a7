/*
 * Starts the app from its launcher intent and, while the current screen finishes itself, moves on
 * to the screen it started. The last screen reached has its decor view drawn into a bitmap, which
 * is saved as a PNG.
 */
package com.mivitra.securephoto.vault;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The README's start command: launches the app as the launcher does and saves its screen as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        Activity screen = Screens.launch();
        Intent next;
        // Stops at the first screen that stays open, or when a finishing screen started nothing;
        // nextStarted gives only the latest start.
        while (screen.isFinishing() && (next = Screens.nextStarted()) != null) {
            screen = Screens.start(next);
        }
        View view = screen.getWindow().getDecorView();
        // The decor view already has its size here, because Screens.start runs setup, which lays
        // it out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The relative path resolves against the test process's working directory.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getClass().getSimpleName() + " saved as " + png.getAbsolutePath());
    }
}
