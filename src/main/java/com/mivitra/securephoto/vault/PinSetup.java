/*
 * Runs PIN setup in one of two modes, chosen each time a PIN is completed by reading the TinyDB
 * flags "NEW" and "is_forgot". When either flag is set, each completed PIN goes to a confirm
 * dialog. Ok stores it under "PIN", clears "is_forgot", writes a warning text file under ROOT_PATH
 * and opens SecurityQuestion. Otherwise the stored PIN must first be matched, which moves
 * checkCount from 0 to 1, and the next completed PIN is confirmed through showDialog. temp_pin
 * carries the last completed PIN from the lock listener into whichever dialog callback runs.
 */
package com.mivitra.securephoto.vault;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

public class PinSetup extends BaseActivity{
     // 0 until the current PIN has been confirmed, then 1 while the new PIN is entered
     int checkCount =0;
     /**
      * Created in onCreate and read on every PIN completion, so flag changes made by other screens
      * are seen without restarting this one.
      */
     TinyDB tinyDB;
    /**
     * Overwritten on every completion before any branch runs, so an Ok tap stores whatever PIN was
     * entered last, not one checked earlier.
     */
    String temp_pin=null;

    @BindView(R.id.setup_pin_lock_view)
    PinLockView pinLockView;
    @BindView(R.id.indicator_dots)
    IndicatorDots mIndicatorDots;
    @BindView(R.id.setup_indicator)
    TextView indicator;
    @BindView(R.id.txtoldnewpin)
    TextView oldNewPin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pin_setup);
        super.onCreate(savedInstanceState);
        // Binding after the layout is set fills the four @BindView fields; they are null until
        // this runs.
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.teal_A700));
        }


        tinyDB=new TinyDB(this);


        // In new or forgot mode the label asks for a new PIN at once, and storage permission is
        // requested because the Ok path writes a file under ROOT_PATH.
        if(tinyDB.getBoolean("NEW")||tinyDB.getBoolean("is_forgot")) {
            oldNewPin.setText(getString(R.string.typenewpin));

            AndPermission.with(this)
                    .permission( Permission.STORAGE)
                    .start();

        }



        // Dots are attached before the listener, so they follow every digit entered.
        pinLockView.attachIndicatorDots(mIndicatorDots);
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {

                temp_pin=pin;

                if (tinyDB.getBoolean("NEW")||tinyDB.getBoolean("is_forgot")) {

                    Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");
                    new MaterialDialog.Builder(PinSetup.this)

                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    tinyDB.putBoolean("is_forgot", false);
                                    // Only "is_forgot" is cleared here; "NEW" stays set, so
                                    // SecurityQuestion shows its skip option and clears "NEW"
                                    // itself.
                                    tinyDB.putString("PIN", temp_pin);


                                    Intent intent=new Intent(getApplicationContext(),SecurityQuestion.class);
                                    intent.putExtra("IsNew",true);


                                    //******* Create a warning file
                                    String warn_file=ROOT_PATH+"/DO NOT DELETE.txt";
                                    // The file is created if it is absent, then the warning string
                                    // is written into it.
                                    FileUtils.createOrExistsFile(warn_file);
                                    FileIOUtils.writeFileFromString(warn_file,getString(R.string.warning));
                                    //*******

                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Only the entry is cleared; the stored PIN is untouched and
                                    // the next completion replaces temp_pin.
                                    pinLockView.resetPinLockView();


                                }
                            })
                            .title(R.string.setpintitle)
                            .content(R.string.setpinsubtitle, true)
                            .positiveText("Ok")
                            .negativeText("Try Again")
                            .theme(Theme.LIGHT)
                            .typeface(typeface, typeface)
                            .contentGravity(GravityEnum.START)
                            .titleGravity(GravityEnum.START)


                            .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)
                            .show();
                }
                else
                {
                    // Example with stored "1234" and checkCount 0: entering 1234 sets checkCount
                    // to 1 and asks for the new PIN; entering 5555 shakes and clears, leaving
                    // checkCount at 0. Once checkCount is 1, no PIN is compared with the stored
                    // one.
                    if( StringUtils.equals(tinyDB.getString("PIN"),pin) &&checkCount==0)
                    {
                        checkCount=1;
                        pinLockView.resetPinLockView();

                        oldNewPin.setText(getString(R.string.typenewpin));


                    }
                    else
                        if(!StringUtils.equals(tinyDB.getString("PIN"),pin) &&checkCount==0) {
                            YoYo.with(Techniques.Shake)

                                    .withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {
                                            // Clearing at animation start empties the dots while
                                            // the shake plays, so the user can retype at once.
                                            pinLockView.resetPinLockView();
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    })
                                    .playOn(pinLockView );

                        }
                        else
                            if(checkCount==1)
                            {
                                // Any PIN completed after the old one was matched is offered for
                                // confirmation here, with no further check.
                                showDialog();


                            }


                }


            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
                // The raw digits typed so far are shown as plain text under the dots.
                indicator.setText(intermediatePin);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only this request code is handled; without overlay permission nothing happens.
        if(requestCode == 1234) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (!Settings.canDrawOverlays(this)) {
                    // You don't have permission

                } else {
                    // A recreated activity is a new instance, so checkCount starts again at 0 and
                    // the old PIN must be matched again in change mode.
                    recreate();
                }

            }
        }

    }

    /**
     * Confirms the new PIN in change mode. Ok stores temp_pin and closes without touching any
     * flag; Try Again clears the entry but leaves checkCount at 1, so the next PIN comes straight
     * back to this dialog.
     */
    public void showDialog()
    {
        // The font is loaded from assets again on every call.
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");
        new MaterialDialog.Builder(PinSetup.this)

                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        tinyDB.putString("PIN",temp_pin);
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        pinLockView.resetPinLockView();


                    }
                })
                .title(R.string.setpintitle)
                .content(R.string.setpinsubtitle, true)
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
