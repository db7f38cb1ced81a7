/*
 * Base activity that most vault screens extend. In onCreate it initialises the utility and
 * StartApp SDKs, loads a Facebook interstitial that reloads after each dismissal, and builds the
 * vault folder paths. It then attaches Facebook banners that fall back to StartApp banners when
 * they fail to load. The static flags are shared by every subclass instance: onWindowFocusChanged
 * and onBackPressed write them, and onStop reads them to decide whether the app has really left
 * the foreground and must be locked. Subclasses must call setContentView before super.onCreate,
 * because onCreate looks up the banner containers by id.
 */
package com.mivitra.securephoto.vault;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.mivitra.securephoto.vault.DayNightSwitch.NightModeUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    protected static final String TAG = BaseActivity.class.getName();
    /**
     * Set in applicationdidenterbackground once the app is judged to be in the background, and
     * cleared again in onStart.
     */
    public static boolean isAppWentToBg = false;
    /**
     * Mirrors the last window focus change, except right after a back press (see
     * onWindowFocusChanged); a focused window blocks the background lock.
     */
    public static boolean isWindowFocused = false;
    public static boolean isMenuOpened = false;
    /**
     * Set just before a back press finishes a screen, so that the following focus loss is not
     * mistaken for leaving the app.
     */
    public static boolean isBackPressed = false;
    /**
     * Another activity can set this to suppress the background lock, because
     * applicationdidenterbackground only proceeds while it is false.
     */
    public static boolean isPauseChecking = false;
    /**
     * Created and loaded in onCreate, then loaded again after every dismissal; destroyed in
     * onDestroy.
     */
    public InterstitialAd interstitialAd;
    /**
     * Becomes true once the exit dialog is confirmed, so the re-entrant onBackPressed call skips
     * the dialog and really exits.
     */
    public boolean isBackPressedDialog = false;
    /**
     * Static and null until initPaths runs; every onCreate rebuilds them, and initPaths can also
     * be called without an activity.
     */
    public static String ROOT_PATH, IMG_PATH, INTRUDER_PATH, VIDEO_PATH, AUDIO_PATH, DOCUMENT_PATH,
            TEMP_PATH, VIDEOTHUMB_PATH;
    /**
     * adView is the 50dp bottom banner and adViewRect is the 250dp rectangle used only on
     * Navigation; onDestroy destroys only adView.
     */
    public AdView adView, adViewRect;

    public Banner startAppBanner;
    public Mrec startAppMrecBanner;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before the activity attaches sends all later view inflation
        // through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the utility library the application, which the later ActivityUtils and LogUtils
        // calls rely on.
        Utils.init(getApplication());

        StartAppSDK.init(BaseActivity.this, getString(R.string.startApp_id), true);
        // Turns off the StartApp splash ad that would otherwise appear on SDK start.
        StartAppAd.disableSplash();
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial_id));

        interstitialAd.loadAd();

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");

                // Requests a new ad right after dismissal, so another one can be loading before
                // the next display.
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });


        // Runs on every activity creation, so the static paths always reflect the current app_name
        // and folder strings.
        initPaths(this);


        // Only Navigation gets the extra rectangle ad; its layout must contain
        // banner_rect_container and startAppMrec, otherwise findViewById returns null and addView
        // throws.
        if (this instanceof Navigation) {
            startAppMrecBanner = findViewById(R.id.startAppMrec);
            adViewRect = new AdView(this, getString(R.string.fb_rect_banner_id),
                    AdSize.RECTANGLE_HEIGHT_250);
            LinearLayout adContainer = findViewById(R.id.banner_rect_container);

            adContainer.addView(adViewRect);
            adViewRect.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // On a Facebook failure the rectangle slot switches to the StartApp Mrec,
                    // which is made visible and loaded only at this point.
                    LogUtils.e(adError.getErrorMessage());
                    adContainer.setVisibility(View.GONE);

                    startAppMrecBanner.setVisibility(View.VISIBLE);
                    startAppMrecBanner.loadAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A successful Facebook load hides the StartApp Mrec, so only one rectangle ad
                    // shows.
                    adContainer.setVisibility(View.VISIBLE);
                    startAppMrecBanner.setVisibility(View.GONE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            adViewRect.loadAd();


        }
        // The video player gets no bottom banner; adView stays null, which is why onDestroy checks
        // it.
        if (this instanceof videoplayer) {
            return;
        }
        startAppBanner = findViewById(R.id.startAppBanner);
        adView = new AdView(this, getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50);
        // Every other subclass layout must supply banner_container and startAppBanner; a missing
        // container makes addView throw.
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Unlike the Mrec path, a failure here only swaps visibility and does not call
                // loadAd on the StartApp banner.
                adContainer.setVisibility(View.GONE);
                startAppBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adContainer.setVisibility(View.VISIBLE);
                startAppBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Request an ad
        adView.loadAd();

    }


    // The vault's folders; a share into the vault may arrive before any BaseActivity has started
    public static void initPaths(Context context) {
        // All folders derive from the external storage root plus the app name; VIDEOTHUMB_PATH
        // nests under VIDEO_PATH rather than ROOT_PATH.
        ROOT_PATH = Environment.getExternalStorageDirectory().toString() + "/" + context.getString(R.string.app_name);
        IMG_PATH = ROOT_PATH + "/" + context.getString(R.string.images);
        INTRUDER_PATH = ROOT_PATH + "/" + context.getString(R.string.intruderfiles);
        VIDEO_PATH = ROOT_PATH + "/" + context.getString(R.string.video);
        AUDIO_PATH = ROOT_PATH + "/" + context.getString(R.string.audio);
        DOCUMENT_PATH = ROOT_PATH + "/" + context.getString(R.string.document);
        TEMP_PATH = ROOT_PATH + "/" + context.getString(R.string.temp);
        VIDEOTHUMB_PATH = VIDEO_PATH + "/" + context.getString(R.string.thumb);
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart isAppWentToBg " + isAppWentToBg);


        // The flag is cleared before super.onStart, so the activity is counted as foreground from
        // then on.
        applicationWillEnterForeground();
        super.onStart();


    }


    private void applicationWillEnterForeground() {
        if (isAppWentToBg) {
            isAppWentToBg = false;
        }
    }

    @Override
    protected void onStop() {
        // Runs after the activity stops, so the focus and lifecycle checks below see the state
        // left by the screen that replaced this one.
        super.onStop();
        Log.d(TAG, "onStop ");
        applicationdidenterbackground();
    }

    // When the app has left the foreground, lock it by finishing all activities
    public void applicationdidenterbackground() {

        // The lock needs all three conditions: no focused window, no pause check in progress, and
        // MyLifecycleHandler reporting the app as not in the foreground. For example, after a back
        // press onWindowFocusChanged leaves isWindowFocused true, so this block is skipped.
        if (!isWindowFocused && !isPauseChecking && !MyLifecycleHandler.isApplicationInForeground()) {
            isAppWentToBg = true;
            TinyDB tinyDB = new TinyDB(BaseActivity.this);
            // Stealth mode is an opt-in TinyDB flag; when it is off, the launcher entry is left as
            // it is.
            if (tinyDB.getBoolean("STEALTH")) {
                PackageManager packageManager = getPackageManager();
                ComponentName componentName = new ComponentName(BaseActivity.this,
                        com.mivitra.securephoto.vault.MainActivity.class); // launcher activity; disabling it hides the app icon
                // DONT_KILL_APP keeps the process alive while the component state changes.
                packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
            // The player is reached through videoplayer's static view field; it is released and
            // detached so playback stops before the activities are finished.
            if (this instanceof videoplayer) {
                videoplayer.simpleExoPlayerView.getPlayer().release();
                videoplayer.simpleExoPlayerView.setPlayer(null);
            }

            // While the audio playback dialog is showing, the method returns before finishing the
            // activities, but the flag and stealth steps above have already run.
            if (this instanceof AudioShowCase) {
                if (((AudioShowCase) this).audioPlaybackDialog != null
                        && ((AudioShowCase) this).audioPlaybackDialog.isShowing()) {
                    return;
                }
            }
            AndPermission.with(this).permission(Permission.STORAGE)
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, List<String> grantPermissions) {

                        }

                        @Override
                        public void onFailed(int requestCode, List<String> deniedPermissions) {

                        }
                    }).start();
            // Finishes every activity that ActivityUtils tracks, not just this one.
            ActivityUtils.finishAllActivities();


        }
    }

    @Override
    public void onBackPressed() {
        // Only the two top-level screens ask for confirmation before exiting; every other screen
        // goes straight back.
        if (this instanceof MainActivity || this instanceof Navigation) {
            final TinyDB tinyDB = new TinyDB(this);
            // The dialog is skipped once it has been confirmed for this instance or once "don't
            // ask again" has been saved in TinyDB.
            if (!isBackPressedDialog && !tinyDB.getBoolean("isPromptChecked")) {
                Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AppFont.ttf");
                new MaterialDialog.Builder(this)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                isBackPressedDialog = true;
                                // Re-entering onBackPressed with the flag now true takes the else
                                // branch, which shows the StartApp back ad and then exits.
                                onBackPressed();


                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Cancel clears both the checkbox and the flag, so the next back
                                // press shows the dialog again.
                                dialog.setPromptCheckBoxChecked(false);
                                isBackPressedDialog = false;

                            }
                        })
                        .title(R.string.exitApp)
                        .content(R.string.exitAppSub, true)
                        .positiveText("Ok")
                        .negativeText("Cancel")
                        .theme(Theme.LIGHT)
                        .typeface(typeface, typeface)
                        .contentGravity(GravityEnum.START)
                        .titleGravity(GravityEnum.START)
                        .btnSelector(R.drawable.md_btn_selector_custom, DialogAction.POSITIVE)
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Runs for any button and saves the opt-out only when the checkbox
                                // is ticked at that moment.
                                if (dialog.isPromptCheckBoxChecked())
                                    tinyDB.putBoolean("isPromptChecked", true);
                            }
                        })
                        .checkBoxPromptRes(R.string.dont_ask_again, false, null)
                        .show();
            } else {

                // StartApp gets the back press first, then the activity performs the default back
                // handling.
                StartAppAd.onBackPressed(this);
                super.onBackPressed();
            }
        } else {
            if (this instanceof Settings) {
                NightModeUtils mNightModeUtils = new NightModeUtils(this);
                // A theme change on Settings cannot be applied to the screens already open, so the
                // whole stack is finished and Navigation is restarted with the new theme; the
                // changed flag is reset so this happens once.
                if (mNightModeUtils.isModeChanged()) {
                    if (mNightModeUtils.isNightModeEnabled()) {
                        mNightModeUtils.setAppTheme(R.style.AppTheme_Base_Night);
                    } else {
                        mNightModeUtils.setAppTheme(R.style.AppTheme_Base_Light);
                    }
                    mNightModeUtils.setIsChanged(false);
                    ActivityUtils.finishAllActivities();
                    ActivityUtils.startActivity(Navigation.class);
                } else {
                    // Marks the back press so that the focus loss it causes does not trigger the
                    // background lock.
                    isBackPressed = true;
                    super.onBackPressed();
                }
            } else {
                isBackPressed = true;
                super.onBackPressed();
            }
        }
        Log.d(TAG, "onBackPressed " + isBackPressed + getLocalClassName());
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus is recorded first; the check below overrides it for a focus loss that follows a
        // back press.
        isWindowFocused = hasFocus;
        // Consumes the back-press flag and reports the window as focused, so the onStop that
        // follows navigation back does not lock the app.
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);

    }
    @Override
    protected void onDestroy() {
        // Both ads are released before super.onDestroy; adViewRect is not destroyed here.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


}
