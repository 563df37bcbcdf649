// A stand-in for the sign-in SDK's LineCredential, written from its callers in this project.
package com.linecorp.linesdk;

/** The credential handed back by a successful log-in. */
public class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
