// A stand-in for the sign-in SDK's stored session, written from the callers of the stand-in SDK.
package com.linecorp.linesdk.internal;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineProfile;
import java.util.UUID;

/**
 * The one signed-in session of this process, shared by every client the app builds: a log-in
 * issues a new access token, a refresh replaces it, a log-out drops it.
 */
public final class StandInSession {
    /** Issued tokens are valid for 30 days. */
    static final long TOKEN_LIFETIME_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private static LineAccessToken accessToken;
    private static LineProfile profile;

    private StandInSession() {
    }

    /** Signs in to the given channel and returns the new token. */
    public static synchronized LineAccessToken logIn(String channelId) {
        String user = "U" + UUID.nameUUIDFromBytes(("stand-in:" + channelId).getBytes()).toString().replace("-", "");
        profile = new LineProfile(user, "Stand-in user");
        accessToken = issueToken();
        return accessToken;
    }

    /** Replaces the token of the current session; null when nobody is signed in. */
    public static synchronized LineAccessToken refresh() {
        if (accessToken == null) {
            return null;
        }
        accessToken = issueToken();
        return accessToken;
    }

    /** Ends the session; false when nobody was signed in. */
    public static synchronized boolean logOut() {
        boolean wasSignedIn = accessToken != null;
        accessToken = null;
        profile = null;
        return wasSignedIn;
    }

    public static synchronized LineAccessToken currentToken() {
        return accessToken;
    }

    public static synchronized LineProfile currentProfile() {
        return profile;
    }

    private static LineAccessToken issueToken() {
        return new LineAccessToken(UUID.randomUUID().toString(), TOKEN_LIFETIME_MILLIS, System.currentTimeMillis());
    }
}
