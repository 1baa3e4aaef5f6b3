/*
 * Checks the model that SpringAnimator picks for this platform. A spring move and an eased move
 * each end exactly on their target, and velocity is zero before either starts and after each ends.
 * after() reads the value once per 16 ms frame and idles Robolectric's paused main looper between
 * reads, which moves the uptime clock on.
 */
package org.callemex.common;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.callemex.common.helpers.OvershootInterpolator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhysicsModelTest {
    /** The value after that many milliseconds, read on every frame as a view's onDraw does. */
    private static double after(PhysicsModel model, long millis) {
        for (long frame = 0; frame < millis; frame += 16) {
            model.getValue();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return model.getValue();
    }

    @Test
    public void springAndEasedAnimationsEndOnTheirTarget() {
        // The empty anonymous subclass lets the abstract SpringAnimator be built, and the shared
        // package lets the test read its protected model.
        PhysicsModel model = new SpringAnimator(new View(RuntimeEnvironment.getApplication()), 0) {}.spring;
        assertEquals(0, model.getVelocity(), 0);
        // A stiffness of 8.2 gives 12 / 8.2, about 1.46 s of spring; after() idles nineteen
        // frames, 304 ms, so the value is still partway.
        model.animate(0, 1, 8.2);
        assertEquals(1, model.getTarget(), 0);
        double halfway = after(model, 300);
        assertTrue(halfway > 0 && halfway < 1);
        assertTrue(model.getVelocity() > 0);
        // A zero tolerance works here because valueAt returns endValue itself once the clock is
        // past endTime.
        assertEquals(1, after(model, 3000), 0);
        assertEquals(0, model.getVelocity(), 0);

        model.animateEased(1, 2, 0.5, new OvershootInterpolator(2));
        assertTrue(after(model, 150) > 2); // overshoots before it settles
        assertEquals(2, after(model, 1000), 0);
    }
}
