/*
 * Reports a category fetch: onStart first, then onResult with status and separate image and text
 * lists.
 */
package app.quotes.listeners;

import java.util.ArrayList;

import app.models.Category;

public interface CategoryListener {
    void onStart();

    void onResult(String result, String successCode, String message, ArrayList<Category> imageCategories, ArrayList<Category> textCategories);
}
