/*
 * Carries the user's id, country, name and type as a log event named identity in the category
 * identity. All four values are given to the Builder's constructor and copied into the event by
 * build, so they cannot change once the event is built.
 */
package events;

import logevent.EssentialEvent;
import logevent.LogEvent;

/**
 * Tells the logger who the user is; the identity is attached to this and later events.
 */
public class IdentityEvent extends LogEvent implements EssentialEvent {
    private final String userId;
    private final String country;
    private final String userName;
    private final String userType;

    /**
     * Private, so instances come only from Builder.build.
     */
    private IdentityEvent(Builder builder) {
        super("identity", "identity", builder);
        this.userId = builder.userId;
        this.country = builder.country;
        this.userName = builder.userName;
        this.userType = builder.userType;
    }

    public String getUserId() {
        return userId;
    }

    public String getCountry() {
        return country;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public static class Builder extends LogEvent.Builder<Builder> {
        private final String userId;
        private final String country;
        private final String userName;
        private final String userType;

        /**
         * No check is made here; null values pass through to the getters as given.
         */
        public Builder(String userId, String country, String userName, String userType) {
            this.userId = userId;
            this.country = country;
            this.userName = userName;
            this.userType = userType;
        }

        @Override
        public IdentityEvent build() {
            return new IdentityEvent(this);
        }
    }
}
