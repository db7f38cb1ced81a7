/*
 * Shows a lock screen for the app named by the "pkgname" extra and unlocks it with a PIN, a
 * pattern or a fingerprint, depending on flags stored in TinyDB. onCreate seeds defaults on the
 * first run, reads those flags to choose the visible panes, and attaches a listener to each
 * enabled input. Every successful check goes through accessToApp, which sets isAuthentic and calls
 * finish. finish reports "sendIn" or "sendIn2" to the ResultReceiver passed as "KEY_RECEIVER" and
 * restarts checkRunningAppsService, which onCreate stops. Repeated failures can take HiddenCam
 * snapshots and show an ad.
 */
package com.mivitra.securephoto.vault;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.startapp.sdk.adsbase.StartAppAd;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;
import com.mivitra.securephoto.vault.DayNightSwitch.NightModeUtils;
import com.mivitra.securephoto.vault.Intruder.HiddenCam;
import com.mivitra.securephoto.vault.Services.checkRunningAppsService;

import java.util.List;

public class AppLockActivity extends BaseActivity {

    @BindView(R.id.pin_lock_view)
    PinLockView mPinLockView;
    @BindView(R.id.indicator_dots)
    IndicatorDots mIndicatorDots;
    @BindView(R.id.pattern_lock_view)
    PatternLockView mPatternLockView;

    @BindView(R.id.PinLayout)
    View pinLayout;
    @BindView(R.id.PatternLayout)
    View patternLayout;
    NightModeUtils nightModeUtils;

    /**
     * Clears both inputs first so a half-entered PIN or pattern does not survive the switch. The
     * icon always shows the mode you would switch to: "dial" while the pattern pane is up,
     * "pattern" while the PIN pane is up. If neither pane is visible, nothing toggles.
     */
    @OnClick(R.id.security_changer)
    void setChanger() {
        mPinLockView.resetPinLockView();
        mPatternLockView.clearPattern();

        if (pinLayout.getVisibility() == View.VISIBLE) {
            pinLayout.setVisibility(View.GONE);
            patternLayout.setVisibility(View.VISIBLE);
            changer.setImageDrawable(getResources().getDrawable(R.drawable.dial));
        } else if (patternLayout.getVisibility() == View.VISIBLE) {
            patternLayout.setVisibility(View.GONE);
            pinLayout.setVisibility(View.VISIBLE);
            changer.setImageDrawable(getResources().getDrawable(R.drawable.pattern));
        }

    }

    @BindView(R.id.security_changer)
    ImageView changer;

    /**
     * The counters start at 1 and are never reset while the activity lives. With "ALERTS" on, the
     * first two wrong PINs raise tryCountPin to 2 and then 3, and the third wrong PIN (3 < 3 is
     * false) and every later one take snapshots. The pattern counter works the same way.
     */
    int tryCountPin = 1;
    int tryCountPattern = 1;
    int tryCountFinger = 1;
    FingerprintIdentify fingerprintIdentify;
    /**
     * Set only by accessToApp and read by finish to choose the message sent to the receiver.
     */
    boolean isAuthentic = false;
    String pkgname;

    @BindView(R.id.app_logo)
    ImageView app_logo;

    @BindView(R.id.app_name)
    TextView app_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final TinyDB tinyDB = new TinyDB(this);
        nightModeUtils = new NightModeUtils(this);
        // A missing "NEW" key marks a first run. initDefaultSettings then stores "NEW" as true, so
        // the check just below opens IntroActivity. finish here runs the override below and
        // reports "sendIn2", because isAuthentic is still false.
        if (!tinyDB.isKeyExist("NEW")) {
            initDefaultSettings();
        }
        boolean isFirstTime = tinyDB.getBoolean("NEW");
        if (isFirstTime) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        } else {
            if (nightModeUtils.isNightModeEnabled()) {
                nightModeUtils.setAppTheme(R.style.AppTheme_Base_Night);
            } else {
                nightModeUtils.setAppTheme(R.style.AppTheme_Base_Light);
            }
        }

        setContentView(R.layout.activity_app_lock);
        super.onCreate(savedInstanceState);

        // The utilcode helpers used later (ToastUtils, ServiceUtils, ActivityUtils) need this
        // application context set first.
        Utils.init(this.getApplication());

        startService(new Intent(this, checkRunningAppsService.class));

        ButterKnife.bind(this);
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(this.getResources().getColor(R.color.teal_A700));
        }

        // The service stays stopped while this screen is up. Only the finish override starts it
        // again.
        ServiceUtils.stopService(checkRunningAppsService.class);

        final Intent intent = getIntent();
        if (intent != null) {
            pkgname = intent.getStringExtra("pkgname");
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(pkgname, 0);
                Glide.with(this).load(packageInfo.applicationInfo.loadIcon(this.getPackageManager()))
                        .into(app_logo);
                app_name.setText(packageInfo.applicationInfo.loadLabel(getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // With "STEALTH" on, this activity's component is explicitly enabled. DONT_KILL_APP keeps
        // the running process alive through the change.
        if (tinyDB.getBoolean("STEALTH")) {
            ComponentName componentName = new ComponentName(this, AppLockActivity.class);
            getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }

        mPinLockView.attachIndicatorDots(mIndicatorDots);

        // The mode switch is offered only when both pattern and PIN are enabled. Without a PIN,
        // the pattern pane is shown instead.
        if (!tinyDB.getBoolean("UPATTERN") || !tinyDB.getBoolean("UPIN")) {
            changer.setVisibility(View.GONE);
        }
        if (!tinyDB.getBoolean("UPIN")) {
            pinLayout.setVisibility(View.GONE);
            patternLayout.setVisibility(View.VISIBLE);
        }

        if (tinyDB.getBoolean("FPRINT")) {
            findViewById(R.id.fingerprint_image).setVisibility(View.VISIBLE);
            fingerprintIdentify = new FingerprintIdentify(this);
            fingerprintIdentify.init();
            if (fingerprintIdentify.isRegisteredFingerprint()) {
                // onSucceed cancels identification and nulls the field, so onDestroy does not
                // cancel it a second time.
                fingerprintIdentify.startIdentify(5, new BaseFingerprint.IdentifyListener() {
                    @Override
                    public void onSucceed() {
                        fingerprintIdentify.cancelIdentify();
                        fingerprintIdentify = null;
                        accessToApp();
                    }

                    @Override
                    public void onNotMatch(int availableTimes) {
                        // With tryCountFinger starting at 1, the first four mismatches toast "4",
                        // "3", "2" and "1" left. The fifth mismatch and every later one take the
                        // else branch.
                        if (tryCountFinger < 5) {
                            ToastUtils.showShort("Unable to recognize fingerprint,you have " + (5 - tryCountFinger) + " left");
                            tryCountFinger++;
                        } else {
                            ToastUtils.showShort("Fingerprint suspended for 30 seconds");
                            // Here only the snapshot depends on "ALERTS". The ad is shown on every
                            // mismatch past the limit.
                            if (tinyDB.getBoolean("ALERTS")) {
                                HiddenCam hiddenCam = new HiddenCam(AppLockActivity.this, INTRUDER_PATH);
                                hiddenCam.takeSnapShots();
                            }
                            // Falls back to the SDK's static showAd when the preloaded
                            // interstitial is not ready.
                            if (interstitialAd.isAdLoaded()) {
                                interstitialAd.show();
                            } else {
                                StartAppAd.showAd(AppLockActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailed(boolean isDeviceLocked) {

                    }

                    @Override
                    public void onStartFailedByDeviceLocked() {

                    }
                });

            }

        }

        if (tinyDB.getBoolean("UPATTERN")) {
            // When "PVISIBLE" is false, stealth mode hides the drawn path while the user enters
            // the pattern.
            if (!tinyDB.getBoolean("PVISIBLE")) {
                mPatternLockView.setInStealthMode(true);
            } else {
                mPatternLockView.setInStealthMode(false);
            }
            mPatternLockView.addPatternLockListener(new PatternLockViewListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onProgress(List<PatternLockView.Dot> progressPattern) {

                }

                @Override
                public void onComplete(List<PatternLockView.Dot> pattern) {
                    // The drawn dots are serialized with the library's patternToString and
                    // compared to the stored "PATTERN" string. StringUtils.equals tolerates null
                    // on either side.
                    if (StringUtils.equals(PatternLockUtils.patternToString(mPatternLockView, pattern), tinyDB.getString("PATTERN"))) {
                        mPatternLockView.clearPattern();
                        accessToApp();
                    } else {
                        if (tinyDB.getBoolean("ALERTS")) {
                            if (tryCountPattern < 3) {
                                tryCountPattern++;
                            } else {
                                HiddenCam hiddenCam = new HiddenCam(AppLockActivity.this, INTRUDER_PATH);
                                hiddenCam.takeSnapShots();
                                if (interstitialAd.isAdLoaded()) {
                                    interstitialAd.show();
                                } else {
                                    StartAppAd.showAd(AppLockActivity.this);
                                }
                            }
                        }
                        // The shake animation and the clear run on every wrong pattern, whether or
                        // not "ALERTS" is on.
                        YoYo.with(Techniques.RubberBand).duration(700).playOn(findViewById(R.id.pattern_lock_view));
                        mPatternLockView.clearPattern();

                    }
                }

                @Override
                public void onCleared() {

                }
            });
        }

        if (tinyDB.getBoolean("UPIN")) {
            mPinLockView.setPinLockListener(new PinLockListener() {
                @Override
                public void onComplete(String pin) {
                    // Called once the PIN view reaches its configured length. The entered string
                    // must equal the stored "PIN" exactly.
                    if (StringUtils.equals(pin, tinyDB.getString("PIN"))) {
                        mPinLockView.resetPinLockView();
                        accessToApp();
                    } else {
                        YoYo.with(Techniques.Shake).duration(700).playOn(findViewById(R.id.pin_lock_view));
                        mPinLockView.resetPinLockView();
                        if (tinyDB.getBoolean("ALERTS")) {
                            if (tryCountPin < 3) {
                                tryCountPin++;
                            } else {
                                HiddenCam hiddenCam = new HiddenCam(AppLockActivity.this, INTRUDER_PATH);
                                hiddenCam.takeSnapShots();
                                if (interstitialAd.isAdLoaded()) {
                                    interstitialAd.show();
                                } else {
                                    StartAppAd.showAd(AppLockActivity.this);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onEmpty() {

                }

                @Override
                public void onPinChange(int pinLength, String intermediatePin) {

                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed reaches the finish override, so the receiver gets "sendIn2". Every
        // activity is then closed and the launcher is brought up, so back ends on the home screen
        // instead of the app behind.
        super.onBackPressed();
        startHomeScreen();
    }

    @Override
    protected void onDestroy() {
        // Null when fingerprint is off, when no fingerprint is registered, or after a successful
        // match.
        if (fingerprintIdentify != null) {
            fingerprintIdentify.cancelIdentify();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The receiver extra is optional, so the result is sent only when one was supplied. Every
        // exit path, successful or not, restarts the monitoring service.
        ResultReceiver mReceiver = getIntent().getParcelableExtra("KEY_RECEIVER");
        Bundle bundle = new Bundle();
        if (isAuthentic) {
            bundle.putString("KEY_MESSAGE", "sendIn");
        } else {
            bundle.putString("KEY_MESSAGE", "sendIn2");
        }
        if (mReceiver != null) {
            mReceiver.send(RESULT_OK, bundle);
        }
        startService(new Intent(this, checkRunningAppsService.class));
        super.finish();
    }

    /**
     * Defaults: PIN on, pattern, fingerprint, alerts and stealth off, pattern drawing visible.
     * "NEW" is set to true, so the caller goes on to open the intro. "PATTERN" holds the literal
     * string "null" until a real pattern is saved.
     */
    public void initDefaultSettings() {
        final TinyDB tinyDB = new TinyDB(this);
        tinyDB.putBoolean("NEW", true);
        tinyDB.putBoolean("FPRINT", false);
        tinyDB.putBoolean("UPATTERN", false);
        tinyDB.putBoolean("PVISIBLE", true);
        tinyDB.putBoolean("UPIN", true);
        tinyDB.putBoolean("ALERTS", false);
        tinyDB.putBoolean("STEALTH", false);
        tinyDB.putBoolean("DEFAULTCODE", true);
        tinyDB.putBoolean("PINCODE", true);
        tinyDB.putString("LANGUAGE", "en");
        tinyDB.putString("PATTERN", "null");
        tinyDB.putBoolean("Overlay", false);
    }

    void startHomeScreen() {
        // Finishing every tracked activity before firing the HOME intent leaves no app screen on
        // the back stack.
        ActivityUtils.finishAllActivities();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    /**
     * The single success path for all three unlock methods. isAuthentic must be set before finish
     * so the receiver gets "sendIn".
     */
    void accessToApp() {
        isAuthentic = true;
        finish();

    }
}
