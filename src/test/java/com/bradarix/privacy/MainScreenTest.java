/*
 * Exercises the lock app's main screen and its background lock service on a Robolectric device
 * with three installed launcher apps and a saved PIN. Lists are checked by reading adapter items,
 * and taps go through laid-out row views. Work that finishes on other threads is awaited by
 * polling while the main looper is idled. The service tests bind for the ILockService binder and
 * fake usage stats so one package is in front. They then run single checks through onStartCommand
 * and read which cover activity, if any, gets started. Other tests cover boot and accessibility
 * triggers, tip cards, menus, dialogs and the back-key exit.
 */
package com.bradarix.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.bradarix.privacy.db.PackageDatabase;
import com.bradarix.privacy.db.PackageTable;
import com.bradarix.privacy.receiver.BootReceiver;
import com.bradarix.privacy.service.AccessibilityMonitorService;
import com.bradarix.privacy.service.AppLockService;
import com.bradarix.privacy.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** The main screen, the app lists, the lock database and the lock service. */
public class MainScreenTest extends AppTestBase {

    @Before
    public void installApps() {
        // Lock type 2 is a PIN, as the set-up tests store it, so the cover screens below accept
        // 1234 as the unlock code.
        lockWith(2, "1234");
        install("com.example.notes", "Notes");
        install("com.whatsapp", "WhatsApp");
        install("com.example.maps", "Maps");
    }

    /**
     * Each app gets a MAIN/LAUNCHER resolve entry so queries for launchable apps find it, with its
     * label set directly on that entry.
     */
    private void install(String packageName, String label) {
        ApplicationInfo info = installApp(packageName, label);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info;
        launcher.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 20 ms apart, about four seconds, idling the main looper each
        // round so posted results land; the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The rows of a BaseListView: section headers as text, apps as their names. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Items of any other type are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof String) {
                rows.add((String) item);
            } else if (item instanceof FragmentAllApps.AppInfoData) {
                rows.add(((FragmentAllApps.AppInfoData) item).appName);
            } else if (item instanceof PackageTable) {
                rows.add(((PackageTable) item).getPackagename());
            }
        }
        return rows;
    }

    private static View rowView(ListView list, String name) {
        // A ListView builds child views only after measure and layout; the 1000 by 4000 box is
        // tall so that the rows in these tests get built.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.textView1);
            if (text != null && name.contentEquals(text.getText())) {
                // The row's list_item_layout is returned rather than its text, since that is the
                // view the click is sent to.
                return list.getChildAt(i).findViewById(R.id.list_item_layout);
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    private LockMainActivity main() {
        return Robolectric.buildActivity(LockMainActivity.class).setup().get();
    }

    private ListView allApps(LockMainActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.pack_baseList);
        // The app list fills in asynchronously, so this waits until the adapter holds at least one
        // row.
        waitUntil(() -> rows(list).size() > 0);
        return list;
    }

    /** The locked packages in PackageDatabase, read off the main thread as Room wants. */
    private List<String> lockedInDatabase() {
        List<String> names = new ArrayList<>();
        try {
            // getAllPackage runs on a one-thread executor and get blocks until it finishes; any
            // failure is rethrown as an assertion error.
            for (PackageTable table : Executors.newSingleThreadExecutor().submit(
                    () -> PackageDatabase.getInstance(app).getPackageDao().getAllPackage()).get()) {
                names.add(table.getPackagename());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return names;
    }

    @Test
    public void allAppsListsRecommendedFirstAndSearchNarrowsIt() throws Exception {
        LockMainActivity activity = main();
        ListView list = allApps(activity);
        // The second installed package sorts under the recommended header, ahead of the base
        // header holding the other two apps in install order.
        assertEquals(List.of(app.getString(R.string.update_my_recommand), "WhatsApp",
                app.getString(R.string.update_pwd_base), "Notes", "Maps"), rows(list));
        ((TextView) activity.findViewById(R.id.pack_clearText)).setText("no");
        ShadowLooper.idleMainLooper();
        // Searching for "no" leaves only Notes, and the section headers drop out of filtered
        // results.
        assertEquals(List.of("Notes"), rows(list));
        ((TextView) activity.findViewById(R.id.pack_clearText)).setText("");
        ShadowLooper.idleMainLooper();
        // Clearing the search restores all five rows: two headers and three apps.
        assertEquals(5, rows(list).size());
    }

    @Test
    public void tappingAnAppLocksItAndTheLockedListUnlocksIt() throws Exception {
        // Both permissions are granted so that a tap locks the app instead of asking for access.
        allowUsageAccess(true);
        ShadowSettings.setCanDrawOverlays(true);
        LockMainActivity activity = main();
        ListView list = allApps(activity);
        rowView(list, "Notes").performClick();
        // The tap writes the package to PackageDatabase off the main thread, so the test polls the
        // database.
        waitUntil(() -> lockedInDatabase().contains("com.example.notes"));

        activity.findViewById(R.id.tab_lock_apps_btn).performClick();
        ShadowLooper.idleMainLooper();
        ListView lockedList = findLockedList(activity);
        // Locked rows are PackageTable entries, so rows() yields the package name, while the row's
        // text still shows the label Notes.
        waitUntil(() -> rows(lockedList).contains("com.example.notes"));
        rowView(lockedList, "Notes").performClick();
        waitUntil(() -> !lockedInDatabase().contains("com.example.notes"));
        // Tapping a locked row removes it from both the database and the list, and an empty list
        // shows the no-record text.
        waitUntil(() -> rows(lockedList).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_record_text).getVisibility());
    }

    private static ListView findLockedList(LockMainActivity activity) {
        // Both pages hold a view with id pack_baseList and an activity lookup returns the first
        // match; starting from no_record_text's parent picks the locked page's list.
        View noRecord = activity.findViewById(R.id.no_record_text);
        return ((View) noRecord.getParent()).findViewById(R.id.pack_baseList);
    }

    @Test
    public void withoutUsageAccessATapOpensThePermissionHelp() throws Exception {
        allowUsageAccess(false);
        LockMainActivity activity = main();
        // Any activity start queued by launching the main screen is drained here, so the next
        // check sees only what the tap starts.
        nextActivity();
        rowView(allApps(activity), "Notes").performClick();
        assertEquals(UserPermissionActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Without usage access the tap opens the permission help and locks nothing.
        assertTrue(lockedInDatabase().isEmpty());
    }

    /** Notes is the app in front, by usage stats, with the accessibility service on; gives the service's binder. */
    private ILockService notesInFront() {
        accessibilityOn();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // A single usage stats entry reports Notes as last used now, so the service treats it as
        // the app in front.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.notes").setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2)
                .setLastTimeUsed(System.currentTimeMillis()).build());
        // onBind on the running service returns the binder, and asInterface wraps it as the
        // ILockService the tests call.
        return ILockService.Stub.asInterface(service.get().onBind(new Intent()));
    }

    /** One check of the app in front, as a window change reported by the accessibility service starts it. */
    private Intent lockPass(int camouflage) throws Exception {
        // Camouflage type 0 gives the plain unlock cover and 1 the LockExceptActivity cover, as
        // the test below shows.
        prefs.saveInt(Constant.camouflageType(), camouflage);
        service.get().onStartCommand(new Intent().putExtra(Constant.LOCK_FROM_TYPE, Constant.LOCK_FROM_TYPE_ACCESSIBILITY), 0, 0);
        // Polls up to 75 times at 20 ms, about 1.5 seconds, without idling the main looper; if
        // nothing starts, nextActivity returns null, meaning the app was let through.
        for (int i = 0; i < 75 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        return nextActivity();
    }

    @Test
    public void serviceCoversALockedAppInFront() throws Exception {
        ILockService binder = notesInFront();
        // Before Notes is added to the lock list, a check with it in front starts nothing.
        assertNull(lockPass(0));
        binder.addPackageName("com.example.notes");

        Intent unlock = lockPass(0);
        assertEquals(AppUnLockActivity.class.getName(), unlock.getComponent().getClassName());
        // The cover carries the locked package under the PackageName extra.
        assertEquals("com.example.notes", unlock.getStringExtra("PackageName"));
        assertEquals(LockExceptActivity.class.getName(), lockPass(1).getComponent().getClassName());

        // fliterPakcageName lets Notes through until resetPakcageName clears that, after which the
        // cover returns; removePackageName ends the lock.
        binder.fliterPakcageName("com.example.notes");
        assertNull(lockPass(0));
        binder.resetPakcageName();
        assertEquals(AppUnLockActivity.class.getName(), lockPass(0).getComponent().getClassName());
        binder.removePackageName("com.example.notes");
        assertNull(lockPass(0));
    }

    @Test
    public void rightPinOnTheCoverLetsThatAppThrough() throws Exception {
        notesInFront().addPackageName("com.example.notes");
        Intent cover = lockPass(0);
        AppUnLockActivity unlock = Robolectric.buildActivity(AppUnLockActivity.class, cover).setup().get();
        Thread.sleep(300);
        // Typing the saved PIN 1234 finishes the cover without starting another screen, and the
        // next check with Notes in front starts nothing.
        type(unlock.findViewById(R.id.layout_pin_dot), "1234");
        assertTrue(unlock.isFinishing());
        assertNull(nextActivity());
        assertNull(lockPass(0));
    }

    @Test
    public void relockChoicesLetAnUnlockedAppThroughForAWhile() throws Exception {
        notesInFront().addPackageName("com.example.notes");
        // With relock set to the screen-lock choice and its flag true, the unlocked app passes.
        prefs.saveInt(Constant.delayExcess(), Constant.EXCESS_TYPE.SCREEN_LOCK.ordinal());
        prefs.saveBoolean(Constant.delayExcessScreen(), true);
        assertNull(lockPass(0));
        // Turning the screen off ends the grace of "after the screen turns off".
        ShadowLooper.idleMainLooper();
        // The broadcast clears delayExcessScreen in preferences, so the next check covers Notes
        // again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean(Constant.delayExcessScreen(), true));
        assertEquals(AppUnLockActivity.class.getName(), lockPass(0).getComponent().getClassName());

        // Each window is in milliseconds, matching the three timed choices in order.
        long[] windows = {30 * 1000, 3 * 60 * 1000, 10 * 60 * 1000};
        Constant.EXCESS_TYPE[] types = {Constant.EXCESS_TYPE.TIME_30_SEC, Constant.EXCESS_TYPE.TIME_3_MIN, Constant.EXCESS_TYPE.TIME_10_MIN};
        for (int i = 0; i < types.length; i++) {
            prefs.saveInt(Constant.delayExcess(), types[i].ordinal());
            // A start time of now minus the window plus 5000 leaves 5 s of grace, e.g. 25 s ago
            // for the 30 s choice, so Notes passes; now minus the window minus 1000 is 1 s past
            // it, so the cover is started.
            prefs.saveLong(Constant.excessCurTime(), System.currentTimeMillis() - windows[i] + 5000);
            assertNull(lockPass(0));
            prefs.saveLong(Constant.excessCurTime(), System.currentTimeMillis() - windows[i] - 1000);
            assertEquals(AppUnLockActivity.class.getName(), lockPass(0).getComponent().getClassName());
        }
    }

    @Test
    public void bootAndAccessibilityStartTheService() {
        prefs.saveBoolean(Constant.isSetLock(), false);
        // The boot receiver starts the lock service only when a lock is set; with the flag false
        // nothing starts.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        prefs.saveBoolean(Constant.isSetLock(), true);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        AccessibilityMonitorService monitor = Robolectric.buildService(AccessibilityMonitorService.class).create().get();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.notes");
        // A window change from the accessibility service starts the lock service, tagged as coming
        // from accessibility.
        monitor.onAccessibilityEvent(event);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppLockService.class.getName(), started.getComponent().getClassName());
        assertEquals(Constant.LOCK_FROM_TYPE_ACCESSIBILITY, started.getIntExtra(Constant.LOCK_FROM_TYPE, 0));
        // A second event for the same package starts nothing.
        monitor.onAccessibilityEvent(event);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void helpCardOpensTheQuestionsAndAnswers() throws Exception {
        LockMainActivity activity = main();
        ListView list = allApps(activity);
        nextActivity();
        // The tip card is a row of the app list, so its button is found through the list.
        View card = list.findViewById(R.id.lock_tips_ok);
        card.performClick();
        // The dismissal is saved at once, while the help screen opens later; the wait idles the
        // looper 100 ms per round so the delayed start can run.
        assertFalse(prefs.getBoolean("show_card_view", true));
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent help = nextActivity();
        assertEquals(UserHelpActivity.class.getName(), help.getComponent().getClassName());
        UserHelpActivity helpScreen = Robolectric.buildActivity(UserHelpActivity.class, help).setup().get();
        // Each help item holds a question and its answer; the second item is checked as a sample.
        View second = helpScreen.findViewById(R.id.listitem_user_help_2);
        assertEquals(app.getString(R.string.help_ques_2), ((TextView) second.findViewById(R.id.itemText)).getText().toString());
        assertEquals(app.getString(R.string.help_answer_2), ((TextView) second.findViewById(R.id.help_text_detail)).getText().toString());

        // Once the help card is gone, the power-save card takes its place; its button asks to turn the service on.
        ListView next = allApps(main());
        // A fresh main screen now shows the power-save card in the tip slot.
        assertEquals(app.getString(R.string.setting_accessibilty_power_save),
                ((TextView) next.findViewById(R.id.lock_tips_title)).getText().toString());
        next.findViewById(R.id.lock_tips_ok).performClick();
        assertFalse(prefs.getBoolean("show_power_save_view", true));
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // The dialog appears after a delay, so the wait checks both that it exists and that it
            // is showing.
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void aboutShowsTheVersionAndTheAgreement() {
        LockMainActivity activity = main();
        nextActivity();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextActivity()).setup().get();
        // The about screen shows the version name as text.
        assertEquals("5.2.4", ((TextView) about.findViewById(R.id.ver_text)).getText().toString());
        about.findViewById(R.id.protocal_text).performClick();
        AboutProtocalActivity protocol = Robolectric.buildActivity(AboutProtocalActivity.class, nextActivity()).setup().get();
        // The agreement link opens the agreement screen, whose text view begins with the agreement
        // heading.
        assertTrue(((TextView) protocol.findViewById(R.id.icon)).getText().toString().startsWith("App Lock user agreement"));
    }

    @Test
    public void getStartDialogLinksThePrivacyPolicy() {
        allowUsageAccess(false);
        // Without usage access the main screen opens the get-start dialog.
        main();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.privacy_policy).performClick();
        Intent web = nextActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // The web screen loads exactly the URL passed under WEB_VIEW_URL.
        assertEquals(web.getStringExtra(Constant.WEB_VIEW_URL), shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl());
        dialog.findViewById(R.id.btn_app_getstart).performClick();
        assertFalse(dialog.isShowing());
        // The get-start button closes the dialog and saves that it should not appear again.
        assertFalse(prefs.getBoolean("showGetStartDia", true));
    }

    @Test
    public void tabsSwitchPagesAndTwoBacksLeave() {
        LockMainActivity activity = main();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        activity.findViewById(R.id.tab2_btn).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The selected tab takes the tab_text_p colour and the other reverts to tab_text_n.
        assertEquals(app.getColor(R.color.tab_text_p), ((TextView) activity.findViewById(R.id.tab2_btn)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.tab_text_n), ((TextView) activity.findViewById(R.id.tab1_btn)).getCurrentTextColor());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows the exit toast; a second press finishes the activity.
        assertEquals(app.getString(R.string.exit_lock_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        // A new main screen is built because the last one has finished.
        activity = main();
        nextActivity();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_them));
        assertEquals(ThemeActivity.class.getName(), nextActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
        assertEquals(UserPermissionActivity.class.getName(), nextActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        Intent share = nextActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.menu_share_content), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void secondLaunchWithUsageAccessAsksForARating() {
        allowUsageAccess(true);
        main();
        // No rating dialog appears on the first launch; the second launch with usage access shows
        // it.
        assertNull(ShadowDialog.getLatestDialog());
        main();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        nextActivity();
        rate.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button opens a market details URI for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), nextActivity().getDataString());
    }
}
