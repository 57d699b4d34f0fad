/*
 * Checks the typed email and password locally and, if the device is online, sends a "user_login"
 * request through LoginTask. The progress dialog opens in the task's onStart and closes in
 * onResult. onResult then stores the user and closes the screen, shows the server's message, or
 * shows a generic server error. The register and forgot-password links only start their screens.
 */
package com.dravanix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.LoginCallback;
import app.models.UserProfile;
import app.quotes.LoginTask;

import com.utils.AppConfig;
import com.utils.AppHelper;

/**
 * Logs in with email and password; on success the user is kept in AppConfig and the screen closes.
 */
public class LoginActivity extends AppCompatActivity {

    AppHelper helper;
    ProgressDialog progressDialog;
    EditText emailField, passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        helper = new AppHelper(this);
        helper.applyNavBar(getWindow());
        helper.applyStatusBar(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so back can't dismiss the dialog before onResult does.
        progressDialog.setCancelable(false);

        emailField = findViewById(R.id.et_login_email);
        passwordField = findViewById(R.id.et_login_password);
        Button loginButton = findViewById(R.id.button_login);
        TextView registerText = findViewById(R.id.tv_login_register);
        TextView forgotText = findViewById(R.id.tv_login_forgot);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs before the network check, so bad input shows field errors even
                // when offline.
                if (validateInputs()) {
                    if (helper.isNetworkAvailable()) {
                        login();
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    private boolean validateInputs() {
        EditText focusView = null;
        String email = emailField.getText().toString();
        if (email.trim().isEmpty()) {
            emailField.setError(getString(R.string.enter_email));
            focusView = emailField;
        } else if (!email.contains("@") || email.contains(" ")) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
        } else if (passwordField.getText().toString().isEmpty()) {
            passwordField.setError(getString(R.string.enter_password));
            focusView = passwordField;
        } else
            return true;

        // Each failing branch sets focusView, so it is never null here.
        focusView.requestFocus();
        return false;
    }

    private void login() {
        // Captured when the request starts, so the stored profile keeps the address that was sent
        // even if the field is edited while waiting.
        final String email = emailField.getText().toString();
        new LoginTask(new LoginCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String successCode, String message, String userId, String userName) {
                progressDialog.dismiss();
                // Any result other than "1" ends in the generic error, whatever successCode holds;
                // after that, successCode "1" marks success.
                if (!result.equals("1")) {
                    Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                } else if (successCode.equals("1")) {
                    AppConfig.isLoggedIn = true;
                    // Only the id, the name and the sent email are known after login; the other
                    // profile fields start empty.
                    AppConfig.currentUser = new UserProfile(userId, userName, email, "", "", "", "");
                    finish();
                } else {
                    helper.showMessage(message);
                }
            }
        }, helper.buildRequest("user_login", 0, "", "", "", "", "", "", "", "", "", email, passwordField.getText().toString(), "", "", "", "", null)).execute();
    }
}
