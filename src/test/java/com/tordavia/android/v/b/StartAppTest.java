/*
 * Runs the launch path under Robolectric: the splash activity is set up, the main looper's clock
 * is advanced until its delayed start fires, and the intent it started is checked to name
 * MainActivity and is then used to build that screen, whose visible texts are printed.
 */
package com.tordavia.android.v.b;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordavia.android.v.b.activity.MainActivity;
import com.tordavia.android.v.b.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its launcher does and shows the screen the splash routes to. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherRoutesToTheFirstSignUpScreenWhenNothingIsSaved() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the paused main looper 2.1 simulated seconds runs whatever the splash posted
        // with a delay up to that long. A later post would leave no started intent, and
        // next.getComponent() would throw.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The same intent is passed so MainActivity sees any extras the splash put on it.
        Activity shown = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StringBuilder texts = new StringBuilder();
        collectTexts(shown.getWindow().getDecorView(), texts);
        // Only the route is asserted; the texts are printed for reading, not checked.
        System.out.println("Started " + shown.getClass().getSimpleName() + ":" + texts);
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // An empty field shows its hint instead, so a hint of Name adds " [Name...]".
            if (text.length() > 0) out.append(" [").append(text).append(']');
            else if (hint != null) out.append(" [").append(hint).append("...]");
        }
        if (view instanceof ViewGroup) {
            // Children are walked depth-first in index order, so the texts come out in layout
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
