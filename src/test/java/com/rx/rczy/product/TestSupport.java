/*
 * Helpers shared by the Robolectric tests: idle and await drain the main looper, and await keeps
 * polling until a condition set by a background HTTP answer holds. click and next wrap a tap or
 * the next started activity. clearFileProviderRoots empties FileProvider's static root cache
 * between tests. Screens records each activity it builds so that destroyAll can tear down those
 * still alive once a test ends.
 */
package com.rx.rczy.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared by the tests: runs the main looper, and waits for answers that come from the stand-ins. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void idle() {
        // Runs every task already posted to the main looper; under Robolectric's paused looper
        // those tasks would otherwise stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (an HTTP answer is posted from another thread). */
    public static void await(BooleanSupplier condition) {
        // Ten-second deadline. Each pass idles, checks, then sleeps 20 ms, so the condition is
        // always tested at least once, even when the deadline has already passed.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of silently ending the wait.
                throw new AssertionError(e);
            }
        }
    }

    /** A tap, then the main looper (ButterKnife's click guard opens again there). */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** The next activity started from the given one, which must be of class cls. */
    public static Intent next(Activity from, Class<?> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // When nothing was started, i is null and the next call throws NullPointerException rather
        // than failing the assertion.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** FileProvider keeps the roots of the first test's folders in a static map; each test has its own. */
    public static void clearFileProviderRoots() throws Exception {
        // Reads FileProvider's private static sCache through reflection; clearing it means roots
        // cached by one test are not reused by the next.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The activities a test opened; destroyAll() in @After ends those still alive. */
    public static final class Screens {
        private final List<ActivityController<?>> opened = new ArrayList<>();

        public <T extends Activity> T open(Class<T> cls, Intent intent) {
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            opened.add(c);
            return c.get();
        }

        public void destroyAll() {
            // Idles first so that pending posts run before teardown. Then only controllers whose
            // activity is not yet destroyed go through pause, stop and destroy.
            idle();
            for (ActivityController<?> c : opened) {
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            }
        }
    }
}
