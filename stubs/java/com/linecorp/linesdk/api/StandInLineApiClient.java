// A stand-in for the sign-in SDK's client implementation, written from its callers in this project.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.internal.StandInSession;

/** Answers from the process's signed-in session; every call fails when nobody is signed in. */
class StandInLineApiClient implements LineApiClient {
    private final String channelId;

    StandInLineApiClient(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public LineApiResponse<?> logout() {
        // Unlike the SDK's logout, which revokes the token with the server, this only drops the
        // process-wide session, so a failure here is only ever the not-signed-in error.
        if (!StandInSession.logOut()) {
            return notSignedIn();
        }
        return LineApiResponse.createAsSuccess(Boolean.TRUE);
    }

    @Override
    public LineApiResponse<LineAccessToken> refreshAccessToken() {
        LineAccessToken token = StandInSession.refresh();
        return token == null ? notSignedIn() : LineApiResponse.createAsSuccess(token);
    }

    @Override
    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        LineAccessToken token = StandInSession.currentToken();
        return token == null ? notSignedIn() : LineApiResponse.createAsSuccess(token);
    }

    @Override
    public LineApiResponse<LineProfile> getProfile() {
        LineProfile profile = StandInSession.currentProfile();
        return profile == null ? notSignedIn() : LineApiResponse.createAsSuccess(profile);
    }

    private <T> LineApiResponse<T> notSignedIn() {
        return LineApiResponse.createAsError(LineApiResponseCode.INTERNAL_ERROR,
                new LineApiError(401, "Nobody is signed in to channel " + channelId + "."));
    }
}
