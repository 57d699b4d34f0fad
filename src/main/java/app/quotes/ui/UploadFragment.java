/*
 * Lets a logged-in user upload an image quote: choose an image, pick a category from a list
 * fetched from the server, add tags, and submit. onCreateView loads the categories and wires the
 * controls. The browse button and the preview both pass the storage-permission check before
 * opening the system picker, and onActivityResult or an "image" argument sets imagePath and the
 * preview. Submit checks login, network and a non-empty imagePath, then uploadImage sends the file
 * with categoryId and the tags, and clears the form after success. loadingDialog covers both the
 * category fetch and the upload.
 */
package app.quotes.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import app.callbacks.CategoryCallback;
import app.callbacks.RequestListener;
import app.models.Category;
import app.quotes.CategoryListTask;
import app.quotes.QuotesFetchTask;

import com.dravanix.R;
import com.utils.AppConfig;
import com.utils.AppHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UploadFragment extends Fragment {

    private AppCompatEditText tagsInput;
    private AppCompatButton browseButton;
    private AppCompatButton submitButton;
    private ImageView previewImage;

    private Spinner categorySpinner;
    /**
     * categoryNames feeds the spinner and categoryIds holds the matching ids at the same
     * positions, so a spinner position maps directly to an id.
     */
    private ArrayList<String> categoryNames;
    private ArrayList<String> categoryIds;
    /**
     * Stays null until the category list loads; it is then set to the first id and updated on each
     * spinner selection.
     */
    private String categoryId;
    private AppHelper apiClient;

    private ProgressDialog loadingDialog;
    private ProgressDialog initialDialog;

    /**
     * Decoded only for the preview; the upload reads the file at imagePath.
     */
    private Bitmap selectedBitmap;
    private int imageRequestCode = 1;
    /**
     * An empty string means no image is chosen; submit refuses to upload in that state, and a
     * successful upload resets it to empty.
     */
    private String imagePath = "";

    /**
     * The path is stored only when non-null, but an arguments Bundle is always attached, so
     * onCreateView can read it without a null check on the Bundle.
     */
    public UploadFragment newInstance(String path) {
        UploadFragment f = new UploadFragment();
        Bundle args = new Bundle();
        if (path != null) {
            args.putString("image", path);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_uploads, container, false);
        apiClient = new AppHelper(getActivity());

        initialDialog = new ProgressDialog(getActivity());
        initialDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        initialDialog.setCancelable(false);

        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);

        browseButton = (AppCompatButton) rootView.findViewById(R.id.button_upload_wall_browse);
        submitButton = (AppCompatButton) rootView.findViewById(R.id.button_upload_wall_submit);

        tagsInput = (AppCompatEditText) rootView.findViewById(R.id.et_upload_tags);
        previewImage = (ImageView) rootView.findViewById(R.id.iv_upload_wall_submit);

        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();
        categorySpinner = (Spinner) rootView.findViewById(R.id.spinner_upload_wallcat);
        // Without a network connection the spinner stays empty and categoryId stays null.
        if (apiClient.isNetworkAvailable()) {
            loadCategories();
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }


        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkStoragePermission()) {
                    openImagePicker();
                }
            }
        });

        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkStoragePermission()) {
                    openImagePicker();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConfig.isLoggedIn) {
                    if (apiClient.isNetworkAvailable()) {
                        if (!imagePath.equals("")) {
                            uploadImage(imagePath);
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_wallpaper), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    apiClient.openLogin();
                }
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                categoryId = categoryIds.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // A path passed in the arguments is wrapped as a file Uri, converted back to a path with
        // the same helper the picker result uses, and previewed. If decoding fails, imagePath is
        // still set and the preview stays unchanged.
        if (getArguments().getString("image") != null) {
            String image = getArguments().getString("image");
            Uri path_uri = Uri.fromFile(new File(image));
            imagePath = apiClient.getPathFromUri(path_uri);
            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), path_uri);
                previewImage.setImageBitmap(selectedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rootView;
    }

    /**
     * The dialog shown in onStart is dismissed only while the fragment is attached. Error code "1"
     * fills the parallel lists and the spinner, "-1" and "-2" go to the unauthorized and
     * session-out handlers, and any other code is ignored.
     */
    private void loadCategories() {
        new CategoryListTask(new CategoryCallback() {
            @Override
            public void onStart() {
                loadingDialog.show();
            }

            @Override
            public void onResult(String error, String errorCode, String message, ArrayList<Category> catList) {
                if (getActivity() != null) {
                    loadingDialog.dismiss();
                    if (error.equals("1")) {
                        switch (errorCode) {
                            case "1":
                                for (int i = 0; i < catList.size(); i++) {
                                    categoryNames.add(catList.get(i).getName());
                                    categoryIds.add(catList.get(i).getId());
                                }
                                ArrayAdapter catAdapter = new ArrayAdapter(getActivity(), R.layout.layout_spinner, categoryNames);
                                categorySpinner.setAdapter(catAdapter);
                                if (categoryIds.size() > 0) {
                                    // Choosing the first id here gives categoryId a value even
                                    // before the spinner reports a selection.
                                    categoryId = categoryIds.get(0);
                                }
                                break;
                            case "-1":
                                apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                                break;
                            case "-2":
                                apiClient.handleSessionOut(message);
                                break;
                        }
                    }
                }
            }
        }, apiClient.buildRequest("get_category_users", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    // Returns true when storage can be used; on Android 6.0+ asks for the permission first
    public Boolean checkStoragePermission() {
        int result = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), AppHelper.STORAGE_PERMISSION);
        if (result == 0) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{AppHelper.STORAGE_PERMISSION}, 102);
                return false;
            }
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The response to request 102 only shows a message on denial; after a grant the user must
        // tap again to open the picker.
        if (requestCode == 102) {
            boolean accepted = (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
            if (!accepted) {
                Toast.makeText(getActivity(), getResources().getString(R.string.cannot_use_feature), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the picker's request code with a data Uri is used. The
        // path is stored before the bitmap is decoded, so a decode failure still leaves the file
        // selected.
        if (requestCode == imageRequestCode && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri path_uri = data.getData();
            imagePath = apiClient.getPathFromUri(path_uri);
            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), path_uri);
                previewImage.setImageBitmap(selectedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets the user pick any app that returns an image; its result comes back to
        // onActivityResult under imageRequestCode.
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), imageRequestCode);
    }

    private void uploadImage(String imagePath) {
        final File image = new File(imagePath);
        // The request carries the chosen categoryId, the tags text as entered, the current user's
        // id and the image file; the other slots are left empty.
        new QuotesFetchTask(new RequestListener() {
            @Override
            public void onStart() {
                loadingDialog.show();
            }

            @Override
            public void onResult(String error, String errorCode, String message) {
                if (getActivity() != null) {
                    // Error "1" with code "1" is success: the preview returns to the placeholder
                    // and the path and tags are cleared before the dialog opens. Any other code
                    // shows the server's message, and a reply whose error is not "1" shows the
                    // generic server error.
                    if (error.equals("1")) {
                        if (errorCode.equals("1")) {
                            previewImage.setImageResource(R.drawable.placeholder_upload);
                            UploadFragment.this.imagePath = "";
                            tagsInput.setText("");
                            showUploadSuccess();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                    }
                    // The loading dialog is dismissed only while the fragment is attached, after
                    // any message is shown.
                    loadingDialog.dismiss();
                }
            }
        }, apiClient.buildRequest("upload_image_quote", 0, "", "", "", categoryId, "", tagsInput.getText().toString(), "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", image)).execute();
    }

    private void showUploadSuccess() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.upload_success));
        builder.setMessage(getString(R.string.upload_success_message));
        // The OK listener does nothing, and the dialog closes on its own when the button is
        // tapped.
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
