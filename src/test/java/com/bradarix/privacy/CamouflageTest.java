/*
 * Drives the tab 2 screens under Robolectric, with a PIN lock of 1234 and mounted external storage
 * set before each test. The tests go through real views: they click rows and buttons, send swipes
 * as touch events and PIN digits as key clicks, and idle the main looper so posted work runs.
 * Results are read back from preferences, from the next started Intent and from files in the app's
 * image folder. Lists and grids are measured and laid out by hand before their rows are read, so
 * the child views exist.
 */
package com.bradarix.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bradarix.privacy.camera.IntruderUtil;
import com.bradarix.privacy.util.Constant;
import com.bradarix.utils.DateUtil;
import com.bradarix.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Camouflage, intruder photos and icon replacement (tab 2). */
public class CamouflageTest extends AppTestBase {

    /**
     * Type 2 sets a PIN, since lockWith stores a pattern only for type 1.
     */
    @Before
    public void lockWithPin() {
        lockWith(2, "1234");
        // Mounted state for the intruder photo tests, which write to an external files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Opens the main screen, switches to tab 2 and idles so the fragment's list exists. It then
     * lays the list out at 1000 by 2000 so all three rows have child views.
     */
    private LockMainActivity advancedTab() {
        LockMainActivity activity = Robolectric.buildActivity(LockMainActivity.class).setup().get();
        activity.findViewById(R.id.tab2_btn).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.senior_listview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return activity;
    }

    /**
     * getChildAt counts visible children, which matches the adapter position only while the list
     * is not scrolled and every row fits.
     */
    private static View row(LockMainActivity activity, int position) {
        return ((ListView) activity.findViewById(R.id.senior_listview)).getChildAt(position);
    }

    @Test
    public void advancedRowsOpenTheirScreens() {
        LockMainActivity activity = advancedTab();
        ListView list = activity.findViewById(R.id.senior_listview);
        // Must stay in the order of FragmentSenior's TARGETS.
        Class<?>[] screens = {MaskSelectActivity.class, IntruderPicActivity.class, ReplaceIconActivity.class};
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(row(activity, i), i, i);
            // nextActivity pops started intents in order, so each pass reads the one its click
            // just started.
            assertEquals(screens[i].getName(), nextActivity().getComponent().getClassName());
        }
    }

    /**
     * A swipe is only a down at x = 1 and an up at x = 1 + distance, at the same time and height,
     * with no move events between.
     */
    private static void swipe(View view, float distance) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1 + distance, 5, 0));
    }

    @Test
    public void fakeCrashIsTurnedOnByALongSwipeAndNamesTheLockedApp() {
        ExceptionActivity guide = Robolectric.buildActivity(ExceptionActivity.class).setup().get();
        View button = guide.findViewById(R.id.exception_lock_btn);
        ShadowLooper.idleMainLooper();
        // A third of the button's width is too short: the camouflage type stays 0 and the guide
        // stays open.
        swipe(button, button.getWidth() / 3f);
        assertEquals(0, prefs.getInt(Constant.camouflageType(), 0));
        assertFalse(guide.isFinishing());
        // 80 percent of the width turns on type 1, the fake crash, and closes the guide.
        swipe(button, button.getWidth() * 0.8f);
        assertEquals(1, prefs.getInt(Constant.camouflageType(), 0));
        assertTrue(guide.isFinishing());

        // The label Chat is what the fake crash must show for this package, through
        // exception_guide_text2.
        installApp("com.example.chat", "Chat");
        Intent intent = new Intent(app, LockExceptActivity.class).putExtra("PackageName", "com.example.chat").putExtra("ClassName", "Main");
        LockExceptActivity crash = Robolectric.buildActivity(LockExceptActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.exception_guide_text2, "Chat"),
                ((TextView) crash.findViewById(R.id.exception_app_text)).getText().toString());
        // The long swipe on the fake crash asks for the password before the app opens.
        View lockButton = crash.findViewById(R.id.exception_lock_btn);
        // Idled first so the button has a laid-out width for the swipe distance.
        ShadowLooper.idleMainLooper();
        swipe(lockButton, lockButton.getWidth() * 0.8f);
        Intent unlock = nextActivity();
        assertEquals(AppUnLockActivity.class.getName(), unlock.getComponent().getClassName());
        // The package of the crashed app travels on to the unlock screen.
        assertEquals("com.example.chat", unlock.getStringExtra("PackageName"));
    }

    @Test
    public void maskPasswordMustDifferAndOpensTheFakeCrash() {
        MaskActivity mask = Robolectric.buildActivity(MaskActivity.class).setup().get();
        // A mask PIN equal to the lock PIN 1234 is refused with mask_no_equal, and the second step
        // stays hidden.
        type(mask.findViewById(R.id.set_first_pin_layout), "1234");
        assertEquals(app.getString(R.string.mask_no_equal), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, mask.findViewById(R.id.set_second_pin_layout).getVisibility());
        // A different PIN, 5555, moves on to the confirm step.
        type(mask.findViewById(R.id.set_first_pin_layout), "5555");
        View second = mask.findViewById(R.id.set_second_pin_layout);
        // tap does not advance the clock, so after a mismatched confirm the dot row still carries
        // its animation and nothing is saved yet.
        tap(second, "5556");
        assertNotNull(second.findViewById(R.id.pin_dot_layout).getAnimation());
        assertEquals(0, prefs.getInt(Constant.camouflageType(), 0));
        // 600 ms let that animation run out before the matching PIN is typed.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        type(second, "5555");
        // A confirmed mask PIN stores camouflage type 2 together with the PIN and closes the
        // screen.
        assertEquals(2, prefs.getInt(Constant.camouflageType(), 0));
        assertEquals("5555", prefs.getString(Constant.getCamouflagePwd(), ""));
        assertTrue(mask.isFinishing());

        Intent intent = new Intent(app, AppUnLockActivity.class).putExtra("PackageName", "com.example.chat").putExtra("ClassName", "Main");
        AppUnLockActivity unlock = Robolectric.buildActivity(AppUnLockActivity.class, intent).setup().get();
        // On the unlock screen the mask PIN opens the fake crash for the same package instead of
        // unlocking.
        type(unlock.findViewById(R.id.layout_pin_dot), "5555");
        Intent next = nextActivity();
        assertEquals(LockExceptActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.chat", next.getStringExtra("PackageName"));
    }

    @Test
    public void timeLockTakesAMaskPinThatItsKeypadOpens() {
        // Lock type 3 with isTimepwd on; the mask set-up still shows the PIN keypad.
        lockWith(3, "1234");
        prefs.saveBoolean(Constant.isTimepwd(), true);
        MaskActivity mask = Robolectric.buildActivity(MaskActivity.class).setup().get();
        assertEquals(View.VISIBLE, mask.findViewById(R.id.set_pin_layout).getVisibility());
        type(mask.findViewById(R.id.set_first_pin_layout), "8642");
        type(mask.findViewById(R.id.set_second_pin_layout), "8642");
        assertEquals("8642", prefs.getString(Constant.getCamouflagePwd(), ""));

        Intent intent = new Intent(app, AppUnLockActivity.class).putExtra("PackageName", "com.example.chat");
        AppUnLockActivity unlock = Robolectric.buildActivity(AppUnLockActivity.class, intent).setup().get();
        // This intent has no ClassName extra, and the mask PIN still leads to LockExceptActivity.
        type(unlock.findViewById(R.id.layout_pin_dot), "8642");
        assertEquals(LockExceptActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void choosingNoneTurnsCamouflageOff() {
        // Starts from type 1 so the exception row is marked before the change.
        prefs.saveInt(Constant.camouflageType(), 1);
        MaskSelectActivity select = Robolectric.buildActivity(MaskSelectActivity.class).setup().get();
        assertEquals(View.VISIBLE, select.findViewById(R.id.senior_exception_choice).getVisibility());
        select.findViewById(R.id.senior_none).performClick();
        // The default -1 shows that 0 was really stored, not just missing.
        assertEquals(0, prefs.getInt(Constant.camouflageType(), -1));
        assertEquals(View.VISIBLE, select.findViewById(R.id.senior_none_choice).getVisibility());
        assertEquals(View.INVISIBLE, select.findViewById(R.id.senior_exception_choice).getVisibility());
        // The exception row does not set the type here; it opens the ExceptionActivity guide.
        select.findViewById(R.id.senior_exception).performClick();
        assertEquals(ExceptionActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void intruderPhotoIsTakenAfterTheChosenNumberOfWrongPins() {
        IntruderActivity settings = Robolectric.buildActivity(IntruderActivity.class).setup().get();
        // One click turns capture on, since the stored default is false.
        settings.findViewById(R.id.intrude_open_btn).performClick();
        assertTrue(prefs.getBoolean(IntruderUtil.openIntruder(), false));
        // The menu handler is called directly with a fake item instead of going through the
        // toolbar.
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.menu_intruder_set));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is stored as index 1, meaning two wrong tries.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
        assertEquals(1, prefs.getInt(IntruderUtil.getIntruderIndex(), -1));

        // Permissions are granted and a front camera is registered at id 0 before the unlock
        // screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        File dir = new File(FileUtil.getInstance().getExternalFilesDir(app, "image"));
        AppUnLockActivity unlock = Robolectric.buildActivity(AppUnLockActivity.class).setup().get();
        // One wrong PIN against 1234 takes no photo yet.
        type(unlock.findViewById(R.id.layout_pin_dot), "0000");
        ShadowLooper.idleMainLooper();
        assertFalse(dir.exists() && dir.list().length > 0);
        // The second wrong PIN reaches the chosen two tries and writes exactly one file.
        type(unlock.findViewById(R.id.layout_pin_dot), "0001");
        ShadowLooper.idleMainLooper();
        assertEquals(1, dir.list().length);
        // The file name must parse as a long; the grid test reads such names as epoch millis.
        Long.parseLong(dir.list()[0]);
        assertTrue(prefs.getBoolean(IntruderUtil.getCaptureNew(), false));
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 s), until the grid has items or, with items
     * false, the empty view shows. Real sleeps give background work time, and each idle runs what
     * it posted to the main looper. A timeout does not fail here; the asserts that follow catch
     * it.
     */
    private static void waitFor(RecyclerView grid, View empty, boolean items) throws InterruptedException {
        for (int i = 0; i < 100 && (items ? grid.getAdapter().getItemCount() == 0 : empty.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        relayout(grid);
    }

    /**
     * A tall layout so every item is bound and findViewHolderForAdapterPosition returns a holder.
     */
    private static void relayout(RecyclerView grid) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 3000);
    }

    private static TextView dateOf(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cp_text_date);
    }

    @Test
    public void intruderPicturesAreListedNewestFirstAndCanBeDeleted() throws Exception {
        File dir = new File(FileUtil.getInstance().getExternalFilesDir(app, "image"));
        ActivityController<IntruderPicActivity> controller = Robolectric.buildActivity(IntruderPicActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.capture_intruder_img_recycler);
        View empty = controller.get().findViewById(R.id.capture_img_show_text);
        // With no folder yet, the empty text shows.
        waitFor(grid, empty, false);
        assertEquals(View.VISIBLE, empty.getVisibility());

        dir.mkdirs();
        // Two empty files with numeric names, plus one non-numeric name.
        for (String name : new String[]{"100000", "200000", "abc"}) {
            new FileOutputStream(new File(dir, name)).close();
        }
        // Only 300000 holds real image data, an 8 by 8 PNG.
        try (FileOutputStream photo = new FileOutputStream(new File(dir, "300000"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        }
        // Pause and resume make the screen load the folder again.
        controller.pause().resume();
        waitFor(grid, empty, true);
        // Four files give three items, so the non-numeric name abc is not listed.
        assertEquals(3, grid.getAdapter().getItemCount());
        // Newest first: 300000 at position 0, 100000 at position 2.
        assertEquals(DateUtil.getDateTime(300000), dateOf(grid, 0).getText().toString());
        assertEquals(DateUtil.getDateTime(100000), dateOf(grid, 2).getText().toString());
        assertNotNull(((ImageView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cp_img)).getDrawable());

        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        // A long click followed by a click on the same row deletes its file and leaves two items.
        first.performLongClick();
        relayout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(new File(dir, "300000").exists());
        assertEquals(2, grid.getAdapter().getItemCount());

        // After the back key, a click on the first row, now 200000, opens the preview instead of
        // deleting.
        controller.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        relayout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent preview = nextActivity();
        assertEquals(IntruderPreviewPicActivity.class.getName(), preview.getComponent().getClassName());
        IntruderPreviewPicActivity big = Robolectric.buildActivity(IntruderPreviewPicActivity.class, preview).setup().get();
        // The preview shows the time taken from the file name 200000.
        assertEquals(app.getString(R.string.capture_private_gary_time_big_pic, DateUtil.getDateTime(200000)),
                ((TextView) big.findViewById(R.id.capture_time)).getText().toString());
        // The delete item removes that file and closes the preview.
        big.onOptionsItemSelected(new RoboMenuItem(R.id.menu_intruder_del));
        assertFalse(new File(dir, "200000").exists());
        assertTrue(big.isFinishing());
    }

    @Test
    public void replacingTheIconSwitchesTheAliasesAndShowsItsName() {
        ReplaceIconActivity replace = Robolectric.buildActivity(ReplaceIconActivity.class).setup().get();
        // Before any choice, the default icon is marked.
        assertEquals(View.VISIBLE, replace.findViewById(R.id.icon_default_chose).getVisibility());
        replace.findViewById(R.id.icon_weather_layout).performClick();
        PackageManager pm = app.getPackageManager();
        // Activity aliases: after the weather choice only .WeatherActivity at index 1 is enabled,
        // and the other three are disabled.
        String[] aliases = {".NoneActivity", ".WeatherActivity", ".EmailActivity", ".FileActivity"};
        for (int i = 0; i < aliases.length; i++) {
            assertEquals(i == 1 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    pm.getComponentEnabledSetting(new ComponentName(app, app.getPackageName() + aliases[i])));
        }
        assertEquals(View.VISIBLE, replace.findViewById(R.id.icon_weather_chose).getVisibility());
        assertEquals(View.INVISIBLE, replace.findViewById(R.id.icon_default_chose).getVisibility());
        // The chosen icon's name is stored under UpIconTipsText.
        assertEquals(app.getString(R.string.replace_icon_2), prefs.getString("UpIconTipsText", null));

        LockMainActivity activity = advancedTab();
        // Tab 2's icon row, row 2, shows that stored name as its subtitle.
        assertEquals(app.getString(R.string.replace_icon_2), ((TextView) row(activity, 2).findViewById(R.id.tips)).getText().toString());
    }
}
