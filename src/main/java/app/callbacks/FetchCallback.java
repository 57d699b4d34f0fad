/*
 * Reports a quote page request: onStart first, then onResult with its quotes and the total count.
 */
package app.callbacks;

import java.util.ArrayList;

import app.models.Quote;

public interface FetchCallback {
    void onStart();

    void onResult(String result, String successCode, String message, ArrayList<Quote> quotes, int totalCount);
}
