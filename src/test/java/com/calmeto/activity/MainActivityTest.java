/*
 * Checks that MainActivity finishes and routes to LoginActivity while no user is saved, and to
 * HomeActivity once logIn() has saved the stub user. Both starts run in one test, so the second
 * sees the first's saved state.
 */
package com.calmeto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calmeto.StubServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends StubServerTest {

    private Intent start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The start screen must finish itself after routing, so it does not stay on the back
        // stack.
        assertTrue(activity.isFinishing());
        return next[0];
    }

    @Test
    public void routesToLoginOrToHomeForASavedUser() throws Exception {
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
        logIn();
        assertEquals(HomeActivity.class.getName(), start().getComponent().getClassName());
    }
}
