package com.calmeto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.activity.LoginActivity;
import com.calmeto.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as a user would, against the stub server, and prints each screen it reaches with
 * the texts it shows. Not part of the test run; start it with (see README):
 * mvn test -Dtest=AppLauncher [-Dlogin=NAME:PASSWORD]
 * With -Dlogin the login screen is filled in and submitted.
 */
public class AppLauncher extends StubServerTest {

    @Test
    public void launch() throws Exception {
        String login = System.getProperty("login", "");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int screens = 0; screens < 5; screens++) {
            Activity current = activity;
            Intent[] next = new Intent[1];
            try {
                waitFor(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null);
            } catch (AssertionError settled) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next[0]).setup().get();
            System.out.println("screen: " + type.getSimpleName());
            if (activity instanceof LoginActivity && login.contains(":")) {
                ((EditText) activity.findViewById(R.id.text_user_name)).setText(login.substring(0, login.indexOf(':')));
                ((EditText) activity.findViewById(R.id.text_user_pwd)).setText(login.substring(login.indexOf(':') + 1));
                activity.findViewById(R.id.btn_login).performClick();
            }
        }
        System.out.println("reached: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
