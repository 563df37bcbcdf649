/*
 * Builds the logger's system events: build always returns a SystemEvent named and typed "system",
 * and withCode gives it one code param.
 */
package logevent;

import java.util.Collections;

/**
 * Builds the logger's own system events, which carry a code ("code" param).
 */
public final class EventFactory {

    private EventFactory() {
    }

    private static final class SystemEvent extends LogEvent {
        private SystemEvent(Builder builder) {
            super("system", "system", builder);
        }
    }

    public static class Builder extends LogEvent.Builder<Builder> {
        public Builder withCode(String code) {
            // Replaces any params set earlier with this one-entry map.
            return setParams(Collections.singletonMap("code", code));
        }

        @Override
        public LogEvent build() {
            return new SystemEvent(this);
        }
    }
}
