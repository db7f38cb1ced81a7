/*
 * Walks the lock flows end to end under Robolectric: the first run through intro, PIN setup and
 * security question, then unlocking by PIN, pattern and fingerprint. It also covers intruder
 * snapshots after wrong PINs, PIN recovery, changing the PIN and the pattern, and screens closing
 * when the app leaves the foreground. setUp resets static fields that earlier tests may have
 * changed and grants storage and camera. Most tests start from installed(), drive the screens
 * through taps, PIN digits and drawn patterns, and then read the store.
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
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andrognito.patternlockview.PatternLockView;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** First run, unlock, intruder snapshot, forgot PIN, PIN and pattern setup, auto-lock. */
@RunWith(RobolectricTestRunner.class)
public class LockFlowTest {

    @Before
    public void setUp() {
        // BaseActivity's static flags start false in each test, so no earlier test's focus, pause
        // or background state carries over.
        BaseActivity.isWindowFocused = false;
        BaseActivity.isPauseChecking = false;
        BaseActivity.isBackPressed = false;
        BaseActivity.isAppWentToBg = false;
        // No camera is registered unless a test adds one, as the snapshot test does.
        ShadowCamera.clearCameraInfo();
        // ButterKnife's static click gate is reopened in case a previous test left it closed,
        // which would make this test's first click be ignored.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // Zeroes the resumed and paused counters so screens from earlier tests don't count in this
        // one.
        ReflectionHelpers.setStaticField(MyLifecycleHandler.class, "resumed", 0);
        ReflectionHelpers.setStaticField(MyLifecycleHandler.class, "paused", 0);
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void firstRunWalksIntroPinAndQuestionToNavigationThenLocks() throws Exception {
        Activity main = Screens.launch();
        assertTrue(main.isFinishing());
        Activity intro = Screens.next();
        assertTrue(intro instanceof IntroActivity);
        // Five NEXT taps move from the first slide to the last one, whose button reads DONE.
        for (int slide = 1; slide < 6; slide++) {
            click(intro, "NEXT");
        }
        click(intro, "DONE");
        assertTrue(intro.isFinishing());
        Activity pinSetup = Screens.next();
        assertTrue(pinSetup instanceof PinSetup);
        typePin(pinSetup, "1234");
        // OK on the confirm dialog stores the PIN. The setup also writes a file under ROOT_PATH
        // whose content is the warning string.
        dialogOk();
        assertEquals("1234", db().getString("PIN"));
        File warning = new File(BaseActivity.ROOT_PATH, "DO NOT DELETE.txt");
        assertEquals(pinSetup.getString(R.string.warning),
                new String(Files.readAllBytes(warning.toPath()), StandardCharsets.UTF_8));

        Activity question = Screens.next();
        assertTrue(question instanceof SecurityQuestion);
        ((Spinner) question.findViewById(R.id.questions)).setSelection(2);
        Screens.idle();
        assertEquals(2, db().getInt("question_id"));
        EditText answer = question.findViewById(R.id.answer);
        tap(question.findViewById(R.id.btn_save));
        assertEquals("Must not be empty", answer.getError().toString());
        assertFalse(question.isFinishing());
        answer.setText("Rex");
        tap(question.findViewById(R.id.btn_save));
        // The answer is stored in lower case: "Rex" becomes "rex", the same form installed()
        // writes.
        assertEquals("rex", db().getString("answer"));
        assertTrue(Screens.next() instanceof Navigation);

        // A second launch, with the first run done, stays on the lock screen and shows the PIN
        // pad.
        Activity lock = Screens.launch();
        assertFalse(lock.isFinishing());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.PinLayout).getVisibility());
    }

    /**
     * With NEW true the question screen shows Skip. Skipping clears NEW and starts Navigation.
     */
    @Test
    public void firstRunQuestionCanBeSkipped() {
        installed();
        db().putBoolean("NEW", true);
        Activity question = Screens.start(new Intent(Screens.app(), SecurityQuestion.class));
        View skip = question.findViewById(R.id.skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        tap(skip);
        assertFalse(db().getBoolean("NEW"));
        assertEquals(Navigation.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    /**
     * A wrong PIN starts nothing and keeps the lock open; the right one starts Navigation and
     * finishes the lock.
     */
    @Test
    public void rightPinOpensNavigationAndWrongOneOpensNothing() {
        installed();
        Activity lock = Screens.launch();
        typePin(lock, "9999");
        assertNull(Screens.nextStarted());
        assertFalse(lock.isFinishing());
        typePin(lock, "1234");
        assertEquals(Navigation.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    /**
     * With both PIN and pattern on, the lock starts on the PIN pad, and the changer swaps to the
     * grid. Drawing 0-3-6, the left column, differs from the stored "012" and starts nothing,
     * while the top row 0-1-2 matches.
     */
    @Test
    public void patternUnlocksAfterTheChangerSwapsToIt() {
        installed();
        db().putBoolean("UPATTERN", true);
        db().putString("PATTERN", "012");
        Activity lock = Screens.launch();
        View changer = lock.findViewById(R.id.security_changer);
        assertEquals(View.VISIBLE, changer.getVisibility());
        tap(changer);
        assertEquals(View.GONE, lock.findViewById(R.id.PinLayout).getVisibility());
        PatternLockView pattern = lock.findViewById(R.id.pattern_lock_view);
        draw(pattern, 0, 3, 6);
        assertNull(Screens.nextStarted());
        draw(pattern, 0, 1, 2);
        assertEquals(Navigation.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    /**
     * With UPIN off, the pattern grid is the only lock, so both the PIN pad and the changer are
     * gone.
     */
    @Test
    public void withThePinOffThePatternIsTheLock() {
        installed();
        db().putBoolean("UPIN", false);
        db().putBoolean("UPATTERN", true);
        db().putString("PATTERN", "012");
        Activity lock = Screens.launch();
        assertEquals(View.GONE, lock.findViewById(R.id.PinLayout).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.security_changer).getVisibility());
        draw(lock.findViewById(R.id.pattern_lock_view), 0, 1, 2);
        assertEquals(Navigation.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    /**
     * A detected sensor with one enrolled fingerprint and FPRINT on shows the fingerprint image.
     * The shadow's success callback alone is enough to start Navigation.
     */
    @Test
    public void matchingFingerprintUnlocks() {
        installed();
        db().putBoolean("FPRINT", true);
        ShadowFingerprintManager fingerprints = Shadow.extract(Screens.app().getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        Activity lock = Screens.launch();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.fingerprint_image).getVisibility());
        fingerprints.authenticationSucceeds();
        assertEquals(Navigation.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    /**
     * With alerts on and a front camera at index 0, two wrong PINs leave the intruder folder
     * absent or empty. The third writes exactly one file named by digits with a .bin extension.
     */
    @Test
    public void thirdWrongPinWithAlertsOnSavesOneSnapshot() {
        installed();
        db().putBoolean("ALERTS", true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity lock = Screens.launch();
        File intruders = new File(BaseActivity.INTRUDER_PATH);
        typePin(lock, "1111");
        typePin(lock, "2222");
        // The && keeps list() from being called on a missing folder, for which it returns null.
        assertFalse(intruders.exists() && intruders.list().length > 0);
        typePin(lock, "3333");
        File[] shots = intruders.listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().matches("\\d+\\.bin"));
    }

    /**
     * The question shown is entry 1 of the array, matching question_id 1. Empty and wrong answers
     * set field errors. "REX" passes against the stored "rex" regardless of case, and PinSetup
     * then opens with is_forgot set. Saving 4321 clears the flag and moves on to the question
     * screen.
     */
    @Test
    public void forgotPinRightAnswerSetsANewPin() {
        installed();
        Activity lock = Screens.launch();
        tap(lock.findViewById(R.id.forgot_pin));
        Activity forgot = Screens.next();
        assertEquals(forgot.getResources().getStringArray(R.array.questions)[1],
                ((TextView) forgot.findViewById(R.id.question)).getText().toString());
        EditText answer = forgot.findViewById(R.id.answer);
        View save = forgot.findViewById(R.id.btn_save);
        tap(save);
        assertEquals("Must not be empty", answer.getError().toString());
        answer.setText("Max");
        tap(save);
        assertEquals("Incorrect answer", answer.getError().toString());
        assertNull(Screens.nextStarted());
        answer.setText("REX");
        tap(save);
        Activity pinSetup = Screens.next();
        assertTrue(pinSetup instanceof PinSetup);
        assertTrue(db().getBoolean("is_forgot"));
        typePin(pinSetup, "4321");
        dialogOk();
        assertEquals("4321", db().getString("PIN"));
        assertFalse(db().getBoolean("is_forgot"));
        assertEquals(SecurityQuestion.class.getName(), Screens.nextStarted().getComponent().getClassName());

        // After the reset, the old PIN no longer unlocks and the new one does.
        Activity again = Screens.launch();
        typePin(again, "1234");
        assertNull(Screens.nextStarted());
        typePin(again, "4321");
        assertEquals(Navigation.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    /**
     * With a PIN stored, the setup first asks for the old one. Typing 5678 twice opens no dialog
     * and leaves 1234 stored. After 1234, the prompt switches to typenewpin, and 5678 plus OK is
     * stored and finishes the screen.
     */
    @Test
    public void pinChangeNeedsTheOldPinFirst() {
        installed();
        Activity setup = Screens.start(new Intent(Screens.app(), PinSetup.class));
        typePin(setup, "5678");
        typePin(setup, "5678");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("1234", db().getString("PIN"));
        typePin(setup, "1234");
        assertEquals(setup.getString(R.string.typenewpin), ((TextView) setup.findViewById(R.id.txtoldnewpin)).getText().toString());
        typePin(setup, "5678");
        dialogOk();
        assertEquals("5678", db().getString("PIN"));
        assertTrue(setup.isFinishing());
    }

    /**
     * Back before any pattern exists shows a toast and stays. Drawing 0-1-2 and confirming stores
     * "012", sets UPATTERN and finishes.
     */
    @Test
    public void firstPatternIsStoredAndBackNeedsOne() {
        installed();
        Activity setup = Screens.start(new Intent(Screens.app(), PatternSetup.class));
        setup.onBackPressed();
        assertEquals("Please set a pattern first!", toastText());
        assertFalse(setup.isFinishing());
        draw(setup.findViewById(R.id.setup_pattern_lock_view), 0, 1, 2);
        dialogOk();
        assertEquals("012", db().getString("PATTERN"));
        assertTrue(db().getBoolean("UPATTERN"));
        assertTrue(setup.isFinishing());
    }

    /**
     * A pattern other than the stored 012 is refused twice with no dialog. After 012 is drawn, the
     * next pattern, 2-4-6 (the diagonal from top right), is stored as "246".
     */
    @Test
    public void patternChangeNeedsTheOldPatternFirst() {
        installed();
        db().putString("PATTERN", "012");
        db().putBoolean("UPATTERN", true);
        Activity setup = Screens.start(new Intent(Screens.app(), PatternSetup.class));
        PatternLockView view = setup.findViewById(R.id.setup_pattern_lock_view);
        draw(view, 2, 4, 6);
        draw(view, 2, 4, 6);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("012", db().getString("PATTERN"));
        draw(view, 0, 1, 2);
        draw(view, 2, 4, 6);
        dialogOk();
        assertEquals("246", db().getString("PATTERN"));
    }

    /**
     * Controllers let the test order lifecycle steps by hand. The lock pauses before ForgotPin is
     * set up and stops after it, as when one screen covers another, and stays open. When ForgotPin
     * then loses focus, pauses and stops with no screen taking over, both finish.
     */
    @Test
    public void leavingTheAppClosesEveryScreen() {
        installed();
        Intent launch = Screens.app().getPackageManager().getLaunchIntentForPackage(Screens.app().getPackageName());
        ActivityController<MainActivity> lock = Robolectric.buildActivity(MainActivity.class, launch).setup();
        tap(lock.get().findViewById(R.id.forgot_pin));
        Intent next = Screens.nextStarted();
        lock.pause();
        ActivityController<ForgotPin> forgot = Robolectric.buildActivity(ForgotPin.class, next).setup();
        lock.stop();
        assertFalse(lock.get().isFinishing());

        forgot.windowFocusChanged(false).pause().stop();
        assertTrue(forgot.get().isFinishing());
        assertTrue(lock.get().isFinishing());
    }

    private static TinyDB db() {
        // A fresh handle on each call; the tests read through it the values the screens have
        // written.
        return new TinyDB(Screens.app());
    }

    // What a first run leaves: the defaults, PIN 1234 and the answer "rex" to question 1.
    private static void installed() {
        TinyDB db = db();
        db.putBoolean("NEW", false);
        db.putBoolean("UPIN", true);
        db.putBoolean("PVISIBLE", true);
        db.putString("PATTERN", "null");
        db.putString("PIN", "1234");
        db.putInt("question_id", 1);
        db.putString("answer", "rex");
    }

    /**
     * Clicks the button labelled with each digit in turn, then idles so the screen's reaction to
     * the last digit runs before the caller checks.
     */
    private static void typePin(Activity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            click(activity, String.valueOf(digit));
        }
        Screens.idle();
    }

    private static void click(Activity activity, String text) {
        Button button = find(activity.getWindow().getDecorView(), text);
        // A missing label fails with a message that names it.
        assertNotNull("no button " + text, button);
        tap(button);
    }

    // A user's taps are frames apart; ButterKnife ignores a second click in the same frame.
    private static void tap(View view) {
        view.performClick();
        // Idling after each click lets the debouncer's posted re-enable run, so the next click
        // counts.
        Screens.idle();
    }

    // ToastUtils shows its text in a TextView of the toast's own view.
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown.
        return toast == null ? null : texts(toast.getView());
    }

    /**
     * Returns the text of the first TextView found depth-first and stops as soon as one is found.
     * A view with none gives null.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        String text = null;
        for (int i = 0; view instanceof ViewGroup && text == null && i < ((ViewGroup) view).getChildCount(); i++) {
            text = texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    private static Button find(View view, String text) {
        // Unlike the search in HomeSettingsTest, buttons that are not shown are skipped, so only a
        // button on screen can match.
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Draws through the dots (row * 3 + column) with one touch.
    private static void draw(PatternLockView view, int... dots) {
        // All events share one timestamp and form a single gesture from down to up.
        long time = SystemClock.uptimeMillis();
        float cellW = view.getWidth() / 3f;
        float cellH = view.getHeight() / 3f;
        // The loop runs dots.length + 1 times: DOWN on the first dot, MOVE through the rest, then
        // UP on the last dot again. For example, dots 0,1,2 give DOWN(0), MOVE(1), MOVE(2), UP(2).
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Dot 5 sits at column 2, row 1, so it is touched at (2.5 × cellW, 1.5 × cellH), the
            // centre of its cell.
            MotionEvent event = MotionEvent.obtain(time, time, action, (dot % 3 + 0.5f) * cellW, (dot / 3 + 0.5f) * cellH, 0);
            view.dispatchTouchEvent(event);
            // recycle hands the event back to the pool once the view has handled it.
            event.recycle();
        }
        Screens.idle();
    }

    private static void dialogOk() {
        // The dialog must exist. tap() idles after the press, so the store write and any finish
        // have run before the caller checks.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        tap(dialog.getActionButton(DialogAction.POSITIVE));
    }
}
