/*
 * Launches the app on an empty store and checks that the launch screen finishes and hands over to
 * the intro, showing the first slide's title and subtitle but not the second slide's title.
 */
package com.mivitra.securephoto.vault;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void freshInstallLaunchShowsTheIntroFirstSlide() {
        Activity lock = Screens.launch();

        assertTrue(lock instanceof MainActivity);
        // Nothing is stored yet, so the launch screen finishes straight away instead of staying as
        // a lock.
        assertTrue(lock.isFinishing());
        Activity intro = Screens.next();
        assertTrue(intro instanceof IntroActivity);
        List<String> texts = new ArrayList<>();
        collectTexts(intro.getWindow().getDecorView(), texts);
        assertTrue(texts.contains(intro.getString(R.string.slide1_title)));
        assertTrue(texts.contains(intro.getString(R.string.slide1_subtitle)));
        assertFalse(texts.contains(intro.getString(R.string.slide2_title)));
    }

    /**
     * Adds text only from TextViews whose isShown is true, so views under a hidden parent are left
     * out; the walk still goes into every child.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
