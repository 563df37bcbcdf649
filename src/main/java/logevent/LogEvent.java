package logevent;

import events.SessionScope;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One event of the UTS event logger. Events are built with a Builder; every event gets a random
 * id. The extensions map is mutable so the tracker can add its own entries when it sends the event.
 */
public abstract class LogEvent {

    private static volatile String defaultTrackingId;

    private final String id = UUID.randomUUID().toString();
    private final String name;
    private final String eventType;
    private final SessionScope sessionScope;
    private final String category;
    private final String screenName;
    private final EventPriority priority;
    private final Map<String, String> params;
    private final Map<String, Map<String, String>> extensions = new HashMap<>();

    protected LogEvent(String name, String eventType, Builder<?> builder) {
        this.name = name;
        this.eventType = eventType;
        this.sessionScope = builder.scope;
        this.category = builder.category;
        this.screenName = builder.screenName;
        this.priority = builder.priority;
        this.params = builder.params == null
                ? null
                : Collections.unmodifiableMap(new HashMap<>(builder.params));
    }

    /** The tracking id of the service the events are recorded for; set once at init. */
    public static void setDefaultTrackingId(String trackingId) {
        defaultTrackingId = trackingId;
    }

    public static String getDefaultTrackingId() {
        return defaultTrackingId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEventType() {
        return eventType;
    }

    public SessionScope getSessionScope() {
        return sessionScope;
    }

    public String getCategory() {
        return category;
    }

    /** The screen name given to this event, or null to use the tracker's current screen. */
    public String getScreenName() {
        return screenName;
    }

    public EventPriority getPriority() {
        return priority;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, Map<String, String>> getExtensions() {
        return extensions;
    }

    /** A raw event is sent as its own data, without the tracker's fields. */
    public boolean isRaw() {
        return false;
    }

    public Map<String, Object> getRawData() {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", category=" + category
                + ", screenName=" + screenName + ", params=" + params + "}";
    }

    /**
     * Builder of an event; every setter returns the builder itself (B).
     */
    public abstract static class Builder<B extends Builder<B>> {
        private SessionScope scope = SessionScope.NORMAL;
        private String category;
        private String screenName;
        private EventPriority priority = EventPriority.NORMAL;
        private Map<String, String> params;

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B withScope(SessionScope scope) {
            this.scope = scope;
            return self();
        }

        public B customScreenName(String screenName) {
            this.screenName = screenName;
            return self();
        }

        public B setCategory(String category) {
            this.category = category;
            return self();
        }

        public B setPriority(EventPriority priority) {
            this.priority = priority;
            return self();
        }

        public B setParams(Map<String, String> params) {
            this.params = params;
            return self();
        }

        public abstract LogEvent build();
    }
}
