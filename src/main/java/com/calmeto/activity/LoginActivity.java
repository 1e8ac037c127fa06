/*
 * Login screen: it takes a user name and password, which can be prefilled from the username and
 * password extras, checks that neither is empty, and sends both with the device's unique id to the
 * validation endpoint. A token of "OK" stores the credentials as the session's UserData, writes
 * the user name to preferences and opens the home screen; any other token is shown as a toast. The
 * player screens later send this stored UserData when they validate content.
 */
package com.calmeto.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeto.R;
import com.calmeto.modal.LoginResponse;
import com.calmeto.modal.UserData;
import com.calmeto.utility.Constants;
import com.calmeto.utility.CurrentSession;
import com.calmeto.utility.PrefHelper;
import com.calmeto.utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends Activity {

    /**
     * Public Intent extra keys used to prefill the two fields.
     */
    public static final String USER_NAME = "username";
    public static final String PASSWORD = "password";
    private EditText userName;
    private EditText password;
    private Button login;

    private String deviceId;
    Constants constants;
    private static SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Shows the soft keyboard as soon as the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        initViews();
        initViewsWithData();
    }

    private void initViews() {
        userName = findViewById(R.id.text_user_name);
        password = findViewById(R.id.text_user_pwd);

        if (getIntent().hasExtra(USER_NAME)) {
            userName.setText(getIntent().getStringExtra(USER_NAME));
        }

        if (getIntent().hasExtra(PASSWORD)) {
            password.setText(getIntent().getStringExtra(PASSWORD));
        }

        // The keyboard's Done action on the password field submits the form like the login button.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        login = findViewById(R.id.btn_login);
    }

    private void initViewsWithData() {
        // The device id is worked out once when the screen is created and sent with every login
        // attempt.
        deviceId = Utils.getUniqueId(getApplicationContext());
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {

        final String userNameData = userName.getText().toString();
        final String userPwdData = password.getText().toString();

        if (isUserInputValid(userNameData, userPwdData)) {
            startLogin(userNameData, userPwdData);
        }
    }

    /**
     * Checks the user name first, so when both are empty only the user name gets the error and the
     * focus. Only empty strings fail; spaces count as input.
     */
    private boolean isUserInputValid(String userNameData, String userPwdData) {
        if (userNameData.length() == 0) {
            userName.requestFocus();
            userName.setError(getString(R.string.user_name_empty));
            return false;
        }

        if (userPwdData.length() == 0) {
            password.requestFocus();
            password.setError(getString(R.string.password_empty));
            return false;
        }
        return true;
    }


    private void startLogin(final String userNameData, final String userPwdData) {
        // The keyboard is hidden before the network call starts.
        Utils.hideKeyboard(this);
        Call<LoginResponse> call = CurrentSession.i().apiInterface.validateUsername(userNameData, userPwdData, deviceId);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // A null body, as from an error status, gives a generic toast.
                if (response.body() == null) {
                    Toast.makeText(LoginActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                String responseData = response.body().getToken();
                // Any value other than "OK" is shown to the user as the server's message.
                if (responseData.equals("OK")) {
                    UserData userData = new UserData();
                    userData.setUserName(userNameData);
                    userData.setPassword(userPwdData);
                    userData.setDeviceId(deviceId);
                    // The credentials are kept in the session so the player screens can revalidate
                    // without asking the user again.
                    CurrentSession.i().localData.setUserData(userData);
                    PrefHelper.i().writeString(7, userNameData);
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(LoginActivity.this, responseData, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Failures are logged with an empty tag and answered with a generic toast.
                Log.d("", "onFailure: " + t);
                Toast.makeText(LoginActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
