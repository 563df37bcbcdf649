package com.linecorp.caldanor.model.json

/**
 * Use JsonNullBox<T> to allow nulls in the properties.
 *
 * A boxed null is written as an explicit JSON null, even when the writer does not serialize nulls.
 *
 * Modify [NullBoxAdapter] to change how the box is read and written.
 */
class JsonNullBox<out E>(val data: E?)
