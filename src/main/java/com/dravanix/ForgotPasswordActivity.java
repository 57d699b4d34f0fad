/*
 * Password-reset screen that collects an email address and sends a "forgot_pass" request through
 * DiaryStatusRetryTask. The button handler checks the network first, then checks that the trimmed
 * email is not blank, and shows a toast when either check fails. The request's callback shows the
 * progress dialog when it starts and dismisses it when it ends. On success it displays the
 * server's message; otherwise it shows a generic server-error toast.
 */
package com.dravanix;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.quotes.DiaryStatusRetryTask;
import app.callbacks.RequestListener;

import com.utils.AppHelper;

public class ForgotPasswordActivity extends AppCompatActivity {

    AppHelper helper;
    EditText emailEdit;
    Button sendButton;
    Toolbar toolbar;
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);
        toolbar = findViewById(R.id.toolbar_forgostpass);

        helper = new AppHelper(this);
        helper.applyNavBar(getWindow());
        helper.applyStatusBar(getWindow());
        toolbar.setTitle(getString(R.string.forgot_pass));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Unlike the about screen, this dialog keeps the default and can be cancelled.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        TextView tv = findViewById(R.id.tv);
        final TextView tvinfo = findViewById(R.id.tv1);
        sendButton = findViewById(R.id.button_forgot_send);
        emailEdit = findViewById(R.id.et_forgot_email);

        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tvinfo.setTypeface(tvinfo.getTypeface(), Typeface.BOLD);
        sendButton.setTypeface(sendButton.getTypeface(), Typeface.BOLD);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper.isNetworkAvailable()) {
                    // The blank check uses the trimmed text, but the untrimmed text is what gets
                    // sent.
                    if (!emailEdit.getText().toString().trim().isEmpty())
                        requestPasswordReset(emailEdit.getText().toString());
                    else
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();


            }
        });
    }

    private void requestPasswordReset(String email) {

        DiaryStatusRetryTask task = new DiaryStatusRetryTask(new RequestListener() {
            @Override
            public void onResult(String success, String verifyStatus, String message) {

                progressDialog.dismiss();
                // Success "1" shows the server-supplied message; any other value gets the fixed
                // error toast.
                if (success.equals("1"))
                    helper.showMessage(message);
                else

                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, helper.buildRequest("forgot_pass", 0, "", "", "", "", "", "", "", "", "", email, "", "", "", "", "", null));

        task.execute();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts as the back button.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
