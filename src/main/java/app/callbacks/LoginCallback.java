/*
 * Reports a login: onStart first, then onResult with status, user id and name.
 */
package app.callbacks;

public interface LoginCallback {
    void onStart();

    void onResult(String result, String successCode, String message, String userId, String userName);
}
