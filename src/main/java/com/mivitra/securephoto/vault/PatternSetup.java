/*
 * Lets the user create or change the unlock pattern stored in TinyDB under PATTERN. When the
 * stored text is "null", a single drawn pattern goes straight to a confirm dialog. Otherwise the
 * user must first redraw the stored pattern, which moves checkCount from 0 to 1, and the next
 * pattern drawn goes to the same confirm dialog. Confirming saves the pattern string, sets
 * UPATTERN to true and finishes; Try Again only clears the grid. Back is refused while no pattern
 * is stored.
 */
package com.mivitra.securephoto.vault;

import android.animation.Animator;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.List;

public class PatternSetup extends BaseActivity {

    @BindView(R.id.setup_pattern_lock_view)
    PatternLockView patternLockView;

    @BindView(R.id.txtoldnewpattern)
    TextView oldNewPattern;

    TinyDB tinyDB;
    // 1 once the existing pattern has been confirmed and a new one may be drawn
    int checkCount = 0;
    /**
     * Latest drawn pattern in string form, read by the dialog callbacks when the user confirms.
     */
    String temp_pattern = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_pattern_setup);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        tinyDB = new TinyDB(this);
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.teal_A700));
        }
        // A stored text of "null" means no pattern is set yet, so the prompt skips the old-pattern
        // step.
        if (StringUtils.equals(tinyDB.getString("PATTERN"), "null")) {

            oldNewPattern.setText(getString(R.string.drawnewpattern));
        }

        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // Converts the drawn dots to the library's string form so it can be compared with
                // and stored as PATTERN.
                temp_pattern = PatternLockUtils.patternToString(patternLockView, pattern);
                // First-time setup: any pattern is offered for confirmation without a check step.
                if (StringUtils.equals(tinyDB.getString("PATTERN"), "null")) {
                    Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");
                    new MaterialDialog.Builder(PatternSetup.this)

                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Nothing is stored until Ok is pressed; UPATTERN is set
                                    // alongside the pattern.
                                    tinyDB.putString("PATTERN", temp_pattern);
                                    tinyDB.putBoolean("UPATTERN", true);
                                    finish();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    patternLockView.clearPattern();
                                }
                            })
                            .title(R.string.setpatterntitle)
                            .content(R.string.setpatternsubtitle, true)
                            .positiveText("Ok")
                            .negativeText("Try Again")
                            .theme(Theme.LIGHT)
                            .typeface(typeface, typeface)
                            .contentGravity(GravityEnum.START)
                            .titleGravity(GravityEnum.START)
                            .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)
                            .show();

                }
                else if (StringUtils.equals(tinyDB.getString("PATTERN"), temp_pattern)  && checkCount == 0) {
                    // Old pattern matched: the next drawing is treated as the new pattern.
                    checkCount = 1;
                    patternLockView.clearPattern();
                    oldNewPattern.setText(getString(R.string.drawnewpattern));
                }
                else if (!StringUtils.equals(tinyDB.getString("PATTERN"), temp_pattern)  && checkCount == 0) {


                    // Wrong old pattern: shakes the grid and clears it as the animation starts;
                    // checkCount stays 0, so the user must retry the old one.
                    YoYo.with(Techniques.RubberBand)
                            .withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                    patternLockView.clearPattern();

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .playOn(patternLockView);


                }
                else if (checkCount == 1) {

                    // Reached only with checkCount 1, since both checks above require 0; the
                    // stored pattern is not compared here, so the new one may equal the old.
                    Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");
                    new MaterialDialog.Builder(PatternSetup.this)

                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Overwrites the old pattern only on Ok.
                                    tinyDB.putString("PATTERN", temp_pattern);
                                    tinyDB.putBoolean("UPATTERN", true);

                                    finish();


                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // Clears the grid but leaves checkCount at 1, so the next
                                    // drawing reopens this dialog without re-checking the old
                                    // pattern.
                                    patternLockView.clearPattern();
                                }
                            })
                            .title(R.string.setpatterntitle)
                            .content(R.string.setpatternsubtitle, true)

                            .positiveText("Ok")
                            .negativeText("Try Again")
                            .theme(Theme.LIGHT)
                            .typeface(typeface, typeface)
                            .contentGravity(GravityEnum.START)
                            .titleGravity(GravityEnum.START)
                            .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)
                            .show();

                }


            }

            @Override
            public void onCleared() {


            }
        });
    }


    /**
     * Blocks leaving while PATTERN still holds "null", so the screen cannot be exited before a
     * first pattern is saved.
     */
    @Override
    public void onBackPressed() {

        if (StringUtils.equals(tinyDB.getString("PATTERN"), "null")) {

            ToastUtils.showShort("Please set a pattern first!");

        } else {
            super.onBackPressed();
        }


    }

}
