/*
 * Drives the unlocked home screen, the settings screen and the document viewer under Robolectric.
 * It checks which screen or view intent each click starts and which stored flag each switch
 * writes. The TinyDB filled in setUp is shared state: the screens show what it holds when they are
 * built, and the tests read it back after each action. home() starts Navigation directly, and
 * settings() goes through a new home's settings tile, so each call builds the screen from the
 * current store. Tests that skip a permission grant pass the request through deny().
 */
package com.mivitra.securephoto.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.blankj.utilcode.util.ActivityUtils;
import com.mivitra.securephoto.vault.DayNightSwitch.DayNightSwitch;
import com.mivitra.securephoto.vault.DayNightSwitch.NightModeUtils;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The home screen, Settings with its day/night theme, and DocViewer. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {

    /**
     * Camera plus read and write storage. The tests that grant this whole set see tiles and the
     * alert switch go ahead without a permission request.
     */
    private static final String[] STORAGE = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Writes through this handle are seen by the screens, and values the screens store are read
     * back through it after taps, as the assertions rely on.
     */
    private TinyDB tinyDB;

    @Before
    public void setUp() {
        tinyDB = new TinyDB(Screens.app());
        // a vault after its first run: the default settings, a PIN, no pattern
        for (String key : new String[]{"UPIN", "PVISIBLE", "DEFAULTCODE", "PINCODE"}) tinyDB.putBoolean(key, true);
        // These flags start off so each switch test can first check the off state and then see a
        // tap turn it on.
        for (String key : new String[]{"NEW", "FPRINT", "UPATTERN", "ALERTS", "STEALTH"}) tinyDB.putBoolean(key, false);
        // PATTERN holds the text "null" rather than being absent. The pattern switch test relies
        // on this counting as no stored pattern, so turning the switch on opens PatternSetup.
        tinyDB.putString("PATTERN", "null");
        // This is the PIN the unlock test types on the lock screen's digit buttons.
        tinyDB.putString("PIN", "1234");
    }

    /**
     * Grants the permissions before launch so no tile stops at a request, then unlocks with 1234.
     * For each index i it clicks tile i and drawer item i and expects both to start screens[i], so
     * the three arrays must keep the same length and order.
     */
    @Test
    public void unlockedHomeOpensEachScreenFromItsTileAndDrawerItemAfterTheGrant() {
        shadowOf(Screens.app()).grantPermissions(STORAGE);
        Activity lock = Screens.launch();
        // Digits are found by their label anywhere in the window, not by id.
        for (String digit : new String[]{"1", "2", "3", "4"}) find(lock.getWindow().getDecorView(), digit).performClick();
        Activity home = Screens.next();
        assertTrue(home instanceof Navigation);

        int[] tiles = {R.id.nav_photos, R.id.nav_videos, R.id.nav_audio, R.id.nav_documents,
                R.id.nav_intruders, R.id.nav_moreApps, R.id.nav_settings};
        int[] items = {R.id.menu_photos, R.id.menu_videos, R.id.menu_audio, R.id.menu_document,
                R.id.menu_intruder, R.id.menu_lock, R.id.menu_settings};
        Class<?>[] screens = {ShowCase.class, VideoShowCase.class, AudioShowCase.class,
                DocumentsShowCase.class, IntruderPhotos.class, AppLockSelectionActivity.class, Settings.class};
        NavigationView drawer = home.findViewById(R.id.nav_view);
        for (int i = 0; i < tiles.length; i++) {
            click(home, tiles[i]);
            assertEquals(screens[i].getName(), opened());
            // performIdentifierAction runs the menu item as if it were picked, without opening the
            // drawer first.
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), opened());
        }
    }

    /**
     * Nothing is granted here, so the photos tile goes into the permission request. deny() refuses
     * every permission, after which a toast explains and no screen starts.
     */
    @Test
    public void withoutTheGrantATileAsksForPermissionAndOpensNothing() {
        Activity home = home();
        click(home, R.id.nav_photos);
        deny();
        assertEquals("Please grant permission to proceed", toast());
        assertNull(Screens.nextStarted());
    }

    /**
     * Checks the rate and privacy links as ACTION_VIEW intents with exact data strings. It then
     * works out which in-house ad the home screen picked from its title, so the check passes for
     * any of the four.
     */
    @Test
    public void rateUsPrivacyAndTheInHouseAdSendViewIntentsAndAdsFallBack() {
        Activity home = home();
        String market = "market://details?id=";
        click(home, R.id.nav_rateus);
        assertView(market + home.getPackageName(), Screens.nextStarted());
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.menu_rate, 0);
        assertView(market + home.getPackageName(), Screens.nextStarted());
        drawer.getMenu().performIdentifierAction(R.id.menu_privacy, 0);
        assertView("http://appmaker.example/2018/09/privacy-policy.html", Screens.nextStarted());

        // icons[k], links[k] and the title at index k in the list below describe the same ad. A
        // new ad must go in at the same index in all three.
        int[] icons = {R.drawable.ad_vpn, R.drawable.ad_car, R.drawable.ad_zombie, R.drawable.ad_vid};
        int[] links = {R.string.inhouse_ad_4, R.string.inhouse_ad_1, R.string.inhouse_ad_2, R.string.inhouse_ad_3};
        String title = ((TextView) home.findViewById(R.id.ad_title)).getText().toString();
        // indexOf gives -1 for a title outside the list, and the next assert rejects that. For
        // example, "Zombie Madness" gives 2, so the icon must be ad_zombie and the link
        // inhouse_ad_2.
        int shown = Arrays.asList("Ultimate VPN", "Ultimate Drift", "Zombie Madness", "Vid Pro HD").indexOf(title);
        assertTrue(shown >= 0);
        ImageView icon = home.findViewById(R.id.ad_icon);
        // getCreatedFromResId reports which drawable resource the icon was loaded from, so the
        // check compares resources, not pixels.
        assertEquals(icons[shown], shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(home, R.id.nav_ad);
        assertView(market + home.getString(links[shown]), Screens.nextStarted());
        // no ad is served: StartApp's views replace Facebook's
        assertFalse(shown(home, R.id.banner_rect_container) || shown(home, R.id.banner_container));
        assertTrue(shown(home, R.id.startAppMrec) && shown(home, R.id.startAppBanner));
    }

    /**
     * Both rounds tick the don't-ask-again box. After NEGATIVE the screen stays and
     * isPromptChecked stays unset; after POSITIVE the screen finishes and the flag is stored. A
     * fresh home then finishes on back at once.
     */
    @Test
    public void backAsksToExitCancelForgetsAndDontAskAgainLeavesAtOnceNextTime() {
        Activity home = home();
        MaterialDialog cancelled = exitDialog(home, DialogAction.NEGATIVE);
        assertFalse(home.isFinishing());
        assertFalse(tinyDB.getBoolean("isPromptChecked"));
        MaterialDialog dialog = exitDialog(home, DialogAction.POSITIVE);
        // The two back presses built two separate dialogs.
        assertNotEquals(cancelled, dialog);
        assertEquals(home.getString(R.string.exitApp), dialog.getTitleView().getText().toString());
        assertTrue(home.isFinishing());
        assertTrue(tinyDB.getBoolean("isPromptChecked"));

        Activity again = home();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // The latest dialog is still the earlier one, which shows the second back press opened no
        // dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsSwitchesShowTheirStoredValuesAndStoreTheirKeys() {
        // Grants the two call permissions before the screen is built, so turning stealth on in
        // this test is not stopped by a request.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.PROCESS_OUTGOING_CALLS);
        Activity settings = settings();
        assertTrue(checked(settings, R.id.use_pin) && checked(settings, R.id.pattern_visible));
        assertFalse(checked(settings, R.id.use_stealth) || checked(settings, R.id.use_alert));
        assertFalse(shown(settings, R.id.stealth_settings));

        // tap() gives the switch a real down/up touch plus a second of looper time, and only then
        // are the flag and the section's visibility read.
        tap(settings, R.id.use_stealth);
        assertTrue(tinyDB.getBoolean("STEALTH"));
        assertTrue(shown(settings, R.id.stealth_settings));
        // These four were on from setUp, so one tap each turns them off; after them the pin
        // settings section is hidden.
        tap(settings, R.id.use_default_code);
        tap(settings, R.id.use_pin_code);
        tap(settings, R.id.pattern_visible);
        tap(settings, R.id.use_pin);
        assertFalse(shown(settings, R.id.pin_settings));
        for (String key : new String[]{"DEFAULTCODE", "PINCODE", "PVISIBLE", "UPIN"}) assertFalse(key, tinyDB.getBoolean(key));

        // A new home and settings built from the store must show what the taps saved.
        Activity again = settings();
        assertTrue(checked(again, R.id.use_stealth));
        assertFalse(checked(again, R.id.use_default_code) || checked(again, R.id.use_pin_code)
                || checked(again, R.id.pattern_visible) || checked(again, R.id.use_pin));
    }

    /**
     * Without detected hardware, a stored FPRINT true is ignored: the switch shows off, is
     * disabled, and its row is drawn at half alpha. Once the shadow reports hardware, a new screen
     * shows the stored value, and a tap turns it off.
     */
    @Test
    public void fingerprintSwitchIsGreyedAndOffWithoutHardware() {
        tinyDB.putBoolean("FPRINT", true);
        Activity settings = settings();
        assertFalse(checked(settings, R.id.use_fingerprint));
        assertFalse(settings.findViewById(R.id.use_fingerprint).isEnabled());
        // A delta of 0 makes this an exact float comparison.
        assertEquals(0.5f, settings.findViewById(R.id.use_fingerprint_layout).getAlpha(), 0);

        // The shadow's hardware flag is set here and applies to the screens built after this line.
        ShadowFingerprintManager fingerprint = Shadow.extract(Screens.app().getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        Activity withHardware = settings();
        assertTrue(checked(withHardware, R.id.use_fingerprint));
        tap(withHardware, R.id.use_fingerprint);
        assertFalse(tinyDB.getBoolean("FPRINT"));
    }

    /**
     * With PATTERN "null", turning the switch on opens PatternSetup and stores UPATTERN true, and
     * turning it off clears it. Once a pattern string is stored, turning the switch on again sets
     * the flag without starting any screen.
     */
    @Test
    public void patternSwitchOpensPatternSetupOnlyWhenNoPatternIsStored() {
        Activity settings = settings();
        assertFalse(shown(settings, R.id.pattern_settings));
        tap(settings, R.id.use_pattern);
        assertEquals(PatternSetup.class.getName(), opened());
        assertTrue(tinyDB.getBoolean("UPATTERN"));
        assertTrue(shown(settings, R.id.pattern_settings));

        tap(settings, R.id.use_pattern);
        assertFalse(tinyDB.getBoolean("UPATTERN"));
        // Any stored pattern, here the top row of dots, lets the switch turn on without the setup
        // screen.
        tinyDB.putString("PATTERN", "012");
        tap(settings, R.id.use_pattern);
        assertTrue(tinyDB.getBoolean("UPATTERN"));
        assertNull(Screens.nextStarted());
    }

    /**
     * Without the camera grant, tapping the switch starts a request. Once that is denied, a toast
     * explains and the switch falls back off with ALERTS false. After the grant, a tap stores
     * ALERTS and a rebuilt screen shows it on.
     */
    @Test
    public void alertsNeedTheCameraGrantAndGoOffWhenDenied() {
        Activity settings = settings();
        tap(settings, R.id.use_alert);
        deny();
        assertEquals("Please grant permission to enable this feature", toast());
        assertFalse(checked(settings, R.id.use_alert));
        assertFalse(tinyDB.getBoolean("ALERTS"));

        shadowOf(Screens.app()).grantPermissions(STORAGE);
        tap(settings, R.id.use_alert);
        assertTrue(tinyDB.getBoolean("ALERTS"));
        assertTrue(checked(settings(), R.id.use_alert));
    }

    /**
     * Each row starts its target class, in array order. The privacy row sends an ACTION_VIEW
     * intent instead.
     */
    @Test
    public void settingsRowsOpenTheirTargets() {
        Activity settings = settings();
        int[] rows = {R.id.change_pin, R.id.change_pattern, R.id.security_ques_settings, R.id.tutorial};
        Class<?>[] targets = {PinSetup.class, PatternSetup.class, SecurityQuestion.class, IntroActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            assertEquals(targets[i].getName(), opened());
        }
        click(settings, R.id.privacy_policy);
        assertView("http://privacy.example/2018/09/privacy-policy.html", Screens.nextStarted());
    }

    /**
     * Turning the day/night switch on stores DARK_THEME and replaces Settings with a new instance
     * whose colorPrimary resolves to the night colour. Back from it lands on a new Navigation
     * already in the night theme, and Settings opened from there shows the switch in its night
     * state.
     */
    @Test
    public void nightSwitchReThemesSettingsAndTheScreensAfterIt() {
        Activity settings = settings();
        assertEquals(R.color.colorPrimary, primary(settings));
        tap(settings, R.id.dayornight);
        assertTrue(tinyDB.getBoolean("DARK_THEME"));
        // The re-themed screen is a different instance from the one tapped, so it is taken as the
        // top activity.
        Activity night = ActivityUtils.getTopActivity();
        assertTrue(night instanceof Settings);
        assertNotEquals(settings, night);
        assertEquals(R.color.colorPrimaryNight, primary(night));

        night.onBackPressed();
        // Idling runs the finish and the next screen's start before they are checked.
        Screens.idle();
        assertTrue(night.isFinishing());
        Activity home = Screens.next();
        assertTrue(home instanceof Navigation);
        assertEquals(R.color.colorPrimaryNight, primary(home));
        assertFalse(new NightModeUtils(home).isModeChanged());
        click(home, R.id.nav_settings);
        Activity later = Screens.next();
        assertEquals(R.color.colorPrimaryNight, primary(later));
        assertTrue(((DayNightSwitch) later.findViewById(R.id.dayornight)).isNight());
    }

    /**
     * Started directly; the check is that a shown text view in its window carries the doc_viewer
     * string.
     */
    @Test
    public void docViewerOpensItsScreen() {
        Activity viewer = Screens.start(new Intent(Screens.app(), DocViewer.class));
        assertTrue(find(viewer.getWindow().getDecorView(), viewer.getString(R.string.doc_viewer)).isShown());
    }

    // --- helpers

    private Activity home() {
        // Starts Navigation without going through the lock screen.
        Activity home = Screens.start(new Intent(Screens.app(), Navigation.class));
        // Discards one pending started intent, if any, left by starting home, so later nextStarted
        // calls see only intents from the test's own clicks.
        Screens.nextStarted();
        return home;
    }

    /**
     * Each call builds a new home first, so the settings screen is always created from what the
     * store holds now.
     */
    private Activity settings() {
        click(home(), R.id.nav_settings);
        return Screens.next();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String opened() {
        // If nothing was started, getComponent is called on null and the NullPointerException
        // fails the test.
        return Screens.nextStarted().getComponent().getClassName();
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly.
     * contentEquals takes any CharSequence, so styled text still matches. Hidden views are not
     * skipped, and the result is null when nothing matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Back, then the exit dialog's "don't ask again" ticked and the button pressed. */
    private static MaterialDialog exitDialog(Activity activity, DialogAction button) {
        activity.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The box is ticked before either button, so whether the choice is remembered depends only
        // on which button is pressed.
        dialog.findViewById(R.id.md_promptCheckbox).performClick();
        dialog.getActionButton(button).performClick();
        // Idling runs the button's queued work, such as finishing the activity, before the caller
        // asserts.
        Screens.idle();
        return dialog;
    }

    private static boolean shown(Activity activity, int id) {
        // isShown also needs every parent to be visible and attached, so a visible view inside a
        // hidden section reports false.
        return activity.findViewById(id).isShown();
    }

    private static boolean checked(Activity activity, int id) {
        // A view that is not a SwitchButton makes the cast throw ClassCastException and fails the
        // test.
        return ((SwitchButton) activity.findViewById(id)).isChecked();
    }

    /** A finger's tap, then the time its animation takes. */
    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // The centre of the view in its own coordinates, which is where dispatched touch events
        // are measured.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // A full second of main-looper time lets posted work and animations scheduled within it
        // run before the caller reads state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The user denies AndPermission's request: its rationale check, then the system request. */
    private static void deny() {
        // The first screen after the click is the rationale step, which has already finished by
        // the time it is taken.
        assertTrue(Screens.next().isFinishing());
        Activity request = Screens.next();
        Screens.nextStarted(); // the system's permission dialog
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        // One PERMISSION_DENIED per requested permission, so the result array lines up with the
        // request's own permission list.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Calls the result callback directly with the request's own code, as the system would
        // after the user refused.
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        Screens.idle();
    }

    private static String toast() {
        Screens.idle(); // utilcode's toast shows its text in its own view
        // android.R.id.message is the message text view inside the toast's view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static int primary(Activity activity) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, resourceId is the colour resource the attribute finally points
        // at. The tests therefore compare ids such as R.color.colorPrimaryNight, not colour
        // values.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.resourceId;
    }
}
