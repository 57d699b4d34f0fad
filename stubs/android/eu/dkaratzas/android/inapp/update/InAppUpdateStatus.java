/*
 * Stand-in for the in-app update library's InAppUpdateStatus: no update, nothing downloaded.
 */
package eu.dkaratzas.android.inapp.update;

public class InAppUpdateStatus {
    public boolean isDownloaded() {
        return false;
    }
}
