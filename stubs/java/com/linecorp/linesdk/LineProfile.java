// A stand-in for the sign-in SDK's LineProfile, written from its callers in this project.
package com.linecorp.linesdk;

/** The signed-in user's profile. */
public class LineProfile {
    private final String userId;
    private final String displayName;

    public LineProfile(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
