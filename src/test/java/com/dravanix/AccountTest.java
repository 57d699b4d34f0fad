package com.dravanix;

import static com.dravanix.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.utils.AppConfig;
import com.utils.AppHelper;
import com.utils.HttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.models.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        TestSupport.server();
        AppConfig.isLoggedIn = false;
        AppConfig.currentUser = new UserProfile("", "", "", "", "", "", "");
    }

    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    private static RegisterActivity register(String email, boolean picture) {
        RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        if (picture) {
            // Android 15 asks for the photos permission; the first tap only asks for it
            a.findViewById(R.id.iv_regis_propic).performClick();
            String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
            assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked[0]);
            shadowOf(a.getApplication()).grantPermissions(asked);
            a.findViewById(R.id.iv_regis_propic).performClick();
            Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
            Uri png = Uri.fromFile(new File("src/main/res/drawable/placeholder.png").getAbsoluteFile());
            shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(png));
        }
        String[] values = {"Ann", email, "pw1", "pw1", "555"};
        int[] ids = {R.id.et_regis_name, R.id.et_regis_email, R.id.et_regis_password,
                R.id.et_regis_cpassword, R.id.et_regis_phone};
        for (int i = 0; i < ids.length; i++) {
            field(a, ids[i]).setText(values[i]);
        }
        a.findViewById(R.id.button_register).performClick();
        return a;
    }

    private static LoginActivity login(Intent intent, String email, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        field(a, R.id.et_login_email).setText(email);
        field(a, R.id.et_login_password).setText(password);
        a.findViewById(R.id.button_login).performClick();
        return a;
    }

    @Test
    public void registerWithAndWithoutPictureThenLogIn() {
        for (String email : new String[]{"ann@example.com", "bob@example.com"}) {
            RegisterActivity a = register(email, email.startsWith("ann"));
            waitUntil(a::isFinishing);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

            LoginActivity l = login(next, email, "pw1");
            waitUntil(l::isFinishing);
            assertTrue(AppConfig.isLoggedIn);
            assertEquals("Ann", AppConfig.currentUser.getName());
            // the picked picture reached the server as the profile image
            String profile = HttpUtils.request("", new AppHelper(l).buildRequest("user_profile", 0, "", "", "", "",
                    "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null));
            assertEquals(email.startsWith("ann"), profile.contains("images/profile_"));
        }
    }

    @Test
    public void sameEmailAgainOrOneTheServerRefusesShowsEmailError() {
        Object[][] cases = {{"demo@example.com", R.string.email_already_regis}, {"ann@example", R.string.error_invalid_email}};
        for (Object[] c : cases) {
            RegisterActivity a = register((String) c[0], false);
            EditText email = field(a, R.id.et_regis_email);
            waitUntil(() -> email.getError() != null);
            assertEquals(a.getString((int) c[1]), email.getError().toString());
        }
    }

    @Test
    public void registerChecksFieldsInOrder() {
        RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        int[] ids = {R.id.et_regis_name, R.id.et_regis_email, R.id.et_regis_email,
                R.id.et_regis_password, R.id.et_regis_password, R.id.et_regis_cpassword,
                R.id.et_regis_cpassword, R.id.et_regis_phone};
        int[] errors = {R.string.enter_name, R.string.enter_email, R.string.error_invalid_email,
                R.string.enter_password, R.string.pass_end_space, R.string.enter_cpassword,
                R.string.pass_nomatch, R.string.enter_phone};
        String[] fixes = {"Ann", "ann@x ", "ann@x", "pw1 ", "pw1", "pw2", "pw1", "555"};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(R.id.button_register).performClick();
            EditText f = field(a, ids[i]);
            assertEquals(a.getString(errors[i]), String.valueOf(f.getError()));
            assertTrue(f.hasFocus());
            f.setText(fixes[i]);
        }
        TestSupport.goOffline();
        a.findViewById(R.id.button_register).performClick();
        assertEquals(a.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndLinksOpenScreens() {
        LoginActivity a = login(new Intent(), "demo@example.com", "wrong");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertTrue(!AppConfig.isLoggedIn && !a.isFinishing());

        a.findViewById(R.id.tv_login_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.tv_login_forgot).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSendsEmailOrAsksForIt() {
        ForgotPasswordActivity a = Robolectric.setupActivity(ForgotPasswordActivity.class);
        a.findViewById(R.id.button_forgot_send).performClick();
        assertEquals(a.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());

        field(a, R.id.et_forgot_email).setText("demo@example.com");
        a.findViewById(R.id.button_forgot_send).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Password reset instructions were sent to demo@example.com", ShadowToast.getTextOfLatestToast());
    }
}
