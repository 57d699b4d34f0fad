/*
 * Wraps a Context, and optionally an ItemClickListener, to give screens common actions: a
 * connectivity check, multipart API bodies for HttpUtils, dialogs and toasts, system bar colours,
 * resolving a picked image Uri to a file path, and sharing a file. handleSessionOut clears
 * AppConfig's login fields before its dialog leads on to openLogin. The Activity constructor
 * leaves the listener null, so handleEvent does nothing for helpers built that way.
 */
package com.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dravanix.LoginActivity;
import com.dravanix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.callbacks.ItemClickListener;
import app.models.UserProfile;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The helpers the screens share: network state, API requests, messages and dialogs.
 */
public class AppHelper {
    // The permission that lets a picked image's file be read: from Android 13 on, the system
    // grants READ_MEDIA_IMAGES and never WRITE_EXTERNAL_STORAGE.
    public static final String STORAGE_PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * This is an Activity when the first constructor is used; shareFile checks the Context's kind
     * to decide whether the chooser needs a new task.
     */
    private Context context;
    private ItemClickListener listener;

    public AppHelper(Activity activity) {
        this.context = activity;
    }

    public AppHelper(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing ConnectivityManager and a null active network give false.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * The body of an API call: the method name, the page and the fields that are not empty, with
     * the file as the "image" part when one is given.
     */
    public RequestBody buildRequest(String method, int page, String quoteId, String searchText,
                                    String param4, String catId, String type, String tags,
                                    String param8, String param9, String param10, String email,
                                    String password, String name, String phone, String userId,
                                    String param16, File file) {
        // The FORM type makes the body multipart/form-data.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("method", method);
        builder.addFormDataPart("page", String.valueOf(page));
        // names and values are parallel arrays, so index i of one pairs with index i of the other
        // and both must change together. For example, quoteId at index 0 is sent under the key
        // "quote_id".
        String[] names = {"quote_id", "search_text", "param4", "cat_id", "type", "tags", "param8",
                "param9", "param10", "email", "password", "name", "phone", "user_id", "param16"};
        String[] values = {quoteId, searchText, param4, catId, type, tags, param8, param9, param10,
                email, password, name, phone, userId, param16};
        for (int i = 0; i < names.length; i++) {
            // Null and empty values are both skipped, so callers pass "" for unused slots and
            // those keys never reach the server.
            if (values[i] != null && !values[i].isEmpty()) {
                builder.addFormDataPart(names[i], values[i]);
            }
        }
        if (file != null) {
            builder.addFormDataPart("image", file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file));
        }
        return builder.build();
    }

    public void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The server has ended the session: the user is logged out, told why, and sent to log in.
     */
    public void handleSessionOut(String message) {
        // The state is cleared before the dialog appears, so anything reading AppConfig while it
        // is shown already sees a logged-out user.
        AppConfig.isLoggedIn = false;
        AppConfig.currentUser = new UserProfile("", "", "", "", "", "", "");
        // The dialog can't be cancelled, so OK is the only way out, and OK always opens the login
        // screen.
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> openLogin())
                .show();
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        // The intent carries "from" = "app" for LoginActivity to read.
        intent.putExtra("from", "app");
        context.startActivity(intent);
    }

    public void applyStatusBar(Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public void applyNavBar(Window window) {
        window.setNavigationBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public boolean isDarkMode() {
        // uiMode is masked down to its night bits, so both UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED give false.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The file path of a picked image: the file itself, the media store's path, or else a copy of
     * the content in the app's cache.
     */
    public String getPathFromUri(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The provider is asked for the DATA column. A provider without that column, or a path
        // that no longer exists on disk, falls through to the copy below.
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // A failed query is only logged, so the copy below still runs.
            e.printStackTrace();
        }
        // The timestamp in the name keeps copies from overwriting each other. The copy always ends
        // in .jpg, whatever the content, and stays in the cache directory.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        // If openInputStream returns null, in.read throws, and the catch below turns that into "".
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // "" means no path could be obtained, so callers have to check for it.
            return "";
        }
    }

    /**
     * Hands an item's event ("list", "share", ...) to the listener given at construction.
     */
    public void handleEvent(int position, String eventName, Activity activity) {
        // The position and event name pass straight through to the listener given at construction.
        if (listener != null) {
            listener.onItemClick(position, eventName);
        }
    }

    public void shareFile(String path) {
        // The authority is the package name plus ".fileprovider", so it must match a declared
        // FileProvider. getUriForFile throws if the file lies outside the paths that provider
        // exposes.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // This lets the chosen app read the content Uri without holding a storage permission of
        // its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * The banner slot stays hidden while ads are off.
     */
    public void loadBannerAd(LinearLayout container) {
        // The check is tied to the native-ad flag; when that flag is true, the container is left
        // untouched.
        if (!AppConfig.showNativeAds) {
            container.setVisibility(View.GONE);
        }
    }
}
