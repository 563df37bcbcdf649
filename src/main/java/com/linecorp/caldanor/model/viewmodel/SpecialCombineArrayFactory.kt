/*
 * Supplies a fresh all-null array with one slot for each combined flow.
 */
package com.linecorp.caldanor.model.viewmodel

import kotlinx.coroutines.flow.Flow

class SpecialCombineArrayFactory(
    private val flows: Array<Flow<*>>,
) : () -> Array<Any?> {
    override fun invoke(): Array<Any?> =
        arrayOfNulls(flows.size)
}
