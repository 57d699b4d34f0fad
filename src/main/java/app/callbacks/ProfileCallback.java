/*
 * Reports a profile request: onStart first, then onResult with the profile URL and status.
 */
package app.callbacks;

public interface ProfileCallback {
    void onStart();

    void onResult(String profileUrl, String result, String successCode, String message);
}
