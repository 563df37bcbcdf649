/*
 * Serializable avatar record: an id, a preview value and a third-party flag.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.Serializable

@Serializable
data class Avatar(
    val avatarId: String,
    val preview: String,
    val thirdParty: Boolean
)
