// A stand-in for the sign-in SDK's LineLoginApi, written for the app's log-in screen.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.internal.StandInSession;

/**
 * Log-in without a sign-in app: the intent names the channel, and reading the result signs in
 * to that channel and answers with a fresh access token.
 */
public final class LineLoginApi {
    static final String EXTRA_CHANNEL_ID = "com.linecorp.linesdk.stand_in.CHANNEL_ID";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent().setPackage(context.getPackageName()).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String channelId = intent == null ? null : intent.getStringExtra(EXTRA_CHANNEL_ID);
        if (channelId == null || channelId.isEmpty()) {
            return LineLoginResult.error(LineApiResponseCode.INTERNAL_ERROR, new LineApiError("Channel id is missing."));
        }
        LineAccessToken token = StandInSession.logIn(channelId);
        return LineLoginResult.success(StandInSession.currentProfile(), new LineCredential(token));
    }
}
