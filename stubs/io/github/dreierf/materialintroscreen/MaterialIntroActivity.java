// Stand-in for material-intro-screen: shows the added slides one at a time with SKIP and NEXT/DONE buttons, asks a slide's permissions before moving on, then onFinish().
package io.github.dreierf.materialintroscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Swaps one slide at a time into a plain container and moves only through its buttons, unlike the
 * library's activity, which pages its slides in a swipeable ViewPager with a page indicator.
 */
public class MaterialIntroActivity extends AppCompatActivity {

    // A fixed id, so a slide restored after recreation finds its container again.
    private static final int CONTAINER_ID = 0x00ff1e01;
    private static final int PERMISSIONS_REQUEST_CODE = 15621;
    private static final String CURRENT = "material_intro_current";

    private final List<SlideFragment> slides = new ArrayList<>();
    private LinearLayout buttonBar;
    private Button skipButton;
    private Button nextButton;
    private boolean skipButtonVisible;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Builds this simple layout in code rather than inflating the library's own layout, so the
        // library's other controls do not appear here.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        buttonBar = new LinearLayout(this);
        buttonBar.setPadding(padding, padding, padding, padding);
        skipButton = new Button(this);
        skipButton.setText("SKIP");
        skipButton.setTextColor(Color.WHITE);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        buttonBar.addView(skipButton);
        buttonBar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        nextButton = new Button(this);
        nextButton.setTextColor(Color.WHITE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        buttonBar.addView(nextButton);
        root.addView(buttonBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        if (savedInstanceState != null) {
            current = savedInstanceState.getInt(CURRENT);
        }
    }

    // The subclass adds its slides in its onCreate; the current one is shown after that.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!slides.isEmpty()) {
            showSlide(Math.min(current, slides.size() - 1));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT, current);
    }

    public void addSlide(SlideFragment slideFragment) {
        slides.add(slideFragment);
    }

    public void setSkipButtonVisible() {
        skipButtonVisible = true;
        if (!slides.isEmpty()) {
            updateButtons();
        }
    }

    public void onFinish() {
    }

    private void showSlide(int index) {
        current = index;
        getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, slides.get(index)).commit();
        updateButtons();
    }

    private void updateButtons() {
        SlideFragment slide = slides.get(current);
        boolean last = current == slides.size() - 1;
        buttonBar.setBackgroundColor(slide.backgroundColor(this));
        skipButton.setBackgroundColor(slide.buttonsColor(this));
        nextButton.setBackgroundColor(slide.buttonsColor(this));
        nextButton.setText(last ? "DONE" : "NEXT");
        skipButton.setVisibility(skipButtonVisible && !last ? View.VISIBLE : View.INVISIBLE);
    }

    private void next() {
        String[] toAsk = slides.get(current).permissionsToAsk(this);
        if (toAsk.length > 0) {
            ActivityCompat.requestPermissions(this, toAsk, PERMISSIONS_REQUEST_CODE);
        } else {
            moveOn();
        }
    }

    // Skips ahead to the last slide, stopping at a slide whose needed permissions are not granted.
    private void skip() {
        int index = current + 1;
        while (index < slides.size() - 1 && !slides.get(index).hasNeededPermissionsToGrant(this)) {
            index++;
        }
        showSlide(index);
    }

    private void moveOn() {
        if (current == slides.size() - 1) {
            onFinish();
            finish();
        } else {
            showSlide(current + 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE && !slides.get(current).hasNeededPermissionsToGrant(this)) {
            moveOn();
        }
    }
}
