/*
 * Declares a marker interface with no members, so it adds no behavior to the types that implement
 * it.
 */
package com.linecorp.caldanor.model

interface MappedRealmObject
