/*
 * Reports an app-details request: onStart first, then onEnd with status, message and a settings
 * string.
 */
package app.interfaces;

public interface AppDetailsListener {
    void onStart();

    void onEnd(String success, String message, String settingsString);
}
