package analytics3;

import events.SessionScope;
import logevent.EventPriority;
import logevent.LogEvent;

/**
 * A logged event together with its serialized form, as handed to the dispatcher.
 */
class Event {
    private final LogEvent logEvent;
    private final byte[] rawEvent;

    Event(LogEvent logEvent, byte[] rawEvent) {
        this.logEvent = logEvent;
        this.rawEvent = rawEvent;
    }

    SessionScope getType() {
        return logEvent.getSessionScope();
    }

    String getName() {
        return logEvent.getName();
    }

    byte[] toBytes() {
        return rawEvent;
    }

    /** High priority events ask for delivery at once. */
    boolean isInstant() {
        return logEvent.getPriority() == EventPriority.HIGH;
    }
}
