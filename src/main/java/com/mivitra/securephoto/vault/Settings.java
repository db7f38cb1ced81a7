/*
 * Settings screen: it applies the stored day or night theme before the layout is inflated,
 * restores each switch and section from TinyDB in updateSettings, and then attaches listeners that
 * write each switch back to TinyDB under its own key. ButterKnife.bind fills the view fields, so
 * every view is touched only after that call in onCreate. The stealth and alert switches first ask
 * for permissions through AndPermission and are turned on only once those are granted. The theme
 * switch rebuilds the activity when its animation ends. Click handlers open the setup, tutorial
 * and question screens or a web page.
 */
package com.mivitra.securephoto.vault;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.suke.widget.SwitchButton;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.mivitra.securephoto.vault.DayNightSwitch.DayNightSwitch;
import com.mivitra.securephoto.vault.DayNightSwitch.DayNightSwitchAnimListener;
import com.mivitra.securephoto.vault.DayNightSwitch.DayNightSwitchListener;
import com.mivitra.securephoto.vault.DayNightSwitch.NightModeUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;
import java.util.Locale;

public class Settings extends BaseActivity {
    /**
     * Reads and applies the night mode flag; it is created at the start of onCreate because
     * updateSettings and setToolbar both read it.
     */
    NightModeUtils nightModeUtils;

    @BindView(R.id.use_fingerprint)
    SwitchButton use_fprint;

    @BindView(R.id.use_pattern)
    SwitchButton use_pattern;

    @BindView(R.id.pattern_visible)
    SwitchButton pattern_visible;

    @BindView(R.id.use_pin)
    SwitchButton use_pin;

    @BindView(R.id.use_alert)
    SwitchButton use_alert;

    @BindView(R.id.use_stealth)
    SwitchButton use_stealth;

    @BindView(R.id.use_default_code)
    SwitchButton use_default_code;

    @BindView(R.id.use_pin_code)
    SwitchButton use_pin_code;

    /**
     * Sections shown or hidden together with their switch: pattern_settings with use_pattern,
     * pin_settings with use_pin, stealth_settings with use_stealth.
     */
    @BindView(R.id.pattern_settings)
    View pattern_settings;

    @BindView(R.id.pin_settings)
    View pin_settings;

    @BindView(R.id.stealth_settings)
    View stealth_settings;

    /**
     * Tapping this label switches the app resources to French; the listener is set in onCreate.
     */
    @BindView(R.id.fr_lang)
    TextView textView;

    @BindView(R.id.dayornight)
    DayNightSwitch dayNightSwitch;

    @BindView(R.id.settings_progress)
    ProgressBar progressBar;

    /**
     * Row holding the fingerprint switch, dimmed by updateSettings when no fingerprint hardware is
     * available.
     */
    @BindView(R.id.use_fingerprint_layout)
    View FprintLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;


    /**
     * Opens PatternSetup to record a new pattern; the use_pattern listener also opens it when no
     * pattern is stored yet.
     */
    @OnClick(R.id.change_pattern)
    void change_pattern() {
        startActivity(new Intent(Settings.this,
                PatternSetup.class));
    }

    /**
     * Hands the privacy policy address to whatever app handles ACTION_VIEW, usually a browser.
     */
    @OnClick(R.id.privacy_policy)
    void privacy_policy() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://privacy.example/2018/09/privacy-policy.html")));
    }

    @OnClick(R.id.tutorial)
    void tutorial() {
        startActivity(new Intent(Settings.this,
                IntroActivity.class));
    }

    @OnClick(R.id.change_pin)
    void change_pin() {
        startActivity(new Intent(Settings.this,
                PinSetup.class));
    }

    @OnClick(R.id.security_ques_settings)
    void change_ques() {
        startActivity(new Intent(Settings.this,
                SecurityQuestion.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // One TinyDB instance shared by every listener below; they capture it, which is why it is
        // final.
        final TinyDB tinyDB = new TinyDB(this);

        nightModeUtils = new NightModeUtils(this);
        // The theme is chosen before setContentView so the inflated views take their attributes
        // from it.
        if (nightModeUtils.isNightModeEnabled()) {
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Night);
        } else {
            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Light);
        }


        setContentView(R.layout.activity_settings);

        super.onCreate(savedInstanceState);
        // This fills the @BindView fields from the layout already set above, so updateSettings and
        // the listeners below would meet null fields if it ran later.
        ButterKnife.bind(Settings.this);


        // updateSettings runs before any switch listener is attached, so restoring switch states
        // here cannot start permission requests or TinyDB writes in those listeners.
        updateSettings();
        setToolbar();

        // DARK_THEME is written at once, while the NightModeUtils flag, the theme and recreate
        // wait for onAnimEnd, so the switch animation can finish before the activity is rebuilt.
        dayNightSwitch.setListener(new DayNightSwitchListener() {
            @Override
            public void onSwitch(boolean is_night) {
                if (is_night) {
                    tinyDB.putBoolean("DARK_THEME", true);
                    dayNightSwitch.setAnimListener(new DayNightSwitchAnimListener() {
                        @Override
                        public void onAnimStart() {

                        }

                        @Override
                        public void onAnimValueChanged(float v) {

                        }

                        @Override
                        public void onAnimEnd() {
                            nightModeUtils.setIsNightModeEnabled(true);
                            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Night);
                            recreate();
                        }
                    });
                }
                if (!is_night) {
                    tinyDB.putBoolean("DARK_THEME", false);
                    dayNightSwitch.setAnimListener(new DayNightSwitchAnimListener() {
                        @Override
                        public void onAnimStart() {

                        }

                        @Override
                        public void onAnimValueChanged(float v) {

                        }

                        @Override
                        public void onAnimEnd() {
                            nightModeUtils.setIsNightModeEnabled(false);
                            nightModeUtils.setAppTheme(R.style.AppTheme_Base_Light);
                            recreate();
                        }
                    });
                }

            }
        });


        // Sets French as the default locale and pushes it into the base context resources; only
        // the configuration is updated here and no recreate call follows.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Locale locale = new Locale("fr");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            }

        });


        // Turning stealth on needs CALL_PHONE and PROCESS_OUTGOING_CALLS; STEALTH and its section
        // change only in onSucceed, while turning it off needs no permission.
        use_stealth
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        if (isChecked) {
                            AndPermission.with(Settings.this)
                                    .permission(Manifest.permission.CALL_PHONE, Manifest.permission.PROCESS_OUTGOING_CALLS)
                                    .callback(new PermissionListener() {
                                        @Override
                                        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                                            tinyDB.putBoolean("STEALTH", true);
                                            stealth_settings.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                            // Denied: the switch is put back off; this branch
                                            // writes nothing to TinyDB.
                                            use_stealth.setChecked(false);
                                        }
                                    }).start();
                        } else {
                            tinyDB.putBoolean("STEALTH", false);
                            stealth_settings.setVisibility(View.GONE);
                        }
                    }
                });

        // DEFAULTCODE here and PINCODE, FPRINT and PVISIBLE below each just mirror their switch in
        // TinyDB, with no further checks.
        use_default_code
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        if (isChecked) {
                            tinyDB.putBoolean("DEFAULTCODE", true);

                        }
                        if (!isChecked) {
                            tinyDB.putBoolean("DEFAULTCODE", false);

                        }
                    }
                });

        use_pin_code
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        if (isChecked) {
                            tinyDB.putBoolean("PINCODE", true);

                        }
                        if (!isChecked) {
                            tinyDB.putBoolean("PINCODE", false);

                        }
                    }
                });


        // The user can reach this listener only when updateSettings left the switch enabled, that
        // is when fingerprint hardware was found.
        use_fprint
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        if (isChecked) {

                            tinyDB.putBoolean("FPRINT", true);

                        }
                        if (!isChecked) {
                            tinyDB.putBoolean("FPRINT", false);

                        }
                    }
                });

        use_pattern
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        if (isChecked) {

                            // When the stored PATTERN string equals the text "null", PatternSetup
                            // is opened so a pattern can be recorded.
                            if (StringUtils.equals(tinyDB.getString("PATTERN"), "null"))
                                startActivity(new Intent(Settings.this,
                                        PatternSetup.class));
                            // UPATTERN is written straight away, not after PatternSetup returns.
                            tinyDB.putBoolean("UPATTERN", true);
                            pattern_settings.setVisibility(View.VISIBLE);

                        }
                        if (!isChecked) {
                            tinyDB.putBoolean("UPATTERN", false);
                            pattern_settings.setVisibility(View.GONE);

                        }
                    }
                });

        pattern_visible
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        if (isChecked) {
                            tinyDB.putBoolean("PVISIBLE", true);
                        }
                        if (!isChecked) {
                            tinyDB.putBoolean("PVISIBLE", false);
                        }
                    }
                });

        // Unlike use_pattern, turning the PIN on never opens PinSetup; that happens only through
        // change_pin.
        use_pin
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        if (isChecked) {
                            tinyDB.putBoolean("UPIN", true);
                            pin_settings.setVisibility(View.VISIBLE);

                        }
                        if (!isChecked) {
                            tinyDB.putBoolean("UPIN", false);
                            pin_settings.setVisibility(View.GONE);
                        }
                    }
                });
        // Alerts need CAMERA and STORAGE; ALERTS becomes true only in onSucceed.
        use_alert
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        if (isChecked) {
                            AndPermission.with(Settings.this)
                                    .permission(
                                            Permission.CAMERA,
                                            Permission.STORAGE)

                                    .callback(new PermissionListener() {
                                        @Override
                                        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                                            tinyDB.putBoolean("ALERTS", true);

                                        }

                                        @Override
                                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                            // Denied: warn the user, put the switch back off and
                                            // store false explicitly.
                                            ToastUtils.showLong("Please grant permission to enable this feature");
                                            use_alert.setChecked(false);
                                            tinyDB.putBoolean("ALERTS", false);
                                        }
                                    }).start();
                        } else {
                            tinyDB.putBoolean("ALERTS", false);
                        }
                    }
                });
    }

    // loads the stored preferences into the switches and sections

    public void updateSettings() {
        // A separate TinyDB instance, because the one in onCreate is local to that method.
        TinyDB tinyDB = new TinyDB(Settings.this);
        // The switch position follows the NightModeUtils flag, not the DARK_THEME key that the
        // theme listener writes.
        if (!nightModeUtils.isNightModeEnabled()) {
            dayNightSwitch.setIsNight(false, true);
        } else {
            dayNightSwitch.setIsNight(true, true);
        }
        // FingerprintIdentify is initialised here only to ask whether fingerprint hardware is
        // available.
        final FingerprintIdentify mFingerprintIdentify = new FingerprintIdentify(this);
        mFingerprintIdentify.init();
        if (mFingerprintIdentify.isHardwareEnable()) {
            if (tinyDB.getBoolean("FPRINT")) {
                use_fprint.setChecked(true);
            } else {
                use_fprint.setChecked(false);
            }
        } else {
            // Without hardware the row is dimmed to half opacity and the switch forced off and
            // disabled, so FPRINT cannot be turned on from this screen; the stored FPRINT value
            // itself is left unchanged.
            FprintLayout.setAlpha((float) 0.5);
            use_fprint.setChecked(false);
            use_fprint.setEnabled(false);
        }


        // Each block sets both branches explicitly, so a switch and its section always match the
        // stored key whatever state the layout started in.
        if (tinyDB.getBoolean("UPATTERN")) {
            use_pattern.setChecked(true);
            pattern_settings.setVisibility(View.VISIBLE);
        } else {
            use_pattern.setChecked(false);
            pattern_settings.setVisibility(View.GONE);
        }
        if (tinyDB.getBoolean("UPIN")) {
            use_pin.setChecked(true);
            pin_settings.setVisibility(View.VISIBLE);
        } else {
            use_pin.setChecked(false);
            pin_settings.setVisibility(View.GONE);
        }
        if (tinyDB.getBoolean("ALERTS")) {
            use_alert.setChecked(true);
        } else {
            use_alert.setChecked(false);
        }

        if (tinyDB.getBoolean("STEALTH")) {
            use_stealth.setChecked(true);
            stealth_settings.setVisibility(View.VISIBLE);
        } else {
            use_stealth.setChecked(false);
            stealth_settings.setVisibility(View.GONE);
        }

        if (tinyDB.getBoolean("DEFAULTCODE")) {
            use_default_code.setChecked(true);

        } else {
            use_default_code.setChecked(false);

        }

        if (tinyDB.getBoolean("PINCODE")) {
            use_pin_code.setChecked(true);

        } else {
            use_pin_code.setChecked(false);

        }

        if (tinyDB.getBoolean("PVISIBLE")) {
            pattern_visible.setChecked(true);
        } else {
            pattern_visible.setChecked(false);
        }


    }

    /**
     * The back arrow is white on the night theme and black on the light one, matching the theme
     * applied in onCreate; tapping it behaves like the back key.
     */
    void setToolbar() {
        setSupportActionBar(toolbar);
        if (nightModeUtils.isNightModeEnabled()) {
            toolbar.setNavigationIcon( R.drawable.ic_arrow_back_white);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black );
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }



}
