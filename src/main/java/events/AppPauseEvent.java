package events;

import logevent.EssentialEvent;
import logevent.LogEvent;

/**
 * The app went to the background; recording it pauses the logger.
 */
public class AppPauseEvent extends LogEvent implements EssentialEvent {

    private AppPauseEvent(Builder builder) {
        super("app_pause", "app", builder);
    }

    public static class Builder extends LogEvent.Builder<Builder> {
        @Override
        public AppPauseEvent build() {
            return new AppPauseEvent(this);
        }
    }
}
