/*
 * Robolectric tests of stealth mode, driven by TinyDB switches and the PIN set in setUp: STEALTH,
 * DEFAULTCODE and PINCODE all start on, with PIN "1234". A test leaves the app or sends the
 * dialer's SECRET_CODE broadcast, or an outgoing-call broadcast with a number. It then checks the
 * icon through the package's launch intent, and what was opened through Screens.nextStarted. The
 * screen-off test checks that no manifest receiver takes ACTION_SCREEN_OFF, so its effect on the
 * temp folder comes from a receiver registered at run time.
 */
package com.mivitra.securephoto.vault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Stealth mode hides the launcher icon; the manifest's Listener answers the codes, the one registered at start screen off. */
@RunWith(RobolectricTestRunner.class)
public class StealthTest {

    private Application app;
    private TinyDB tinyDB;
    private PackageManager packages;

    @Before
    public void setUp() {
        app = Screens.app();
        packages = app.getPackageManager();
        tinyDB = new TinyDB(app);
        for (String key : new String[]{"STEALTH", "DEFAULTCODE", "PINCODE"}) tinyDB.putBoolean(key, true);
        tinyDB.putString("PIN", "1234");
        // a fresh process: no screen counted, no folder paths set yet
        ReflectionHelpers.setStaticField(MyLifecycleHandler.class, "resumed", 0);
        ReflectionHelpers.setStaticField(MyLifecycleHandler.class, "paused", 0);
        BaseActivity.isWindowFocused = false;
        BaseActivity.isPauseChecking = false;
        BaseActivity.isBackPressed = false;
        // With TEMP_PATH cleared, nothing may rely on a path left over from another test.
        BaseActivity.TEMP_PATH = null;
    }

    @Test
    public void leavingTheAppHidesItsIconAndTheSecretCodeShowsItAndOpensTheLockScreen() {
        leaveTheApp();
        assertFalse(iconShown());

        // A wrong code starts nothing and leaves the icon hidden.
        secretCode("9999");
        assertNull(Screens.nextStarted());
        assertFalse(iconShown());
        secretCode("1234");
        // The right code starts MainActivity and brings the launch intent back.
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(iconShown());
    }

    @Test
    public void withoutStealthLeavingKeepsTheIconAndTheCodesOpenNothing() {
        tinyDB.putBoolean("STEALTH", false);
        leaveTheApp();
        assertTrue(iconShown());
        secretCode("1234");
        // Dialing *PIN## with stealth off starts nothing either.
        dial("*1234##");
        assertNull(Screens.nextStarted());
    }

    @Test
    public void dialingStarPinHashHashOpensTheVaultAndAnotherNumberOpensNothing() {
        // The dialed number is "*" + PIN + "##".
        dial("*1234##");
        assertEquals(Navigation.class.getName(), Screens.nextStarted().getComponent().getClassName());
        dial("*9999##");
        assertNull(Screens.nextStarted());
    }

    @Test
    public void eachCodeWithItsSwitchOffOnlyShowsTheIcon() {
        tinyDB.putBoolean("DEFAULTCODE", false);
        tinyDB.putBoolean("PINCODE", false);
        // MainActivity starts disabled; the codes with their switches off must enable it again
        // while starting nothing.
        packages.setComponentEnabledSetting(new ComponentName(app, MainActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        secretCode("1234");
        dial("*1234##");
        assertNull(Screens.nextStarted());
        assertTrue(iconShown());
    }

    @Test
    public void screenOffEmptiesTheTempFolder() throws Exception {
        // The temp folder is app_name/temp under external storage, built from the app's string
        // resources.
        File temp = new File(Environment.getExternalStorageDirectory(),
                app.getString(R.string.app_name) + "/" + app.getString(R.string.temp));
        assertTrue(temp.mkdirs());
        assertTrue(new File(temp, "decoded.mp3").createNewFile());
        // Android hands screen off only to receivers registered at run time, none from the manifest
        assertTrue(packages.queryBroadcastReceivers(new Intent(Intent.ACTION_SCREEN_OFF), 0).isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Screens.idle();
        // The folder is emptied but not removed: list() returns an empty array, not null.
        assertArrayEquals(new String[0], temp.list());
    }

    /** Home in the front, then the user leaves: it pauses, loses focus and stops. */
    private void leaveTheApp() {
        // setup() creates, starts and resumes Navigation.
        ActivityController<Navigation> home = Robolectric.buildActivity(Navigation.class,
                new Intent(app, Navigation.class)).setup();
        // Whatever Navigation started on setup is dropped, so later checks see only starts caused
        // by the codes.
        Screens.nextStarted();
        // The order is pause, then loss of window focus, then stop.
        home.pause().windowFocusChanged(false).stop();
        // Any start made while leaving is dropped as well.
        Screens.nextStarted();
    }

    /** The dialer's code, to each receiver the manifest's filter (with its data) matches, as Android delivers it. */
    private void secretCode(String code) {
        Intent intent = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + code));
        // Each matching receiver gets its own explicit copy of the broadcast, as the dialer's code
        // is delivered.
        for (ResolveInfo receiver : packages.queryBroadcastReceivers(intent, 0)) {
            app.sendBroadcast(new Intent(intent).setClassName(app, receiver.activityInfo.name));
        }
        Screens.idle();
    }

    private boolean iconShown() {
        // getLaunchIntentForPackage gives null when the launcher activity is disabled, which is
        // how a hidden icon shows up here.
        return packages.getLaunchIntentForPackage(app.getPackageName()) != null;
    }

    private void dial(String number) {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        Screens.idle();
    }
}
