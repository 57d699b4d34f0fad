/*
 * Reports a category request: onStart first, then onResult with its status and categories.
 */
package app.callbacks;

import java.util.ArrayList;

import app.models.Category;

public interface CategoryCallback {
    void onStart();

    void onResult(String result, String successCode, String message, ArrayList<Category> categories);
}
