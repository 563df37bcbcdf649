// A stand-in for the sign-in SDK's LineApiResponseCode, written from its callers in this project.
package com.linecorp.linesdk;

/** Outcome of a sign-in SDK call. */
public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    AUTHENTICATION_AGENT_ERROR,
    SERVER_ERROR,
    NETWORK_ERROR,
    INTERNAL_ERROR
}
