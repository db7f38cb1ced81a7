/*
 * First-run walkthrough built on material-intro-screen. It shows six slides, and the fifth holds
 * the user until storage and camera permissions are granted. When the walkthrough finishes, it
 * opens PinSetup if TinyDB's "NEW" flag is set. It also has helpers to check usage-stats access
 * and open the system usage-access page; the result of that page is passed to an empty
 * onActivityResult.
 */
package com.mivitra.securephoto.vault;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;
import io.github.dreierf.materialintroscreen.SlideFragmentBuilder;

public class IntroActivity extends MaterialIntroActivity {
    /**
     * Request code passed with the usage-access settings intent.
     */
    public static final int MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Do not allow intro app to run in landscape mode
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Portrait is forced only below Android O; on newer versions the orientation is left
            // to the manifest and the system.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //Enable "skip button" visibility
        setSkipButtonVisible();
        //Slide1
        addSlide(new SlideFragmentBuilder()
                        .backgroundColor(R.color.colorAccent)
                        .buttonsColor(R.color.red_A700)
                        .image(R.drawable.logo)
                        .title(getString(R.string.slide1_title))
                        .description(getString(R.string.slide1_subtitle))
                        .build()
        );

        //Slide2
        addSlide(new SlideFragmentBuilder()
                        .backgroundColor(R.color.cyan_A700)
                        .buttonsColor(R.color.red_A700)
                        .image(R.drawable.slide2)
                        .title(getString(R.string.slide2_title))
                        .description(getString(R.string.slide2_subtitle))
                        .build()
        );
        //Slide3
        addSlide(new SlideFragmentBuilder()
                        .backgroundColor(R.color.orange_A400)
                        .buttonsColor(R.color.teal_A700)
                        .image(R.drawable.slide3)
                        .title(getString(R.string.slide3_title))
                        .description(getString(R.string.slide3_subtitle))
                        .build()
        );
        //Slide4
        addSlide(new SlideFragmentBuilder()
                        .backgroundColor(R.color.amber_A400)
                        .buttonsColor(R.color.teal_A700)
                        .image(R.drawable.slide5)
                        .title(getString(R.string.slide5_title))
                        .description(getString(R.string.slide5_subtitle))
                        .build()
        );

        //Slide5
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.light_blue_200)
                .buttonsColor(R.color.colorAccent)
                .possiblePermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
                .neededPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
                .image(R.drawable.slide7)
                .title("Permissions Needed")
                .description("We need storage permissions to work.")
                .build());
        //Slide6
        addSlide(new SlideFragmentBuilder()
                        .backgroundColor(R.color.colorAccent)
                        .buttonsColor(R.color.red_A700)
                        .image(R.drawable.slide6)
                        .title(getString(R.string.slide6_title))
                        .description(getString(R.string.slide6_subtitle))
                        .build()
        );
    }


    /**
     * Checks the GET_USAGE_STATS app op for this app's uid and package. mode starts at 0, which
     * equals AppOpsManager.MODE_ALLOWED, so below Lollipop the method returns true without asking
     * the system. The first version test is implied by the second.
     */
    private boolean isAccessGranted() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
            int mode = 0;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
            }
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            // Looking up this app's own package info failing is treated as no access.
            return false;
        }
    }

    /**
     * Opens the system usage-access page with request code 1; below Lollipop MR1 it builds the
     * intent but starts nothing.
     */
    public void usageAccessSettingsPage() {
        Intent i = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            i.setAction(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package URI lets the settings page point at this app where the system supports
            // it.
            i.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(i, MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS);
        }
    }

    /**
     * The result from the settings page is not acted on, and the superclass handler is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    public void onFinish() {
        // The library's finish handling runs first; PinSetup opens only while the "NEW" flag is
        // set, and this activity is not finished here.
        super.onFinish();
        TinyDB tinyDB = new TinyDB(IntroActivity.this);
        if (tinyDB.getBoolean("NEW")) {
            startActivity(new Intent(IntroActivity.this, PinSetup.class));
        }

    }


}
