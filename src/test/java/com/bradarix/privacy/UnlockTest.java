/*
 * Tests the app's own unlock screen for each lock type. lockWith stores a type and a password,
 * then a fresh AppUnLockActivity is built. Input goes in through the draw, tap and type helpers,
 * and the checks read the next started intent and the wrong-try state in prefs. That state is kept
 * under "wrongNum", "isPunishment" and "punishmentTime", and WaitActivity reads the same keys. A
 * right entry starts LockMainActivity; the fourth wrong one starts WaitActivity.
 */
package com.bradarix.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bradarix.privacy.util.Constant;
import com.bradarix.utils.MLog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Unlocking the app itself, with the time password's unlock side. */
public class UnlockTest extends AppTestBase {

    /**
     * Built with no extras, the screen unlocks the app itself rather than another package.
     */
    private AppUnLockActivity unlockScreen() {
        return Robolectric.buildActivity(AppUnLockActivity.class).setup().get();
    }

    @Test
    public void rightPatternOpensTheAppAndFourWrongOnesStartTheWait() {
        // Turns on debug logging, so assertNotLogged checks the pattern against real log output.
        MLog.setDebug(true);
        lockWith(1, "0125");
        AppUnLockActivity activity = unlockScreen();
        // With a pattern lock, the PIN pad is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_pin_dot).getVisibility());
        draw(activity.findViewById(R.id.lock_pattern_view_first), 0, 1, 2, 5);
        Intent next = nextActivity();
        assertEquals(LockMainActivity.class.getName(), next.getComponent().getClassName());
        // A successful unlock marks the main screen start with IsItself = 1.
        assertEquals(1, next.getIntExtra("IsItself", 0));

        activity = unlockScreen();
        for (int i = 0; i < 3; i++) {
            draw(activity.findViewById(R.id.lock_pattern_view_first), 0, 1, 2, 4);
        }
        // Three wrong patterns leave punishment off.
        assertFalse(prefs.getBoolean("isPunishment", false));
        draw(activity.findViewById(R.id.lock_pattern_view_first), 0, 1, 2, 4);
        // The fourth wrong pattern turns punishment on, stores a count of 4 and starts the wait.
        assertTrue(prefs.getBoolean("isPunishment", false));
        assertEquals(4, prefs.getInt("wrongNum", 0));
        assertEquals(WaitActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertNotLogged("0125");
    }

    @Test
    public void pinUnlockCountsWrongTriesAndRightOneResetsThem() {
        lockWith(2, "1234");
        AppUnLockActivity activity = unlockScreen();
        View keypad = activity.findViewById(R.id.layout_pin_dot);
        // Redirects standard output while keys are pressed, then restores it in finally, so a
        // failure cannot leave output redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            tap(keypad, "98");
            keypad.findViewById(R.id.tv_ht).performClick();
            keypad.findViewById(R.id.tv_ht).performClick();
        } finally {
            System.setOut(out);
        }
        // The printed text is the failure message, so a leaked digit is shown if the check fails.
        assertFalse(printed.toString(), printed.toString().contains("9"));
        type(keypad, "1111");
        type(keypad, "2222");
        type(keypad, "3333");
        // Three wrong PINs start nothing yet.
        assertEquals(null, nextActivity());
        type(keypad, "1234");
        assertEquals(LockMainActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The default of -1 proves that the right PIN wrote the count back to 0.
        assertEquals(0, prefs.getInt("wrongNum", -1));

        // Wrong tries still count after the screen is left and opened again.
        activity = unlockScreen();
        keypad = activity.findViewById(R.id.layout_pin_dot);
        // Three wrong tries on one screen and a fourth on a fresh screen still reach the wait,
        // because the count lives in prefs.
        for (int i = 0; i < 3; i++) {
            type(keypad, "9999");
        }
        type(unlockScreen().findViewById(R.id.layout_pin_dot), "9999");
        assertEquals(WaitActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void waitCountsDownThenReturnsToTheUnlockScreen() {
        lockWith(2, "1234");
        prefs.saveBoolean("isPunishment", true);
        prefs.saveInt("wrongNum", 4);
        // The punishment start is stored in seconds.
        prefs.saveLong("punishmentTime", System.currentTimeMillis() / 1000);
        // While punished, the unlock screen sends the user straight to the wait.
        unlockScreen();
        assertEquals(WaitActivity.class.getName(), nextActivity().getComponent().getClassName());

        ActivityController<WaitActivity> wait = Robolectric.buildActivity(WaitActivity.class).setup();
        ShadowLooper.idleMainLooper();
        String shown = ((TextView) wait.get().findViewById(R.id.wait_subtitle2)).getText().toString();
        // Right after the start, the wait shows 00:10 for the fourth try; the range 00:05 to 00:10
        // allows for time spent.
        assertTrue(shown, shown.matches("00:(0[5-9]|10)"));
        // Stopping the wait starts nothing.
        wait.pause().stop();
        assertEquals(null, nextActivity());

        // Once the 10 s of the fourth wrong try have passed, it returns to unlocking, on coming back
        // to the front as on a new start.
        prefs.saveLong("punishmentTime", System.currentTimeMillis() / 1000 - 11);
        // Restarting sends the user back to unlocking and finishes the wait.
        wait.restart();
        assertEquals(AppUnLockActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(wait.get().isFinishing());
        prefs.saveBoolean("isPunishment", true);
        // A freshly built wait with the time already passed clears the punishment flag, returns to
        // unlocking and finishes.
        WaitActivity done = Robolectric.buildActivity(WaitActivity.class).setup().get();
        assertEquals(AppUnLockActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean("isPunishment", true));
        assertTrue(done.isFinishing());
    }

    @Test
    public void forgottenPasswordAsksTheQuestionThenSetsANewPin() {
        lockWith(2, "1234");
        prefs.saveString(Constant.protectPwdQue(), "Pet?");
        prefs.saveString(Constant.protectPwdContent(), "Rex");
        AppUnLockActivity activity = unlockScreen();
        // The forgotten-password item is shown only because a question is stored.
        assertTrue(menu(activity).findItem(R.id.menu_forget).isVisible());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_forget));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pet?", ((TextView) dialog.findViewById(R.id.security_question)).getText().toString());
        EditText answer = dialog.findViewById(R.id.pwd_edit_text);
        answer.setText("Max");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong answer shows an error toast and starts nothing.
        assertEquals(activity.getString(R.string.unlock_dialog_security_err), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextActivity());
        answer.setText("Rex");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent choice = nextActivity();
        assertEquals(LockChoiceActivity.class.getName(), choice.getComponent().getClassName());

        LockChoiceActivity reset = Robolectric.buildActivity(LockChoiceActivity.class, choice).setup().get();
        type(reset.findViewById(R.id.set_first_pin_layout), "5678");
        type(reset.findViewById(R.id.set_second_pin_layout), "5678");
        assertEquals("5678", prefs.getString(Constant.getPinPwd(), ""));
        // Two matching entries of 5678 store the new PIN and return to the unlock screen.
        assertEquals(AppUnLockActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void noSecurityQuestionHidesForgotten() {
        lockWith(2, "1234");
        AppUnLockActivity activity = unlockScreen();
        assertFalse(menu(activity).findItem(R.id.menu_forget).isVisible());
    }

    @Test
    public void enrolledFingerUnlocksWhenSwitchedOn() {
        lockWith(2, "1234");
        prefs.saveBoolean(Constant.isFingerPrint(), true);
        // Fingerprint support needs the system feature, detected hardware and one enrolled finger,
        // along with the switch stored on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        AppUnLockActivity activity = unlockScreen();
        assertTrue(menu(activity).findItem(R.id.menu_finger_print).isVisible());
        fingerprints.authenticationFails();
        // A failed scan shows an error toast and does not unlock.
        assertEquals(activity.getString(R.string.setting_finger_err), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextActivity());
        fingerprints.authenticationSucceeds();
        assertEquals(LockMainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /**
     * Near the end of a minute, it sleeps 4 s so the minute cannot change between reading it and
     * typing it. For example, 09:59:57 becomes 10:00:01.
     */
    private static String now() throws InterruptedException {
        if (Calendar.getInstance().get(Calendar.SECOND) >= 57) {
            Thread.sleep(4000);
        }
        // Returns the time as four digits, hours then minutes.
        return new SimpleDateFormat("HHmm").format(new Date());
    }

    @Test
    public void timePasswordIsTheCurrentTimeReversedWhenSet() throws Exception {
        lockWith(3, "1234");
        prefs.saveBoolean(Constant.isTimepwd(), true);
        prefs.saveBoolean(Constant.isRandomKeyboard(), true);
        String time = now();
        AppUnLockActivity activity = unlockScreen();
        // The reversed time must fail while reversing is off. When the time reads the same both
        // ways, such as 1221, it uses 9999 instead, which no time can equal.
        type(activity.findViewById(R.id.layout_pin_dot), new StringBuilder(time).reverse().toString().equals(time) ? "9999" : new StringBuilder(time).reverse().toString());
        assertEquals(null, nextActivity());
        type(activity.findViewById(R.id.layout_pin_dot), time);
        assertEquals(LockMainActivity.class.getName(), nextActivity().getComponent().getClassName());

        prefs.saveBoolean(Constant.isReversePws(), true);
        time = now();
        activity = unlockScreen();
        // With reversing on, the reversed time unlocks, for example "7041" at 14:07.
        type(activity.findViewById(R.id.layout_pin_dot), new StringBuilder(time).reverse().toString());
        assertEquals(LockMainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void timePasswordSwitchReplacesThePinAndHidesForgotten() throws Exception {
        lockWith(2, "7391");
        prefs.saveBoolean(Constant.isTimepwd(), true);
        prefs.saveString(Constant.protectPwdQue(), "Pet?");
        prefs.saveString(Constant.protectPwdContent(), "Rex");
        String time = now();
        AppUnLockActivity activity = unlockScreen();
        // With the time password on, the forgotten-password item is hidden even though a question
        // is stored.
        assertFalse(menu(activity).findItem(R.id.menu_forget).isVisible());
        type(activity.findViewById(R.id.layout_pin_dot), "7391");
        // The stored PIN is refused while the time password replaces it; the current time unlocks.
        assertEquals(null, nextActivity());
        type(activity.findViewById(R.id.layout_pin_dot), time);
        assertEquals(LockMainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
