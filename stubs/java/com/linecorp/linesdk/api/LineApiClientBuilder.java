// A stand-in for the sign-in SDK's LineApiClientBuilder, written from its callers in this project.
package com.linecorp.linesdk.api;

import android.content.Context;
import android.net.Uri;

/** Builds a client for one channel. */
public class LineApiClientBuilder {
    private final String channelId;
    /** Kept for the caller's sake: the stand-in makes no network calls. */
    private Uri apiBaseUri;

    public LineApiClientBuilder(Context context, String channelId) {
        if (channelId == null || channelId.isEmpty()) {
            throw new IllegalArgumentException("channel id is empty");
        }
        this.channelId = channelId;
    }

    public LineApiClientBuilder apiBaseUri(Uri apiBaseUri) {
        this.apiBaseUri = apiBaseUri;
        return this;
    }

    public LineApiClient build() {
        return new StandInLineApiClient(channelId);
    }
}
