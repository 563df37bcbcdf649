package com.linecorp.caldanor.model.json

/**
 * Annotated fields can be ignored when deserialization
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class NoDeserialize
