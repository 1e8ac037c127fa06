/*
 * Robolectric tests of the login screen against the stub server: empty fields show their errors,
 * the stub's account leads to the home screen and is saved, and a wrong password shows the
 * server's message. Each login() call builds a fresh activity, fills both fields and presses the
 * login button.
 */
package com.calmeto.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calmeto.R;
import com.calmeto.StubServerTest;
import com.calmeto.utility.CurrentSession;
import com.calmeto.utility.PrefHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends StubServerTest {

    private LoginActivity login(String name, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.text_user_name)).setText(name);
        ((EditText) activity.findViewById(R.id.text_user_pwd)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        LoginActivity activity = login("", "");
        EditText name = activity.findViewById(R.id.text_user_name);
        // getError answers a CharSequence, so it is turned into a String before comparing with the
        // resource text.
        assertEquals(activity.getString(R.string.user_name_empty), String.valueOf(name.getError()));

        // A filled name with an empty password checks that the password's own error shows.
        activity = login(USER, "");
        EditText password = activity.findViewById(R.id.text_user_pwd);
        assertEquals(activity.getString(R.string.password_empty), String.valueOf(password.getError()));
    }

    @Test
    public void goodPairOpensHomeAndSavesTheUser() throws Exception {
        LoginActivity activity = login(USER, PASSWORD);
        Intent[] next = new Intent[1];
        // The login request finishes asynchronously, so the main looper is run until the next
        // activity is started or ten seconds pass.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(USER, CurrentSession.i().getUserName());
        // Preference slot 7 holds the user name, the same slot StubServerTest.logIn writes.
        assertEquals(USER, PrefHelper.i().readString(7));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        login(USER, "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The text comes from the stub server's data, not from the app's resources.
        assertEquals("Usuario o clave incorrecta", ShadowToast.getTextOfLatestToast());
    }
}
