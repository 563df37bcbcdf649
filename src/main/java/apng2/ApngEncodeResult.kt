package apng2

import apng.ColorType

data class ApngEncodeResult(
    val status: EncodeStatus,
    val spentTime: Long,
    val numberOfEncodedFrames: Int,
    val colorType: ColorType
) {
    /**
     * Only ErrorStatus counts; both WarningStatus and SuccessStatus report false.
     */
    val isError: Boolean
        get() = status is EncodeStatus.ErrorStatus

    val isWarning: Boolean
        get() = status is EncodeStatus.WarningStatus
}
