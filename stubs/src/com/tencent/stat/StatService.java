// Stand-in for the Tencent analytics SDK (not served): records each event with its properties in
// StatService.events (for tests to read) and sends nothing.
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Analytics events.
 */
public class StatService {
    /** Every event tracked, oldest first. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    /** Records a custom event {@code eventId} with its {@code properties} (may be null). */
    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Properties copy = new Properties();
        if (properties != null) {
            copy.putAll(properties);
        }
        events.add(new Event(eventId, copy));
    }

    /**
     * One tracked event.
     */
    public static class Event {
        /** The event's id, e.g. "登录". */
        public final String eventId;
        /** Its properties (empty when none were given). */
        public final Properties properties;

        Event(String eventId, Properties properties) {
            this.eventId = eventId;
            this.properties = properties;
        }
    }
}
