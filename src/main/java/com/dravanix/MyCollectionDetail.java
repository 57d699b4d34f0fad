/*
 * Decodes the image file at the chosen path and shows it in an ImageView built in code, with no
 * layout file.
 */
package com.dravanix;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Shows the saved image at extra "pos" of the path list in extra "array".
 */
public class MyCollectionDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("array");
        ImageView image = new ImageView(this);
        // "pos" defaults to 0. decodeFile returns null for an unreadable file, which leaves the
        // view blank.
        image.setImageBitmap(BitmapFactory.decodeFile(paths.get(getIntent().getIntExtra("pos", 0))));
        setContentView(image);
    }
}
