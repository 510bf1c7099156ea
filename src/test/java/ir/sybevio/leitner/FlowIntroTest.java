/*
 * Checks with Robolectric that the first MainActivity launch puts a MaterialIntroView in its
 * window while R.id.cntr is still visible. Clicking that intro must remove it and set cntr to
 * GONE. A second, newly built MainActivity must then show no intro at all. findIntro searches the
 * window's view tree depth-first for the intro view.
 */
package ir.sybevio.leitner;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import co.mobiwise.materialintro.view.MaterialIntroView;
import ir.sybevio.leitner.actvities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the intro "A10" shows once over R.id.cntr on the main screen; its tap hides R.id.cntr. */
@RunWith(RobolectricTestRunner.class)
public class FlowIntroTest {

    @Test
    public void introShowsOnceAndItsTapHidesTheHint() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Advancing the main looper by 500 ms runs the tasks posted and due by then, so the intro
        // has been added before the tree is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View cntr = first.get().findViewById(R.id.cntr);
        View intro = findIntro(first.get().getWindow().getDecorView());
        assertNotNull(intro);
        assertNotEquals(View.GONE, cntr.getVisibility());

        // The click is followed by another 500 ms of looper time so that hiding cntr and removing
        // the intro have both run before the checks.
        intro.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, cntr.getVisibility());
        assertNull(findIntro(first.get().getWindow().getDecorView()));
        // The first activity is fully torn down before the second is built, so the "shown once"
        // result has to come from state that outlives the first instance.
        first.pause().stop().destroy();

        Activity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(findIntro(second.getWindow().getDecorView()));
    }

    /**
     * Depth-first, in child order, returning the first MaterialIntroView found or null when there
     * is none; the null case is what the two assertNull checks rely on.
     */
    static View findIntro(View view) {
        if (view instanceof MaterialIntroView) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findIntro(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
