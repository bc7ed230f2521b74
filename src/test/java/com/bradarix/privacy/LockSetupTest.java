/*
 * Drives the first-time lock set-up screens through their views and menus, then checks what
 * reaches preferences. A pattern or PIN is saved only once a second entry matches the first.
 * Saving stores the lock type, the secret and the lock-set flag, then moves on to the security
 * question screen; the pattern screen also starts the lock service. The security screen rejects a
 * blank question or answer. Its menu can skip the question after a confirm dialog, and both routes
 * end at the main screen.
 */
package com.bradarix.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.andrognito.patternlockview.PatternLockView;
import com.bradarix.privacy.service.AppLockService;
import com.bradarix.privacy.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The first pattern or PIN, and the security question. */
public class LockSetupTest extends AppTestBase {

    @Test
    public void patternSetUpNeedsFourDotsAndAMatchingSecondDrawing() {
        FirstSetPatternActivity activity = Robolectric.buildActivity(FirstSetPatternActivity.class).setup().get();
        TextView tip = activity.findViewById(R.id.set_pwd_tip);
        // Three dots is below the four-dot minimum, so the tip shows the warning and the second
        // pad stays hidden.
        draw(activity.findViewById(R.id.lock_pattern_view_first), 0, 1, 2);
        assertEquals(activity.getString(R.string.draw_less_four_point), tip.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.set_second_pwd_layout).getVisibility());

        draw(activity.findViewById(R.id.lock_pattern_view_first), 0, 1, 2, 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.set_second_pwd_layout).getVisibility());
        PatternLockView second = activity.findViewById(R.id.lock_pattern_view_second);
        // A second drawing that differs in its last dot (4 instead of 5) is refused, and nothing
        // is marked as locked yet.
        draw(second, 0, 1, 2, 4);
        assertEquals(activity.getString(R.string.need_match_patter), tip.getText().toString());
        assertFalse(prefs.getBoolean(Constant.isSetLock(), false));

        draw(second, 0, 1, 2, 5);
        // Type 1 marks a pattern; the stored pattern is the dot indexes joined in drawing order,
        // so dots 0, 1, 2, 5 become the string 0125.
        assertEquals(1, prefs.getInt(Constant.setPwdType(), 0));
        assertEquals("0125", prefs.getString(Constant.getPatterPwd(), ""));
        assertTrue(prefs.getBoolean(Constant.isSetLock(), false));
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(SecurityActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void patternMenuSwitchesToPin() {
        FirstSetPatternActivity activity = Robolectric.buildActivity(FirstSetPatternActivity.class).setup().get();
        // The change-password menu item swaps pattern set-up for PIN set-up; the PIN screen's same
        // item swaps back, as the end of the next test checks.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_change_pwd));
        assertEquals(FirstSetPinActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void pinSetUpNeedsTheSamePinTwice() {
        FirstSetPinActivity activity = Robolectric.buildActivity(FirstSetPinActivity.class).setup().get();
        View first = activity.findViewById(R.id.set_first_pwd_layout);
        View second = activity.findViewById(R.id.set_second_pwd_layout);
        // Filling the first PIN reveals the second field; entering 4321 against 1234 then shows
        // the mismatch tip and leaves the lock unset.
        type(first, "1234");
        assertEquals(View.VISIBLE, second.getVisibility());
        type(second, "4321");
        assertEquals(activity.getString(R.string.need_match_pin),
                ((TextView) activity.findViewById(R.id.set_pwd_tip)).getText().toString());
        assertFalse(prefs.getBoolean(Constant.isSetLock(), false));

        type(second, "1234");
        // Type 2 marks a PIN, and the PIN is stored exactly as typed.
        assertEquals(2, prefs.getInt(Constant.setPwdType(), 0));
        assertEquals("1234", prefs.getString(Constant.getPinPwd(), ""));
        assertTrue(prefs.getBoolean(Constant.isSetLock(), false));
        assertEquals(SecurityActivity.class.getName(), nextActivity().getComponent().getClassName());

        // A fresh PIN screen is built to test its menu apart from the finished set-up.
        activity = Robolectric.buildActivity(FirstSetPinActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_change_pwd));
        assertEquals(FirstSetPatternActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void securityQuestionRefusesEmptyFieldsThenSaves() {
        SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        EditText question = activity.findViewById(R.id.securit_question_edit);
        EditText answer = activity.findViewById(R.id.securit_answer_edit);
        View save = activity.findViewById(R.id.security_btn_svae);

        // With both fields empty the question check wins, so its toast is the one shown.
        save.performClick();
        assertEquals(activity.getString(R.string.securit_must_set_question), ShadowToast.getTextOfLatestToast());
        question.setText("Pet?");
        // An answer of only spaces counts as empty: the content toast appears and no screen is
        // started.
        answer.setText("   ");
        save.performClick();
        assertEquals(activity.getString(R.string.security_must_content), ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());

        // With both fields filled, the question and answer are saved as typed and the main screen
        // opens.
        answer.setText("Rex");
        save.performClick();
        assertEquals("Pet?", prefs.getString(Constant.protectPwdQue(), ""));
        assertEquals("Rex", prefs.getString(Constant.protectPwdContent(), ""));
        assertEquals(LockMainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void securityMenuSkipsAfterConfirm() {
        SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_security_no_set));
        // Choosing not to set a question first shows a confirm dialog; the looper is idled after
        // its positive button so the button's effect has run before the checks.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = nextActivity();
        assertEquals(LockMainActivity.class.getName(), next.getComponent().getClassName());
        // Skipping leaves the stored question empty.
        assertEquals("", prefs.getString(Constant.protectPwdQue(), ""));
    }
}
