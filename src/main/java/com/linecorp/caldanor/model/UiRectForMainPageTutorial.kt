package com.linecorp.caldanor.model

import androidx.compose.ui.geometry.Rect as h_2

/**
 * Groups three h_2 values, one for each main-page element named by the fields.
 */
data class UiRectForMainPageTutorial(
    val obdeNexPackageSectionRect: h_2,
    val createOneByOneSectionRect: h_2,
    val myStickersButtonRect: h_2,
)
