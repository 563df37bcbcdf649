/*
 * Company type with lowercase names for serialization, and a lookup by constant name that falls
 * back to INDIVIDUAL.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class CorporateStructure {
    @SerialName("individual")
    INDIVIDUAL,

    @SerialName("corporation")
    CORPORATION
    ;

    fun isIndividual(): Boolean {
        return name.equals(INDIVIDUAL.name, true)
    }

    companion object {
        /**
         * Matches Kotlin constant names such as "CORPORATION", not serial names, so "corporation"
         * or unknown text gives INDIVIDUAL.
         */
        fun getEnum(name: String): CorporateStructure {
            return try {
                CorporateStructure.valueOf(name)
            } catch (e: IllegalArgumentException) {
                INDIVIDUAL
            }
        }
    }
}
