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
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backends;

/** The start command (README): `mvn -B test -Dtest=AppStart`. Not part of the normal test run. */
@RunWith(AppStart.Runner.class)
public class AppStart {

    /**
     * Robolectric's native graphics exist for Linux x86-64, macOS and Windows only: there the screen
     * is drawn by Android itself; elsewhere (Linux on Arm) the legacy mode runs and the PNG is drawn
     * from the views' texts and places with Java2D.
     */
    public static class Runner extends RobolectricTestRunner {
        static final boolean NATIVE = !System.getProperty("os.name").startsWith("Linux")
                || System.getProperty("os.arch").matches("amd64|x86_64");

        static {
            if (NATIVE) System.setProperty("robolectric.graphicsMode", "NATIVE");
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        Backends backends = Backends.start();
        try {
            android.content.Context app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity shown = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            View root = shown.getWindow().getDecorView();
            System.out.println("Application: " + app.getClass().getName());
            System.out.println("Activity shown: " + shown.getClass().getName());
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            if (dialogView != null) {
                System.out.println("Dialog shown: " + dialog.getClass().getName());
                collectTexts(dialogView, texts);
            }
            System.out.print(texts);
            if (Runner.NATIVE) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                root.draw(canvas);
                if (dialogView != null) {
                    canvas.drawColor(Color.argb(0x80, 0, 0, 0));
                    canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
                    dialogView.draw(canvas);
                }
                try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else {
                drawTexts(root, dialogView);
            }
            System.out.println("Screen written to target/start-screen.png");
        } finally {
            backends.shutdown();
        }
    }

    /**
     * The legacy-mode picture (its text measures are rough, so places are not kept): the screen's
     * texts, then the dialog's on a white card, one block each in its own colour and background.
     */
    private static void drawTexts(View root, View dialogView) throws Exception {
        int width = root.getWidth(), height = root.getHeight();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, width, height);
        java.awt.Font font;
        try (java.io.InputStream in = Runner.class.getResourceAsStream("/fonts/DroidSansFallback.ttf")) {
            font = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, in);
        }
        int[] y = {16};
        paintTexts(g, font, root, 16, width - 16, y);
        if (dialogView != null) {
            g.setColor(new java.awt.Color(0, 0, 0, 0x80));
            g.fillRect(0, 0, width, height);
            java.awt.image.BufferedImage card = new java.awt.image.BufferedImage(width - 32, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D c = card.createGraphics();
            c.setRenderingHints(g.getRenderingHints());
            c.setColor(java.awt.Color.WHITE);
            c.fillRect(0, 0, card.getWidth(), card.getHeight());
            int[] cardY = {16};
            paintTexts(c, font, dialogView, 16, card.getWidth() - 16, cardY);
            g.drawImage(card.getSubimage(0, 0, card.getWidth(), cardY[0]), 16, Math.max(0, (height - cardY[0]) / 2), null);
        }
        javax.imageio.ImageIO.write(image, "png", new java.io.File("target/start-screen.png"));
    }

    private static void paintTexts(java.awt.Graphics2D g, java.awt.Font font, View view, int left, int right, int[] y) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView tv = (TextView) view;
            java.awt.Font cjk = font.deriveFont(tv.getTextSize());
            java.awt.Font latin = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, Math.round(tv.getTextSize()));
            java.awt.FontMetrics metrics = g.getFontMetrics(cjk);
            java.util.List<StringBuilder> lines = new java.util.ArrayList<>();
            lines.add(new StringBuilder());
            int cx = left;
            for (char ch : tv.getText().toString().toCharArray()) {
                int w = g.getFontMetrics(cjk.canDisplay(ch) ? cjk : latin).charWidth(ch);
                if (ch == '\n' || cx + w > right) {
                    lines.add(new StringBuilder());
                    cx = left;
                }
                if (ch != '\n') {
                    lines.get(lines.size() - 1).append(ch);
                    cx += w;
                }
            }
            int blockHeight = lines.size() * metrics.getHeight() + 8;
            if (view.getBackground() instanceof android.graphics.drawable.ColorDrawable
                    || view.getBackground() instanceof android.graphics.drawable.GradientDrawable) {
                android.graphics.drawable.Drawable background = view.getBackground();
                int color = background instanceof android.graphics.drawable.ColorDrawable
                        ? ((android.graphics.drawable.ColorDrawable) background).getColor()
                        : ((android.graphics.drawable.GradientDrawable) background).getColor().getDefaultColor();
                g.setColor(new java.awt.Color(color, true));
                g.fillRect(left, y[0], right - left, blockHeight);
            }
            g.setColor(new java.awt.Color(tv.getCurrentTextColor(), true));
            int lineY = y[0] + 4 + metrics.getAscent();
            for (StringBuilder line : lines) {
                int lx = left;
                for (char ch : line.toString().toCharArray()) {
                    java.awt.Font f = cjk.canDisplay(ch) ? cjk : latin;
                    g.setFont(f);
                    g.drawString(String.valueOf(ch), lx, lineY);
                    lx += g.getFontMetrics(f).charWidth(ch);
                }
                lineY += metrics.getHeight();
            }
            y[0] += blockHeight + 8;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) paintTexts(g, font, group.getChildAt(i), left, right, y);
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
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
