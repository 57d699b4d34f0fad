/*
 * Robolectric test for the About screen. It checks that the version, the support email, the email
 * card and the HTML description appear once the details load from the server. It then empties
 * AppConfig.aboutItem and goes offline, and a second activity must still show the same values.
 * They therefore come from neither the static field nor the network.
 */
package com.dravanix;

import static com.dravanix.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.models.AboutItem;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Version text, email text, visible email card, and the HTML passed to loadDataWithBaseURL are
     * all checked.
     */
    private static void assertShown(AcitivityAbout a) {
        assertEquals("1.0", ((TextView) a.findViewById(R.id.textView_about_appversion)).getText().toString());
        assertEquals("support@example.com", ((TextView) a.findViewById(R.id.textView_about_email)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_email).getVisibility());
        WebView web = a.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Quotes to read"));
    }

    @Test
    public void showsServerDetailsThenTheSameOfflineInANewProcess() {
        TestSupport.server();
        Robolectric.setupContentProvider(PicassoProvider.class);
        AcitivityAbout a = Robolectric.setupActivity(AcitivityAbout.class);
        View card = a.findViewById(R.id.ll_email);
        // The details arrive asynchronously, and the email card becomes visible only then.
        waitUntil(() -> card.getVisibility() == View.VISIBLE);
        assertShown(a);

        // a new process starts with empty details
        AppConfig.aboutItem = new AboutItem("", "", "", "", "", "", "", "", "", "");
        // With both the static field empty and no network, a passing second check shows the
        // details were kept elsewhere.
        TestSupport.goOffline();
        assertShown(Robolectric.setupActivity(AcitivityAbout.class));
    }
}
