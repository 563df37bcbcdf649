package com.linecorp.caldanor.model

import androidx.compose.ui.geometry.Rect

/**
 * Groups three Rect values, one for each main-page element named by the fields.
 */
data class UiRectForMainPageTutorial(
    val obdeNexPackageSectionRect: Rect,
    val createOneByOneSectionRect: Rect,
    val myStickersButtonRect: Rect,
)
