// A stand-in for the sign-in SDK's LineApiResponse, written from its callers in this project.
package com.linecorp.linesdk;

/** Result of a sign-in SDK call: response data on success, error data otherwise. */
public class LineApiResponse<R> {
    private final LineApiResponseCode responseCode;
    private final R responseData;
    private final LineApiError errorData;

    private LineApiResponse(LineApiResponseCode responseCode, R responseData, LineApiError errorData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.errorData = errorData;
    }

    public static <T> LineApiResponse<T> createAsSuccess(T responseData) {
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, responseData, LineApiError.DEFAULT);
    }

    public static <T> LineApiResponse<T> createAsError(LineApiResponseCode code, LineApiError errorData) {
        return new LineApiResponse<>(code, null, errorData);
    }

    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    public boolean isNetworkError() {
        return responseCode == LineApiResponseCode.NETWORK_ERROR;
    }

    public boolean isServerError() {
        return responseCode == LineApiResponseCode.SERVER_ERROR;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    /** The data of a successful call; throws when the call failed. */
    public R getResponseData() {
        if (responseData == null) {
            throw new java.util.NoSuchElementException("response data is not present. Please check response code.");
        }
        return responseData;
    }

    public LineApiError getErrorData() {
        return errorData;
    }

    @Override
    public String toString() {
        return "LineApiResponse{responseCode=" + responseCode + ", responseData=" + responseData
                + ", errorData=" + errorData + "}";
    }
}
