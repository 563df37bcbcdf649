package logevent;

/**
 * The user tapped something; the target is one of the params.
 */
public class ClickLogEvent extends LogEvent {

    private ClickLogEvent(Builder builder) {
        super("click", "click", builder);
    }

    public static class Builder extends LogEvent.Builder<Builder> {
        @Override
        public ClickLogEvent build() {
            return new ClickLogEvent(this);
        }
    }
}
