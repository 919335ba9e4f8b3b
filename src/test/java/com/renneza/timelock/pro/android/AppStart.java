/*
 * Launches the app once under Robolectric as the launcher would and reports what appears. If
 * MainActivity started another activity, that activity is built with its intent and becomes the
 * screen. Its visible non-empty texts are printed by walking the view tree, then its decor view is
 * measured, laid out and drawn at 480×800 and written out as a PNG. It makes no assertions, so it
 * fails only on an exception.
 */
package com.renneza.timelock.pro.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine (not a test: surefire does not pick this name up by itself).
 * Run it with: mvn -B test -Dtest=AppStart
 * Launches MainActivity as the launcher does, follows the activity it starts, prints that screen's
 * activity and texts, and saves a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Uses the package manager's launcher intent so that MainActivity gets the same action and
        // category as on a device.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity screen = main;
        // When nothing was started, MainActivity itself is the screen that is reported.
        if (next != null) {
            // Loads the target class by the name in the intent's component and builds it with that
            // intent, so its extras reach it.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        // Runs work posted during creation so that the printed texts and the picture show the
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MainActivity finished: " + main.isFinishing());
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // No real window lays out the decor view, so it is measured exactly at 480×800 and laid
        // out at that size, which matches the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/screen.png");
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Prints only visible text views with text; the recursion below does not check visibility,
        // so children of hidden groups are still visited.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
