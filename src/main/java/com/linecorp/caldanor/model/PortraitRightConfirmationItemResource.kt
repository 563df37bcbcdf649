/*
 * Pairs integer resource ids for a title text and a body text.
 */
package com.linecorp.caldanor.model

data class PortraitRightConfirmationItemResource(
    val titleTextRes: Int,
    val bodyTextRes: Int,
)
