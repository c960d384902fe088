/*
 * Launches the app's launcher activity under Robolectric with the backends started, then reports
 * what is on screen. It prints the application and activity classes and every visible text,
 * including those of a showing dialog, and saves a PNG rendering. collectTexts walks the view tree
 * depth first. The picture is the decor view, then a dimmed overlay with the dialog centred on
 * top. The backends are shut down in finally, whether or not rendering succeeds.
 */
package com.rx.rczy.product;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.example.rczyclientapp.main.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backends;

/** The start command (README): `mvn -B test -Dtest=AppStart`. Not part of the normal test run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backends backends = Backends.start();
        try {
            android.content.Context app = RuntimeEnvironment.getApplication();
            // The manifest's launcher intent starts the splash the same way a launch from the home
            // screen would.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity shown = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            View root = shown.getWindow().getDecorView();
            System.out.println("Application: " + app.getClass().getName());
            System.out.println("Activity shown: " + shown.getClass().getName());
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that was created but is no longer showing is left out of both the text list
            // and the picture.
            View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            if (dialogView != null) {
                System.out.println("Dialog shown: " + dialog.getClass().getName());
                collectTexts(dialogView, texts);
            }
            System.out.print(texts);
            // Drawing real pixels into this bitmap relies on the NATIVE graphics mode set on the
            // class.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (dialogView != null) {
                // Half-transparent black dims the page like a dialog backdrop. The dialog is then
                // drawn centred by moving the canvas origin by half the size difference.
                canvas.drawColor(Color.argb(0x80, 0, 0, 0));
                canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/start-screen.png");
        } finally {
            backends.shutdown();
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A hidden view prunes its whole subtree, and empty texts are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  text: ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }
}
