/*
 * Starts the app as a launcher would and records its first real screen. start finds the launcher
 * activity through the package manager and builds it. It then follows the activity that this one
 * starts, prints the visible texts, and renders the decor view at 1080x1920 into a PNG file.
 */
package com.bradarix.privacy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the host's part. Takes the launcher entry from the manifest, creates it as Android
 * would (LockApplication first), follows the activity that MainActivity opens, prints its class and
 * texts, and saves its screen as target/start-screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Uses the first launcher match; get(0) throws if the manifest declares none.
        ActivityInfo entry = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        // For an activity alias, targetActivity names the real class; otherwise name does.
        String target = entry.targetActivity != null ? entry.targetActivity : entry.name;
        System.out.println("Application: " + app.getClass().getName() + ", launcher entry: " + entry.name);
        Activity main = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), launch).setup().get();
        // The launcher activity is expected to start another one; a null intent would fail on the
        // next line.
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // Exact specs fix the size at 1080x1920, independent of the emulated display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The native graphics mode set on the class makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // The target directory must exist; try-with-resources closes the stream even if compress
        // fails.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-screen.png");
    }

    /**
     * Walks the view tree depth first, skipping views that are not visible together with their
     * children. It prints each non-empty TextView text, indented by two spaces.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
