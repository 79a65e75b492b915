/*
 * Boots the launcher activity once under Robolectric with native graphics on a 360x640 dp xhdpi
 * screen, and waits up to three seconds for a dialog. It then prints every visible, non-empty text
 * of the screen and of any showing dialog, and draws both into one PNG. printTexts walks the view
 * tree depth first. The same canvas gets the screen first and the dialog on top.
 */
package com.velmetia.video;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app for the README's start command (not part of the test run): boots MainApplication
 * and the launcher MainActivity under Robolectric, prints the texts the screen shows and writes
 * target/app-start.png. -Dvelmetia.api=http://127.0.0.1:PORT points it at a running API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The deadline is part of the condition, so when no dialog appears Wait.until returns
        // after about 3 s instead of failing at its own 10 s limit.
        long end = System.currentTimeMillis() + 3000;
        Wait.until(() -> ShadowDialog.getLatestDialog() != null || System.currentTimeMillis() > end);
        View screen = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();

        System.out.println("[screen] " + activity.getClass().getSimpleName());
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size, so the dialog is drawn into a canvas
        // the size of the screen, not its own.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog]");
            View dialogView = dialog.getWindow().getDecorView();
            printTexts(dialogView);
            // Drawn after the screen on the same canvas, the dialog covers the screen in the PNG
            // from the canvas origin.
            dialogView.draw(canvas);
        }
        // The path is relative to the working directory; the printed path assumes that directory
        // is the app module.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[png] app/target/app-start.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children, so only text on screen
        // is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
