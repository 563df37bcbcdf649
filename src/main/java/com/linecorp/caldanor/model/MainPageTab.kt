/*
 * Lists the two top-level tabs of the main page; MainPageUiState starts on CREATE.
 */
package com.linecorp.caldanor.model

enum class MainPageTab {
    CREATE,
    MY_STICKERS,
}
