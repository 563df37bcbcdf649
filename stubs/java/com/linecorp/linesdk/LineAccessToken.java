// A stand-in for the sign-in SDK's LineAccessToken, written from its callers in this project.
package com.linecorp.linesdk;

/** An access token issued by the sign-in stand-in. */
public class LineAccessToken {
    private final String tokenString;
    private final long expiresInMillis;
    private final long issuedClientMillis;

    public LineAccessToken(String tokenString, long expiresInMillis, long issuedClientMillis) {
        this.tokenString = tokenString;
        this.expiresInMillis = expiresInMillis;
        this.issuedClientMillis = issuedClientMillis;
    }

    public String getTokenString() {
        return tokenString;
    }

    public long getExpiresInMillis() {
        return expiresInMillis;
    }

    public long getIssuedClientMillis() {
        return issuedClientMillis;
    }

    public long getEstimatedExpirationTimeMillis() {
        return issuedClientMillis + expiresInMillis;
    }

    @Override
    public String toString() {
        return "LineAccessToken{expiresInMillis=" + expiresInMillis + ", issuedClientMillis=" + issuedClientMillis + "}";
    }
}
