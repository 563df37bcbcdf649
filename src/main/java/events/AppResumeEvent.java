package events;

import logevent.EssentialEvent;
import logevent.LogEvent;

/**
 * The app came to the foreground; recording it resumes the logger.
 */
public class AppResumeEvent extends LogEvent implements EssentialEvent {

    private AppResumeEvent(Builder builder) {
        super("app_resume", "app", builder);
    }

    public static class Builder extends LogEvent.Builder<Builder> {
        @Override
        public AppResumeEvent build() {
            return new AppResumeEvent(this);
        }
    }
}
