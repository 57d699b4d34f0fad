/*
 * Robolectric tests for UploadFragment against the test server. setUp starts the server, marks
 * user "1" as logged in and commits the fragment into a fresh activity. rows calls the server's
 * api.php directly with only a method name, so the tests compare server state before and after an
 * upload instead of trusting the screen. The upload test walks the full path: the category spinner
 * fills, the permission is refused and then granted, an image is picked, and the submit succeeds.
 * The refusal test shows the order in which submit checks its preconditions.
 */
package app.quotes.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.models.UserProfile;

import com.dravanix.LoginActivity;
import com.dravanix.R;
import com.dravanix.TestSupport;
import com.utils.AppConfig;
import com.utils.AppHelper;
import com.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UploadFragmentTest {
    AppCompatActivity activity;
    UploadFragment upload;

    @Before
    public void open() {
        TestSupport.server();
        // Both settings are needed for submit to get past the login check; the refusal test clears
        // isLoggedIn last.
        AppConfig.isLoggedIn = true;
        AppConfig.currentUser = new UserProfile("1", "Demo User", "demo@example.com", "", "", "", "");
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        upload = new UploadFragment().newInstance(null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, upload).commitNow();
    }

    JSONArray rows(String method) throws Exception {
        // Every field but the method name is blank; the reply's "QUOTES_DIARY" array holds the
        // rows.
        String reply = HttpUtils.request(AppConfig.SERVER_URL + "api.php", new AppHelper(activity).buildRequest(method, 0,
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
        return new JSONObject(reply).getJSONArray("QUOTES_DIARY");
    }

    void click(int id) {
        upload.getView().findViewById(id).performClick();
    }

    @Test
    public void pickedImageIsUploadedAndListed() throws Exception {
        Spinner spinner = upload.getView().findViewById(R.id.spinner_upload_wallcat);
        // The spinner's adapter is set only after the categories arrive, and it must hold one
        // entry per category row.
        TestSupport.waitUntil(() -> spinner.getAdapter() != null);
        assertEquals(rows("get_category_users").length(), spinner.getCount());
        // The newest image quote's "num" is read before uploading; afterwards the newest row must
        // be one higher.
        int before = rows("get_image_quotes").getJSONObject(0).getInt("num");

        ShadowActivity shadow = shadowOf(activity);
        click(R.id.button_upload_wall_browse);
        ShadowActivity.PermissionsRequest ask = shadow.getLastRequestedPermission();
        // A result of -1 is PackageManager.PERMISSION_DENIED, which must produce the
        // cannot-use-feature toast.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{-1});
        assertEquals(activity.getString(R.string.cannot_use_feature), ShadowToast.getTextOfLatestToast());

        // Android 15 asks for the photos permission, which the user now grants
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, ask.requestedPermissions[0]);
        // Once granted at application level, the second browse click opens the picker for a
        // result.
        shadowOf(activity.getApplication()).grantPermissions(ask.requestedPermissions);
        click(R.id.button_upload_wall_browse);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/picked/1");
        // The shadow resolver serves real 8×8 PNG bytes for the picked URI, so the fragment can
        // decode a preview.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(((ImageView) upload.getView().findViewById(R.id.iv_upload_wall_submit)).getDrawable());

        TextView tags = upload.getView().findViewById(R.id.et_upload_tags);
        tags.setText("mine,new");
        click(R.id.button_upload_wall_submit);
        // The tags field being cleared marks the upload as finished, after which a dialog is
        // showing.
        TestSupport.waitUntil(() -> tags.getText().length() == 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        JSONObject newest = rows("get_image_quotes").getJSONObject(0);
        assertEquals(before + 1, newest.getInt("num"));
        // The new quote takes the first category, the spinner's default selection.
        assertEquals(rows("get_category_users").getJSONObject(0).getString("cid"), newest.getString("cat_id"));
    }

    @Test
    public void submitRefusesWhenLoggedOutWithoutImageOrOffline() {
        // The three clicks show the order of checks: login comes before the connection check, and
        // the connection check before the image check. Online with no image gives the select-image
        // toast, offline gives the connection toast, and logged out opens LoginActivity even
        // though it is still offline.
        click(R.id.button_upload_wall_submit);
        assertEquals(activity.getString(R.string.select_wallpaper), ShadowToast.getTextOfLatestToast());

        TestSupport.goOffline();
        click(R.id.button_upload_wall_submit);
        assertEquals(activity.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());

        AppConfig.isLoggedIn = false;
        click(R.id.button_upload_wall_submit);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
