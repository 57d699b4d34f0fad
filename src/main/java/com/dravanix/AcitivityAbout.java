/*
 * About screen that fills its views from the shared AppConfig.aboutItem. When the network is up,
 * onCreate runs AppDetailsTask. Its callback calls populateViews and records in the session that
 * the about data has loaded. Offline, populateViews runs only if that session flag was set by an
 * earlier successful load; otherwise the layout's own contents stay. populateViews shows each
 * contact card only for a non-blank value, loads the logo with Picasso, and renders the
 * description as HTML in a WebView whose text colour follows dark mode.
 */
package com.dravanix;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.quotes.AppDetailsTask;
import app.interfaces.AppDetailsListener;

import com.squareup.picasso.Picasso;
import com.utils.AppConfig;
import com.utils.AppHelper;
import com.utils.SessionManager;

public class AcitivityAbout extends AppCompatActivity {

    AppHelper helper;
    com.utils.SessionManager session;
    ProgressDialog progressDialog;

    WebView webView;
    TextView appNameText, siteText, emailText, versionText, contactText, companyText;
    ImageView logoImage;
    CardView emailCard, websiteCard, companyCard, contactCard;
    Toolbar toolbar;

    /**
     * Copied from AppConfig.aboutItem by populateViews each time it runs.
     */
    String appName, logoUrl, appVersion, companyName, description, emailAddress, siteUrl, contact, extraInfo, additionalInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        session = new com.utils.SessionManager(AcitivityAbout.this);
        helper = new AppHelper(AcitivityAbout.this);
        helper.applyStatusBar(getWindow());
        helper.applyNavBar(getWindow());
        toolbar = findViewById(R.id.toolbar_about);
        toolbar.setTitle(getString(R.string.menu_about));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(AcitivityAbout.this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user waits until the request callback dismisses the dialog.
        progressDialog.setCancelable(false);
        webView = (WebView) findViewById(R.id.webView);
        appNameText = findViewById(R.id.textView_about_appname);
        emailText = findViewById(R.id.textView_about_email);
        siteText = findViewById(R.id.textView_about_site);
        companyText = findViewById(R.id.textView_about_company);
        contactText = findViewById(R.id.textView_about_contact);
        versionText = findViewById(R.id.textView_about_appversion);
        logoImage = findViewById(R.id.iv_about_logo);
        emailCard = findViewById(R.id.ll_email);
        websiteCard = findViewById(R.id.ll_website);
        contactCard = findViewById(R.id.ll_contact);
        companyCard = findViewById(R.id.ll_company);


        // Online, the fetch runs first and populateViews waits for its callback; offline with no
        // earlier successful load, nothing is populated.
        if (helper.isNetworkAvailable())
            loadAppDetails();
        else {
            if (session.isAboutLoaded())
                populateViews();
        }
    }

    public void populateViews() {
        appName = AppConfig.aboutItem.getAppName();
        logoUrl = AppConfig.aboutItem.getAppLogo();
        description = AppConfig.aboutItem.getAppDescription();
        appVersion = AppConfig.aboutItem.getAppVersion();
        companyName = AppConfig.aboutItem.getCompany();
        contact = AppConfig.aboutItem.getContact();
        emailAddress = AppConfig.aboutItem.getEmail();
        siteUrl = AppConfig.aboutItem.getWebsite();
        extraInfo = AppConfig.aboutItem.getExtraInfo();
        additionalInfo = AppConfig.aboutItem.getAdditionalInfo();


        appNameText.setText(appName);
        // Cards are made visible only for non-blank values, so a value of only spaces counts as
        // empty; each field must be a non-null string because trim() is called on it.
        if (!emailAddress.trim().isEmpty()) {
            emailCard.setVisibility(View.VISIBLE);
            emailText.setText(emailAddress);
        }
        if (!siteUrl.trim().isEmpty()) {
            websiteCard.setVisibility(View.VISIBLE);
            siteText.setText(siteUrl);
        }
        if (!companyName.trim().isEmpty()) {
            companyCard.setVisibility(View.VISIBLE);
            companyText.setText(companyName);
        }
        if (!contact.trim().isEmpty()) {
            contactCard.setVisibility(View.VISIBLE);
            contactText.setText(contact);
        }
        // A blank version leaves whatever text the layout already holds.
        if (!appVersion.trim().isEmpty())
            versionText.setText(appVersion);
        // A blank logo hides the image; otherwise the path is appended to AppConfig.imageBaseUrl,
        // so base "B" and logo "logo.png" load "Blogo.png".
        if (logoUrl.trim().isEmpty())
            logoImage.setVisibility(View.GONE);
        else
            Picasso.get().load(AppConfig.imageBaseUrl + logoUrl).into(logoImage);

        String text;
        // The description is inserted as raw HTML; the two branches differ only in body text
        // colour, white in dark mode and black otherwise, marked !important so it wins over
        // ordinary style rules in the description.
        if (helper.isDarkMode()) {
            text = "<html><head>"
                    + "<style> body{color:#fff !important;text-align:left}</style>"
                    + "</head><body>"
                    + description
                    + "</body></html>";
        } else {
            text = "<html><head>"
                    + "<style> body{color:#000 !important;text-align:left}</style>"
                    + "</head><body>"
                    + description
                    + "</body></html>";
        }
        // Transparent so the activity's own background shows behind the HTML.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The first argument serves as the base for any relative links in the description, and the
        // empty string is the history URL.
        webView.loadDataWithBaseURL("blarg://ignored", text, "text/html;charset=UTF-8", "utf-8", "");
    }

    private void loadAppDetails() {
        AppDetailsTask task = new AppDetailsTask(new AppDetailsListener() {
            @Override
            public void onEnd(String success, String message, String settingsString) {
                // Dismissed before any branching so the dialog closes on every outcome, including
                // failures.
                progressDialog.dismiss();
                // Only success "1" does more; inside it, message "-2" goes to the session-out
                // handler and "-1" to the unauthorized-access dialog, both with settingsString,
                // while any other message counts as data ready.
                if (success.equals("1")) {
                    if (!message.equals("-1") && !message.equals("-2")) {
                        populateViews();
                        // Set only after a successful populate, which lets a later offline launch
                        // reuse the loaded values.
                        session.setAboutLoaded();
                    } else {
                        if (message.equals("-2"))
                            helper.handleSessionOut(settingsString);
                        else
                            helper.showErrorDialog(getString(R.string.error_unauth_access), settingsString);
                    }
                }
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, helper.buildRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
        task.execute();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
