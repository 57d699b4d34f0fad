/*
 * Collects a new account's name, email, password, confirmation, phone and an optional profile
 * picture, and sends them to the server as a "user_register" request. The register button runs
 * validateInputs, which stops at the first bad field, then checks the network before calling
 * register. Tapping the picture checks storage permission and opens an image chooser;
 * onActivityResult stores the chosen file path in imagePath, which register attaches as a file. A
 * successful response opens LoginActivity and closes this screen.
 */
package com.dravanix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.callbacks.UserIdCallback;
import app.quotes.UserIdStatusTask;

import com.makeramen.roundedimageview.RoundedImageView;
import com.utils.AppHelper;

import okhttp3.RequestBody;

import java.io.File;
import java.io.IOException;

public class RegisterActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    EditText nameField, emailField, passwordField, confirmPasswordField, phoneField;
    RoundedImageView profileImage;
    TextView signInText;
    Button registerButton;
    /**
     * Request code that ties the chooser result back to onActivityResult.
     */
    private int imageRequestCode = 1;
    /**
     * Empty means no picture was chosen, and register then sends no file.
     */
    private String imagePath = "";

    AppHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        helper = new AppHelper(this);
        helper.applyNavBar(getWindow());
        helper.applyStatusBar(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.registering));
        progressDialog.setCancelable(false);

        profileImage = (RoundedImageView) findViewById(R.id.iv_regis_propic);
        signInText = (TextView) findViewById(R.id.tv_regis_signin);
        registerButton = (Button) findViewById(R.id.button_register);

        nameField = (EditText) findViewById(R.id.et_regis_name);
        emailField = (EditText) findViewById(R.id.et_regis_email);
        passwordField = (EditText) findViewById(R.id.et_regis_password);
        confirmPasswordField = (EditText) findViewById(R.id.et_regis_cpassword);
        phoneField = (EditText) findViewById(R.id.et_regis_phone);

        TextView tv = (TextView) findViewById(R.id.tv);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);

        signInText.setTypeface(signInText.getTypeface(), Typeface.BOLD);

        registerButton.setTypeface(registerButton.getTypeface(), Typeface.BOLD);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) {
                    openImageChooser();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInputs()) {
                    if (helper.isNetworkAvailable()) {
                        register();
                    } else {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        signInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Returns true when the permission is already held. On API 23 and above a missing permission
     * is requested with request code 102 and false is returned, so this tap does not open the
     * chooser; below 23 permissions are granted at install, so it returns true.
     */
    private Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, AppHelper.STORAGE_PERMISSION)
                != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{AppHelper.STORAGE_PERMISSION},
                        102);
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    private boolean isValidEmail(String email) {
        return (email.contains("@") && !email.contains(" "));
    }

    /**
     * An empty imagePath leaves the file null. The progress dialog is shown in onStart and
     * dismissed first in onResult for every outcome.
     */
    private void register() {
        if (helper.isNetworkAvailable()) {

            File file = null;
            if (!imagePath.equals("")) {
                file = new File(imagePath);
            }
            RequestBody apiRequest = helper.buildRequest("user_register", 0, "", "", "", "", "normal", "", "", "", "", emailField.getText().toString(), passwordField.getText().toString(), nameField.getText().toString(), phoneField.getText().toString(), "", "", file);
            new UserIdStatusTask(new UserIdCallback() {
                @Override
                public void onResult(String result, String resultCode, String resultMsg, String id) {
                    progressDialog.dismiss();
                    if (result.equals("1")) {
                        switch (resultCode) {
                            // Code "1" is success: CLEAR_TOP removes screens above an existing
                            // LoginActivity, and this activity finishes.
                            case "1":
                                Toast.makeText(RegisterActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("from", "");
                                startActivity(intent);
                                finish();
                                break;
                            case "-1":
                                helper.showErrorDialog(getString(R.string.error_unauth_access), resultMsg);
                                break;
                            default:
                                // Server messages containing "already" or "Invalid email format"
                                // are shown as an error on the email field; any other message goes
                                // to a general message.
                                if (resultMsg.contains("already") || resultMsg.contains("Invalid email format")) {
                                    emailField.setError(getResources().getString(resultMsg.contains("already") ? R.string.email_already_regis : R.string.error_invalid_email));
                                    emailField.requestFocus();
                                } else {
                                    helper.showMessage(resultMsg);
                                }
                                break;
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }
            }, apiRequest).execute();
        } else {
            helper.showMessage(getString(R.string.err_internet_not_conn));
        }
    }

    private void openImageChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), imageRequestCode);
    }

    /**
     * Checks fields top to bottom and reports only the first failure, setting its error and moving
     * focus there. Name, email and phone are trimmed before the empty check, but the email format
     * and password checks use the raw text, so an email with a trailing space fails isValidEmail
     * and a password ending in a space is refused.
     */
    private Boolean validateInputs() {
        View focusView = null;
        if (nameField.getText().toString().trim().isEmpty()) {
            nameField.setError(getResources().getString(R.string.enter_name));
            focusView = nameField;
        } else if (emailField.getText().toString().trim().isEmpty()) {
            emailField.setError(getResources().getString(R.string.enter_email));
            focusView = emailField;
        } else if (!isValidEmail(emailField.getText().toString())) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
        } else if (passwordField.getText().toString().isEmpty()) {
            passwordField.setError(getResources().getString(R.string.enter_password));
            focusView = passwordField;
        } else if (passwordField.getText().toString().endsWith(" ")) {
            passwordField.setError(getResources().getString(R.string.pass_end_space));
            focusView = passwordField;
        } else if (confirmPasswordField.getText().toString().isEmpty()) {
            confirmPasswordField.setError(getResources().getString(R.string.enter_cpassword));
            focusView = confirmPasswordField;
        } else if (!(passwordField.getText().toString().equals(confirmPasswordField.getText().toString()))) {
            confirmPasswordField.setError(getResources().getString(R.string.pass_nomatch));
            focusView = confirmPasswordField;
        } else if (phoneField.getText().toString().trim().isEmpty()) {
            phoneField.setError(getResources().getString(R.string.enter_phone));
            focusView = phoneField;
        } else
            return true;

        // Reached only from one of the failing branches above, each of which sets focusView, so it
        // is not null here.
        focusView.requestFocus();
        return false;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful chooser result that carries a URI; cancelling leaves the
        // previous picture and path unchanged.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uriImage = data.getData();
            // The path is stored before decoding, so if the bitmap fails to load the path is still
            // sent while the preview stays unchanged.
            imagePath = helper.getPathFromUri(uriImage);
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);
                profileImage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


}
