/*
 * Event for a shown screen, named and typed "view".
 */
package logevent;

/**
 * A screen was shown.
 */
public class ViewLogEvent extends LogEvent {

    private ViewLogEvent(Builder builder) {
        super("view", "view", builder);
    }

    public static class Builder extends LogEvent.Builder<Builder> {
        public Builder(String screenName) {
            // Sets the screen name at construction, so the tracker's current screen is used only
            // when this is null.
            customScreenName(screenName);
        }

        @Override
        public ViewLogEvent build() {
            return new ViewLogEvent(this);
        }
    }
}
