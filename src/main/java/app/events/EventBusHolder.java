/*
 * Hands out one shared EventBus, taking the library's default instance on first request and
 * reusing it.
 */
package app.events;

import org.greenrobot.eventbus.EventBus;

public class EventBusHolder {
    private static EventBus eventBus;
    public static EventBus getEventBus() {
        if (eventBus == null) {
            eventBus = EventBus.getDefault();
        } return eventBus;
    }
}
