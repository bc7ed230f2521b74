/*
 * Tests the settings tab of LockMainActivity under Robolectric by clicking its rows and popup
 * items, then checking both the stored preferences and the views the tab shows. Most tests go
 * through settingsTab, which writes a lock type before the activity is built, so the rows the tab
 * shows depend on that type. When a flow leaves the tab, the test reads the next started intent
 * and builds the target activity from it. Later assertions on the first activity then check that
 * the tab followed what the second screen saved. The prefs store and the controller field are the
 * state the tests share.
 */
package com.bradarix.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bradarix.privacy.util.Constant;
import com.bradarix.utils.MLog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The settings tab with the time password's settings side, themes and permission help. */
public class SettingsTest extends AppTestBase {

    /**
     * Holds the controller of the activity built by the latest settingsTab call, which replaces
     * it, so a test can drive that activity's lifecycle later.
     */
    private ActivityController<LockMainActivity> controller;

    /**
     * Marks a lock as set and stores the lock type before setup, because the tab is built from
     * these values. In these tests 1 gives the pattern rows, 2 the PIN rows and 3 the time-lock
     * rows. The method then switches to the third tab.
     */
    private LockMainActivity settingsTab(int type) {
        prefs.saveBoolean(Constant.isSetLock(), true);
        prefs.saveInt(Constant.setPwdType(), type);
        controller = Robolectric.buildActivity(LockMainActivity.class).setup();
        LockMainActivity activity = controller.get();
        activity.findViewById(R.id.tab3_btn).performClick();
        // Runs work posted by the tab click, so the caller's assertions see the finished tab.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Clicks any view by id; rows with a switch flip their stored setting this way.
     */
    private static void toggle(LockMainActivity activity, int row) {
        activity.findViewById(row).performClick();
    }

    /**
     * Looks in the latest popup window the application showed and fails unless it is showing, so
     * it must come right after the click that opens the popup.
     */
    private View popupItem(int id) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void eachLockTypeShowsItsRowsAndStoresItsSwitches() {
        // With the pattern type, the time-lock image row is absent and the display switch starts
        // checked.
        LockMainActivity activity = settingsTab(1);
        assertNull(activity.findViewById(R.id.setting_lock_time_img));
        assertTrue(((SwitchCompat) activity.findViewById(R.id.pattern_display_switch)).isChecked());
        toggle(activity, R.id.pattern_display_layout);
        toggle(activity, R.id.pattern_vibration_layout);
        // Reading with a default of true proves both clicks wrote false, not just that the keys
        // are missing.
        assertFalse(prefs.getBoolean(Constant.isDisplay(), true));
        assertFalse(prefs.getBoolean(Constant.isVibration(), true));

        // Each settingsTab call builds a fresh activity, so the rows now match the PIN type, where
        // clicking the time row stores true.
        activity = settingsTab(2);
        assertNull(activity.findViewById(R.id.pattern_display_switch));
        toggle(activity, R.id.setting_time_layout);
        assertTrue(prefs.getBoolean(Constant.isTimepwd(), false));

        // The time-lock type has no lock-time image row but adds the reverse and random keyboard
        // rows.
        activity = settingsTab(3);
        assertNull(activity.findViewById(R.id.setting_lock_time_img));
        toggle(activity, R.id.time_reverse_btn);
        toggle(activity, R.id.random_keyboard_btn);
        assertTrue(prefs.getBoolean(Constant.isReversePws(), false));
        assertTrue(prefs.getBoolean(Constant.isRandomKeyboard(), false));
    }

    @Test
    public void choosingPinOpensItsSetUpAndTheTabFollows() {
        LockMainActivity activity = settingsTab(1);
        toggle(activity, R.id.setting_lock_layout);
        popupItem(R.id.layout_lock_pin).performClick();
        Intent choice = nextActivity();
        assertEquals(LockChoiceActivity.class.getName(), choice.getComponent().getClassName());
        // Choosing PIN passes type 2 as an extra to the set-up screen.
        assertEquals(2, choice.getIntExtra(Constant.setPwdType(), 0));

        LockChoiceActivity lockChoice = Robolectric.buildActivity(LockChoiceActivity.class, choice).setup().get();
        type(lockChoice.findViewById(R.id.set_first_pin_layout), "2580");
        View second = lockChoice.findViewById(R.id.set_second_pin_layout);
        // A second entry that does not match the first, here 1111 against 2580, starts an
        // animation on the dot row.
        tap(second, "1111");
        assertNotNull(second.findViewById(R.id.pin_dot_layout).getAnimation());
        // Advances the clock 600 ms so the mismatch handling ends before the second pad is used
        // again.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The type is still 1 after the mismatch, because nothing is saved until both entries
        // match.
        assertEquals(1, prefs.getInt(Constant.setPwdType(), 0));
        type(second, "2580");
        assertEquals(2, prefs.getInt(Constant.setPwdType(), 0));
        assertEquals("2580", prefs.getString(Constant.getPinPwd(), ""));
        assertTrue(lockChoice.isFinishing());
        // The tab was not rebuilt, yet it now shows the PIN rows, so it followed the saved type.
        assertNotNull(activity.findViewById(R.id.setting_lock_time_img));
        assertNull(activity.findViewById(R.id.pattern_display_switch));
    }

    @Test
    public void choosingPatternFromPinShowsThePatternRowsAsTheUnlockScreenUsesThem() {
        // Turns on debug logging, so the later assertNotLogged check runs against real log output.
        MLog.setDebug(true);
        LockMainActivity activity = settingsTab(2);
        toggle(activity, R.id.setting_lock_layout);
        popupItem(R.id.layout_lock_pattern).performClick();
        LockChoiceActivity lockChoice = Robolectric.buildActivity(LockChoiceActivity.class, nextActivity()).setup().get();
        draw(lockChoice.findViewById(R.id.lock_pattern_view_first), 0, 4, 8, 7);
        draw(lockChoice.findViewById(R.id.lock_pattern_view_second), 0, 4, 8, 7);
        assertEquals(1, prefs.getInt(Constant.setPwdType(), 0));
        // The drawn cells 0, 4, 8 and 7 are stored as the string "0487".
        assertEquals("0487", prefs.getString(Constant.getPatterPwd(), ""));
        assertNotLogged("0487");
        // Back on the PIN-type tab, both pattern switches appear, and checked.
        assertTrue(((SwitchCompat) activity.findViewById(R.id.pattern_display_switch)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.pattern_vibration_switch)).isChecked());
    }

    @Test
    public void changePasswordAndEditTheSecurityQuestion() {
        prefs.saveString(Constant.protectPwdQue(), "Pet?");
        prefs.saveString(Constant.protectPwdContent(), "Rex");
        LockMainActivity activity = settingsTab(2);
        // Takes and discards a start already queued while the tab was built, so the next read
        // belongs to the modify row.
        nextActivity();
        toggle(activity, R.id.setting_modify_layout);
        Intent change = nextActivity();
        assertEquals(LockChoiceActivity.class.getName(), change.getComponent().getClassName());
        // The string extra "FragmentSetup" under the key "LockChoiceActivity" tells the choice
        // screen to start in its change-password mode.
        assertEquals("FragmentSetup", change.getStringExtra("LockChoiceActivity"));

        toggle(activity, R.id.setting_security_layout);
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class, nextActivity()).setup().get();
        // The security screen opens with the stored question and answer already filled in.
        assertEquals("Pet?", ((TextView) security.findViewById(R.id.securit_question_edit)).getText().toString());
        assertEquals("Rex", ((TextView) security.findViewById(R.id.securit_answer_edit)).getText().toString());
        ((TextView) security.findViewById(R.id.securit_answer_edit)).setText("Max");
        security.findViewById(R.id.security_btn_svae).performClick();
        assertEquals("Max", prefs.getString(Constant.protectPwdContent(), ""));
        assertTrue(security.isFinishing());
        // Saving stores the new answer and finishes the screen without starting another activity.
        assertNull(nextActivity());
    }

    @Test
    public void timeLockAcceptsOnlyTheCurrentTime() throws Exception {
        LockMainActivity activity = settingsTab(2);
        toggle(activity, R.id.setting_lock_layout);
        popupItem(R.id.layout_lock_time).performClick();
        Intent choice = nextActivity();
        // Choosing the time lock passes type 3.
        assertEquals(3, choice.getIntExtra(Constant.setPwdType(), 0));
        LockChoiceActivity lockChoice = Robolectric.buildActivity(LockChoiceActivity.class, choice).setup().get();
        // Near the end of a minute, it sleeps 4 s so the minute cannot roll over between reading
        // the time and typing it. For example, 12:34:58 becomes 12:35:02.
        if (Calendar.getInstance().get(Calendar.SECOND) >= 57) {
            Thread.sleep(4000);
        }
        String now = new SimpleDateFormat("HHmm").format(new Date());
        // The wrong value is 0000, or 1111 when the current time is 0000, so it never equals the
        // current time.
        String wrong = now.equals("0000") ? "1111" : "0000";
        type(lockChoice.findViewById(R.id.set_first_pin_layout), wrong);
        // A wrong entry leaves the type at 2.
        assertEquals(2, prefs.getInt(Constant.setPwdType(), 0));
        // The tip ends with the current time, for example "0905" at 09:05.
        assertTrue(((TextView) lockChoice.findViewById(R.id.choice_tip_text)).getText().toString().endsWith(now));
        type(lockChoice.findViewById(R.id.set_first_pin_layout), now);
        // Only the current time is accepted; it stores type 3 and turns the time password on.
        assertEquals(3, prefs.getInt(Constant.setPwdType(), 0));
        assertTrue(prefs.getBoolean(Constant.isTimepwd(), false));
        assertNotNull(activity.findViewById(R.id.time_reverse_img));
    }

    @Test
    public void relockChoicesAreStoredAndShown() {
        LockMainActivity activity = settingsTab(1);
        // Each row's index is the value stored for it, and it is also the index into
        // EXCESS_TYPE_TEXT.
        int[] rows = {R.id.layout_exit_app, R.id.layout_screen_lock, R.id.layout_30_sec, R.id.layout_3_min, R.id.layout_10_min};
        // The loop walks from the last row to the first, so every choice changes the stored value;
        // the first pass clicks layout_10_min and expects 4.
        for (int i = rows.length - 1; i >= 0; i--) {
            // The popup is opened again on every pass, so popupItem finds it showing.
            toggle(activity, R.id.setting_excess_layout);
            popupItem(rows[i]).performClick();
            assertEquals(i, prefs.getInt(Constant.delayExcess(), -1));
            assertEquals(activity.getString(Constant.EXCESS_TYPE_TEXT[i]),
                    ((TextView) activity.findViewById(R.id.setting_excess_chose_text)).getText().toString());
        }
    }

    @Test
    public void fingerprintSwitchNeedsAnEnrolledFinger() {
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // Reports hardware present with no finger enrolled, so the row is visible.
        fingerprints.setIsHardwareDetected(true);
        LockMainActivity activity = settingsTab(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_fingerprint_layout).getVisibility());
        toggle(activity, R.id.setting_fingerprint_layout);
        // Without an enrolled finger, the click shows a tip toast and stores false, and the switch
        // stays off.
        assertEquals(activity.getString(R.string.setting_finger_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean(Constant.isFingerPrint(), true));
        assertFalse(((SwitchCompat) activity.findViewById(R.id.fingerprint_switch)).isChecked());

        // After one finger is enrolled, the same click stores true.
        fingerprints.setDefaultFingerprints(1);
        toggle(activity, R.id.setting_fingerprint_layout);
        assertTrue(prefs.getBoolean(Constant.isFingerPrint(), false));
    }

    @Test
    public void accessibilityRowOpensTheSettingsThenTheGuide() {
        LockMainActivity activity = settingsTab(1);
        // Discards the start queued while the tab was built.
        nextActivity();
        toggle(activity, R.id.accessibility_layout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog opens the system accessibility settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());
        // About 600 ms later, the permission guide is started on top, with the service text.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent guide = nextActivity();
        assertEquals(PermissionGuideActivity.class.getName(), guide.getComponent().getClassName());
        PermissionGuideActivity guideScreen = Robolectric.buildActivity(PermissionGuideActivity.class, guide).setup().get();
        assertEquals(activity.getString(R.string.permission_guide_service),
                ((TextView) guideScreen.findViewById(R.id.permission_guide_text)).getText().toString());

        // Back from the system settings with the service turned on, the switch shows it.
        SwitchCompat powerSave = activity.findViewById(R.id.accessibilty_switch);
        assertFalse(powerSave.isChecked());
        accessibilityOn();
        // Cycling the lifecycle makes the tab read the service state again on its return, so the
        // switch now shows it on.
        controller.pause().stop().restart().resume();
        assertTrue(powerSave.isChecked());
    }

    /**
     * Installs the package with the label "Chat" and a solid 100x100 icon, so the unlock screen's
     * background colour can be compared to a known value.
     */
    private void installApp(String packageName, int color) {
        installApp(packageName, "Chat");
        Bitmap icon = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new BitmapDrawable(app.getResources(), icon));
    }

    /**
     * Builds the unlock screen for a given package through the "PackageName" and "ClassName"
     * extras and returns its main layout's background colour. The cast needs a ColorDrawable
     * background.
     */
    private int unlockBackground(String packageName) {
        Intent intent = new Intent(app, AppUnLockActivity.class).putExtra("PackageName", packageName).putExtra("ClassName", "Main");
        AppUnLockActivity unlock = Robolectric.buildActivity(AppUnLockActivity.class, intent).setup().get();
        return ((ColorDrawable) unlock.findViewById(R.id.app_unlock_main_layout).getBackground()).getColor();
    }

    @Test
    public void themeColourBecomesTheUnlockBackground() {
        prefs.saveInt(Constant.setPwdType(), 2);
        installApp("com.example.chat", 0xFF3366CC);
        // With no theme chosen, the background takes the app icon's colour.
        assertEquals(0xFF3366CC, unlockBackground("com.example.chat"));

        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        RecyclerView grid = theme.findViewById(R.id.theme_recycler);
        // Measuring and laying out gives the RecyclerView a size, so it binds view holders;
        // otherwise findViewHolderForAdapterPosition would find none.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, prefs.getInt(Constant.themeColor(), 0));
        // Picking item 2 stores theme index 2, and the background becomes theme_style_3.
        assertEquals(ContextCompat.getColor(app, R.color.theme_style_3), unlockBackground("com.example.chat"));
    }

    @Test
    public void permissionHelpListsTheRowsAndShowsGrantedAccess() {
        allowUsageAccess(true);
        UserPermissionActivity activity = Robolectric.buildActivity(UserPermissionActivity.class).setup().get();
        ViewGroup rows = activity.findViewById(R.id.layout_user_permisson_item_parent);
        // The help screen lists four rows; the first is usage access and the second is battery
        // optimisation.
        assertEquals(4, rows.getChildCount());
        TextView usage = rows.getChildAt(0).findViewById(R.id.btn);
        assertEquals(activity.getString(R.string.user_permission_had_enabled), usage.getText().toString());
        // Usage access is granted, so its button shows the enabled text and is disabled.
        assertFalse(usage.isEnabled());
        TextView battery = rows.getChildAt(1).findViewById(R.id.btn);
        assertEquals(activity.getString(R.string.user_permission_quickly_set), battery.getText().toString());
        battery.performClick();
        // The battery button opens the system request to ignore battery optimisations.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextActivity().getAction());
    }
}
