package payload;

import java.util.HashMap;
import java.util.Map;

import logevent.LogEvent;

/**
 * A raw event: its data is sent as given, without the tracker's fields.
 */
public class EventPayload extends LogEvent {
    private final Map<String, Object> data;

    private EventPayload(Builder builder) {
        super("payload", "payload", builder);
        this.data = builder.data;
    }

    @Override
    public boolean isRaw() {
        return true;
    }

    @Override
    public Map<String, Object> getRawData() {
        return data;
    }

    public static class Builder extends LogEvent.Builder<Builder> {
        private final Map<String, Object> data;

        /** The data is copied, so later changes to the map do not reach the event. */
        public Builder(Map<String, Object> data) {
            this.data = new HashMap<>(data);
        }

        @Override
        public EventPayload build() {
            return new EventPayload(this);
        }
    }
}
