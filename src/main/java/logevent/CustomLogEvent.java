package logevent;

/**
 * Any other user action; the action is one of the params.
 */
public class CustomLogEvent extends LogEvent {

    private CustomLogEvent(Builder builder) {
        super("custom", "custom", builder);
    }

    public static class Builder extends LogEvent.Builder<Builder> {
        @Override
        public CustomLogEvent build() {
            return new CustomLogEvent(this);
        }
    }
}
