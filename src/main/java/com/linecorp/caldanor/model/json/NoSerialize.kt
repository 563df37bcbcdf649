package com.linecorp.caldanor.model.json

/**
 * Annotated fields can be ignored when serialization
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class NoSerialize
