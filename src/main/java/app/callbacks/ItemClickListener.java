/*
 * Receives a tapped item's position together with a named event.
 */
package app.callbacks;

public interface ItemClickListener {
    void onItemClick(int position, String eventName);
}
