/*
 * Stand-in for the in-app update library's Constants (the update mode).
 */
package eu.dkaratzas.android.inapp.update;

public class Constants {
    public enum UpdateMode {
        FLEXIBLE, IMMEDIATE
    }
}
