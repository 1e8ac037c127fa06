package com.calmeto.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.calmeto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyFieldsShowTheirErrors() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.text_user_name);
        EditText password = activity.findViewById(R.id.text_user_pwd);

        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(activity.getString(R.string.user_name_empty), String.valueOf(name.getError()));

        name.setText("demo");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(activity.getString(R.string.password_empty), String.valueOf(password.getError()));
    }
}
