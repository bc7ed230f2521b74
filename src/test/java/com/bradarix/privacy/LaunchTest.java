/*
 * Checks where launching the app leads: with no lock saved it opens pattern set-up and finishes
 * itself, and once a lock is saved it opens the unlock screen.
 */
package com.bradarix.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import com.bradarix.privacy.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Launch routing. */
public class LaunchTest extends AppTestBase {

    @Test
    public void freshInstallOpensPatternSetUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(FirstSetPatternActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(true, main.isFinishing());
    }

    @Test
    public void withLockSetOpensUnlockScreenOutOfRecents() {
        prefs.saveBoolean(Constant.isSetLock(), true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = nextActivity();
        assertEquals(AppUnLockActivity.class.getName(), next.getComponent().getClassName());
        // The flags are a bit mask, so a nonzero AND shows the unlock screen is kept out of the
        // recent-tasks list.
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }
}
