/*
 * Reports a request that returns only status: onStart, then onResult.
 */
package app.callbacks;

public interface RequestListener {
    void onStart();

    void onResult(String result, String successCode, String message);
}
