/*
 * Reports a request that returns a user id: onStart, then onResult with status and id.
 */
package app.callbacks;

public interface UserIdCallback {
    void onStart();

    void onResult(String result, String successCode, String message, String userId);
}
