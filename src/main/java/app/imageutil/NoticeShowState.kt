package app.imageutil

/**
 * Show state of a notice.
 */
enum class NoticeShowState {
    /**
     * Before the notice is displayed.
     */
    NOT_SHOWN,
    BEING_SHOWN,
    ALREADY_SHOWN;

    /**
     * ALREADY_SHOWN returns false too.
     */
    fun isBeingShown() = this == BEING_SHOWN
}
