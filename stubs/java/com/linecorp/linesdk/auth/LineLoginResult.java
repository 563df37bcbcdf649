// A stand-in for the sign-in SDK's LineLoginResult, written from its callers in this project.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

/** Outcome of a log-in: the credential and profile on success, error data otherwise. */
public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final LineProfile lineProfile;
    private final LineCredential lineCredential;
    private final LineApiError errorData;

    private LineLoginResult(LineApiResponseCode responseCode, LineProfile lineProfile,
                            LineCredential lineCredential, LineApiError errorData) {
        this.responseCode = responseCode;
        this.lineProfile = lineProfile;
        this.lineCredential = lineCredential;
        this.errorData = errorData;
    }

    /**
     * Unlike the SDK's result, which can also carry an ID token and a friendship status change,
     * this one holds only the profile and the credential.
     */
    public static LineLoginResult success(LineProfile lineProfile, LineCredential lineCredential) {
        return new LineLoginResult(LineApiResponseCode.SUCCESS, lineProfile, lineCredential, LineApiError.DEFAULT);
    }

    public static LineLoginResult canceledError() {
        return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, LineApiError.DEFAULT);
    }

    public static LineLoginResult error(LineApiResponseCode code, LineApiError errorData) {
        return new LineLoginResult(code, null, null, errorData);
    }

    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineProfile getLineProfile() {
        return lineProfile;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }

    public LineApiError getErrorData() {
        return errorData;
    }
}
