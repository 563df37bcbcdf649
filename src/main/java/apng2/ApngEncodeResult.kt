package apng2

import apng.ColorType

data class ApngEncodeResult(
    val status: EncodeStatus,
    val spentTime: Long,
    val numberOfEncodedFrames: Int,
    val colorType: ColorType
) {
    /**
     * Only Error counts; both Warning and SuccessStatus report false.
     */
    val isError: Boolean
        get() = status is EncodeStatus.Error

    val isWarning: Boolean
        get() = status is EncodeStatus.Warning
}
