/*
 * Robolectric tests of the app lock driven through the UI: the App lock screen opened from
 * Navigation, its master switch, the rows that lock and unlock apps, the checkRunningAppsService
 * monitor and the AppLockActivity lock screen. setUp installs two launcher apps whose icons are
 * solid colours, stores the PIN 1234 and resets the monitor's static fields. Usage stats added by
 * bringToFront decide which app the monitor reads as in front. The monitor polls on its own timer
 * thread, so tests wait on its static currentApp and on started activities with 10 ms sleeps for
 * up to 3 s. The shadow application queues started and stopped service intents, and each helper
 * that reads them removes them, so later checks see only newer ones.
 */
package com.mivitra.securephoto.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mivitra.securephoto.vault.Services.checkRunningAppsService;
import com.mivitra.securephoto.vault.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private static final String MAPS = "com.example.maps";
    private static final String NOTES = "com.example.notes";

    private Application app;
    private TinyDB tinyDB;
    private DatabaseHelper db;
    private ServiceController<checkRunningAppsService> service;
    /**
     * Messages the lock screen sends to the monitor's receiver, in order, as recorded by
     * recordAnswers.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        app = Screens.app();
        tinyDB = new TinyDB(app);
        db = new DatabaseHelper(app);
        // These fields are static and outlive a test, so a previous test's currentApp could
        // otherwise satisfy awaitMonitorSees at once.
        checkRunningAppsService.pauseService = false;
        checkRunningAppsService.currentApp = null;
        checkRunningAppsService.prevApp = null;
        tinyDB.putBoolean("NEW", false);
        tinyDB.putBoolean("UPIN", true);
        // The lock screen accepts this PIN: typing "1234" lets the app through, while "9999" is
        // refused.
        tinyDB.putString("PIN", "1234");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each app gets a distinct icon colour, so assertColor can tell which app a row or lock
        // screen shows: Maps red, Notes blue.
        addLauncherApp(MAPS, "Maps", Color.RED);
        addLauncherApp(NOTES, "Notes", Color.BLUE);
    }

    @After
    public void stopMonitor() {
        // Only set once a test started the monitor; destroying it ends its polling before the next
        // test.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void navigationListsOtherLauncherAppsAndATapLocksOrUnlocksOne() {
        // Notes is locked before the screen opens, and "applock" is true so rows are drawn at full
        // alpha 1 instead of the dimmed 0.5.
        db.insertLockedApp(NOTES);
        tinyDB.putBoolean("applock", true);
        AppLockSelectionActivity screen = openAppLock();

        RecyclerView rows = screen.findViewById(R.id.image_recycler);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertRow(rows, 0, "Maps", Color.RED, R.drawable.unlocked, 1f);
        assertRow(rows, 1, "Notes", Color.BLUE, R.drawable.locked, 1f);

        // A tap toggles the app: unlocked Maps becomes locked in the database and in its row mark,
        // and locked Notes the reverse.
        tap(rows, 0);
        assertTrue(db.isAppLocked(MAPS));
        assertRow(rows, 0, "Maps", Color.RED, R.drawable.locked, 1f);
        tap(rows, 1);
        assertFalse(db.isAppLocked(NOTES));
        assertRow(rows, 1, "Notes", Color.BLUE, R.drawable.unlocked, 1f);
    }

    @Test
    public void aLongListShowsEveryAppOnceAndItsLastRowLocksTheLastApp() {
        // Four more apps make six rows, more than are laid out at once.
        for (int i = 0; i < 4; i++) {
            addLauncherApp("com.example.app" + i, "App " + i, Color.GREEN);
        }
        tinyDB.putBoolean("applock", true);
        AppLockSelectionActivity screen = openAppLock();

        RecyclerView rows = screen.findViewById(R.id.image_recycler);
        assertEquals(6, rows.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list must scroll to row 5 first.
        rows.scrollToPosition(5);
        assertRow(rows, 5, "App 3", Color.GREEN, R.drawable.unlocked, 1f);
        tap(rows, 5);
        assertTrue(db.isAppLocked("com.example.app3"));
    }

    @Test
    public void theMasterSwitchAsksForUsageAccessUntilStatsExistThenStartsAndStopsTheMonitor() {
        // "applock" was never set, so the switch starts off, opening the screen stops the monitor
        // once, and rows are dimmed to 0.5.
        AppLockSelectionActivity screen = openAppLock();
        RecyclerView rows = screen.findViewById(R.id.image_recycler);
        Switch master = screen.findViewById(R.id.applock_switch);
        assertFalse(master.isChecked());
        assertEquals(1, stopsOfTheMonitor());
        assertEquals(0.5f, alpha(rows, 0), 0f);

        // No usage stats exist yet, so turning the switch on shows the usage access dialog, leaves
        // "applock" false and starts no service; its positive button opens the usage access
        // settings.
        master.performClick();
        Screens.idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Accept Usage Access Permission", dialog.getTitleView().getText().toString());
        assertFalse(tinyDB.getBoolean("applock"));
        assertNull(shadowOf(app).getNextStartedService());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, Screens.nextStarted().getAction());

        // With stats for Maps the screen is reopened; the stop from that opening is drained so the
        // later count of 1 comes only from turning the switch off.
        bringToFront(MAPS, 1000);
        screen = openAppLock();
        rows = screen.findViewById(R.id.image_recycler);
        master = screen.findViewById(R.id.applock_switch);
        stopsOfTheMonitor();
        master.performClick();
        Screens.idle();
        assertTrue(tinyDB.getBoolean("applock"));
        assertEquals(checkRunningAppsService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1f, alpha(rows, 0), 0f);

        master.performClick();
        Screens.idle();
        assertFalse(tinyDB.getBoolean("applock"));
        assertEquals(1, stopsOfTheMonitor());
        assertEquals(0.5f, alpha(rows, 0), 0f);
    }

    @Test
    public void aLockedAppInFrontOpensTheLockScreenAndTheRightPinLetsItThrough() throws Exception {
        db.insertLockedApp(NOTES);
        // Notes, last used at 1000, is the only app in the stats, so the monitor reads it as in
        // front right after starting.
        bringToFront(NOTES, 1000);
        startMonitor();

        // The monitor itself starts the lock screen, naming the app in the "pkgname" extra.
        Intent lockIntent = awaitLockScreen();
        assertEquals(AppLockActivity.class.getName(), lockIntent.getComponent().getClassName());
        assertEquals(NOTES, lockIntent.getStringExtra("pkgname"));
        AppLockActivity lock = (AppLockActivity) Screens.start(recordAnswers(lockIntent));
        assertEquals("Notes", ((TextView) lock.findViewById(R.id.app_name)).getText().toString());
        assertColor(Color.BLUE, lock.findViewById(R.id.app_logo));

        // The right PIN finishes the lock screen and sends exactly one "sendIn"; pauseService
        // stays false, and the monitor keeps reading Notes without opening a second lock screen.
        typePin(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals(List.of("sendIn"), answers);
        assertFalse(checkRunningAppsService.pauseService);
        awaitMonitorSees(NOTES);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void afterTheRightPinOrBackTheNextVisitOfTheLockedAppOpensTheLockScreenAgain() throws Exception {
        db.insertLockedApp(NOTES);
        bringToFront(NOTES, 1000);
        startMonitor();
        // openLockScreen runs the monitor's stop, and runStartRequest then starts the fresh
        // monitor the PIN entry asked for.
        typePin(openLockScreen(), "1234");
        runStartRequest();
        awaitMonitorSees(NOTES);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Each visit uses a larger last-used time (2000, 3000, ...) so the newest call counts as
        // the app used last; going to Maps in between marks Notes as left.
        bringToFront(MAPS, 2000);
        awaitMonitorSees(MAPS);
        bringToFront(NOTES, 3000);
        // Back sends the user to the home screen and again asks for the monitor to be started.
        openLockScreen().onBackPressed();
        assertTrue(Screens.nextStarted().hasCategory(Intent.CATEGORY_HOME));
        runStartRequest();

        bringToFront(MAPS, 4000);
        awaitMonitorSees(MAPS);
        bringToFront(NOTES, 5000);
        // Both after the PIN and after Back, a later visit to Notes brings the lock screen back.
        assertEquals(NOTES, awaitLockScreen().getStringExtra("pkgname"));
    }

    @Test
    public void aWrongPinOpensNothingAndBackGoesToTheHomeScreen() throws Exception {
        db.insertLockedApp(NOTES);
        bringToFront(NOTES, 1000);
        startMonitor();
        AppLockActivity lock = (AppLockActivity) Screens.start(recordAnswers(awaitLockScreen()));

        // A wrong PIN keeps the lock screen open, sends no answer and starts nothing.
        typePin(lock, "9999");
        assertFalse(lock.isFinishing());
        assertTrue(answers.isEmpty());
        assertNull(Screens.nextStarted());

        // Back starts the home screen (ACTION_MAIN with CATEGORY_HOME) and sends "sendIn2".
        lock.onBackPressed();
        Intent home = Screens.nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(List.of("sendIn2"), answers);
    }

    @Test
    public void noLockScreenForAnUnlockedAppOrWithTheMasterSwitchOff() throws Exception {
        db.insertLockedApp(NOTES);
        bringToFront(MAPS, 1000);
        startMonitor();
        // Maps is not locked: the monitor reads it as in front but opens nothing.
        awaitMonitorSees(MAPS);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the flag cleared while the monitor runs, the monitor stops itself; the loop waits
        // up to 3 s for that stop, and 50 ms more confirm no lock screen followed.
        tinyDB.putBoolean("applock", false);
        bringToFront(NOTES, 2000);
        int stops = 0;
        for (int i = 0; i < 300 && stops == 0; i++) {
            Thread.sleep(10);
            stops = stopsOfTheMonitor();
        }
        assertTrue(stops > 0);
        Thread.sleep(50);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aSecondStartOfTheMonitorLeavesNoPollingThreadBehindWhenItStops() throws Exception {
        // Threads that existed before are excluded, so only timers started by this test are
        // checked; java.util.Timer names its threads "Timer-" followed by a number.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        bringToFront(MAPS, 1000);
        startMonitor();
        // A second start command to the same service object, which must not leave the first timer
        // running.
        service.startCommand(0, 2);
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        assertFalse(timers.isEmpty());

        service.destroy();
        service = null;
        for (Thread timer : timers) {
            // Each timer thread gets up to 2 s to end after destroy.
            timer.join(2000);
            assertFalse(timer.isAlive());
        }
    }

    /** Navigation's App lock entry, as the user taps it. */
    private AppLockSelectionActivity openAppLock() {
        // The cast fails if the tap opened anything other than AppLockSelectionActivity.
        Activity home = Screens.start(new Intent(app, Navigation.class));
        home.findViewById(R.id.nav_moreApps).performClick();
        return (AppLockSelectionActivity) Screens.next();
    }

    /** The master switch turns the monitor on, which the test then runs as Android would. */
    private void startMonitor() {
        AppLockSelectionActivity screen = openAppLock();
        screen.findViewById(R.id.applock_switch).performClick();
        runStartRequest();
    }

    /**
     * Runs the last request to start the stopped monitor as Android would: a new service. Back can
     * leave two (Robolectric keeps an earlier lock screen alive, and Back finishes every activity).
     */
    private void runStartRequest() {
        // Stops queued before this point are drained, so a caller's next count sees only new
        // stops.
        stopsOfTheMonitor();
        Intent started = null;
        // Only the last started-service intent is kept; earlier ones in the queue are discarded.
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            started = next;
        }
        assertNotNull(started);
        service = Robolectric.buildService(checkRunningAppsService.class, started).create().startCommand(0, 1);
    }

    /** Opens the lock screen the monitor asked for and runs its start and stop requests on the monitor. */
    private AppLockActivity openLockScreen() throws InterruptedException {
        AppLockActivity lock = (AppLockActivity) Screens.start(awaitLockScreen());
        // The lock screen asks for the monitor to be started and stopped; the start runs as start
        // id 2, exactly one stop must be queued, and destroy ends the service as Android would
        // after the stop.
        assertNotNull(shadowOf(app).getNextStartedService());
        service.startCommand(0, 2);
        assertEquals(1, stopsOfTheMonitor());
        service.destroy();
        return lock;
    }

    /** How many times checkRunningAppsService was stopped since the last call. */
    private int stopsOfTheMonitor() {
        int stops = 0;
        for (Intent i = shadowOf(app).getNextStoppedService(); i != null; i = shadowOf(app).getNextStoppedService()) {
            assertEquals(checkRunningAppsService.class.getName(), i.getComponent().getClassName());
            stops++;
        }
        return stops;
    }

    /** Waits until the monitor's timer has read pkg as the app in front, and a few ticks more. */
    private void awaitMonitorSees(String pkg) throws InterruptedException {
        // Up to 300 tries of 10 ms, about 3 s, before the assertion fails.
        for (int i = 0; i < 300 && !pkg.equals(checkRunningAppsService.currentApp); i++) {
            Thread.sleep(10);
        }
        assertEquals(pkg, checkRunningAppsService.currentApp);
        Thread.sleep(50);
    }

    private Intent awaitLockScreen() throws InterruptedException {
        // The first activity started within about 3 s is returned; callers check its class or
        // extras where it matters.
        for (int i = 0; i < 300; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no lock screen opened");
    }

    /** Puts a receiver in front of the service's, recording what the lock screen sends back. */
    private Intent recordAnswers(Intent lockIntent) {
        // The monitor's own receiver must be present, because the wrapper forwards every result to
        // it so the monitor still reacts.
        ResultReceiver monitor = lockIntent.getParcelableExtra(checkRunningAppsService.KEY_RECEIVER);
        assertNotNull(monitor);
        // With a null handler, send calls onReceiveResult directly on the sending thread, so
        // answers is filled before the sending call returns.
        return lockIntent.putExtra(checkRunningAppsService.KEY_RECEIVER, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                assertEquals(Activity.RESULT_OK, resultCode);
                answers.add(resultData.getString(checkRunningAppsService.KEY_MESSAGE));
                monitor.send(resultCode, resultData);
            }
        });
    }

    /**
     * Installs the package with a label and a launcher ResolveInfo, so it answers MAIN/LAUNCHER
     * queries, and sets its icon to a solid colour drawable.
     */
    private void addLauncherApp(String pkg, String label, int color) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = appInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(pkg, new ColorDrawable(color));
    }

    /** The usage stats name pkg as the app used last. */
    private void bringToFront(String pkg, long lastUsed) {
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        // The stats span from 0 to Long.MAX_VALUE, so any query interval includes them.
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE)
                .setLastTimeUsed(lastUsed).build());
    }

    private void tap(RecyclerView rows, int position) {
        // Throws if the row is not laid out; callers scroll first where needed.
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        Screens.idle();
    }

    private float alpha(RecyclerView rows, int position) {
        Screens.idle();
        return rows.findViewHolderForAdapterPosition(position).itemView.getAlpha();
    }

    private void assertRow(RecyclerView rows, int position, String label, int color, int mark, float alpha) {
        Screens.idle();
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(label, ((TextView) row.findViewById(R.id.textDetails)).getText().toString());
        assertColor(color, row.findViewById(R.id.image_card));
        // Compares the resource the lock mark drawable was created from, locked or unlocked.
        assertEquals(mark, shadowOf(((ImageView) row.findViewById(R.id.image_card_lock)).getDrawable()).getCreatedFromResId());
        assertEquals(alpha, row.getAlpha(), 0f);
    }

    /** Glide sets the icon off the main thread: wait for it. */
    private void assertColor(int color, ImageView image) {
        // Up to 300 tries of 10 ms; InterruptedException becomes an AssertionError because the
        // helper declares no checked exception.
        for (int i = 0; i < 300 && !(image.getDrawable() instanceof ColorDrawable); i++) {
            Screens.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Drawable icon = image.getDrawable();
        // On failure the message names the drawable that was actually shown.
        assertTrue(String.valueOf(icon), icon instanceof ColorDrawable);
        assertEquals(color, ((ColorDrawable) icon).getColor());
    }

    private void typePin(Activity lock, String pin) {
        View keypad = lock.findViewById(R.id.pin_lock_view);
        for (char digit : pin.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            // Finds the key by its digit text and clicks the first match, one click per digit.
            keypad.findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            ((Button) keys.get(0)).performClick();
        }
        Screens.idle();
    }
}
