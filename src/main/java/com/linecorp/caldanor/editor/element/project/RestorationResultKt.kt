/*
 * Restorable when there are no errors or restoration is forced; null is never restorable.
 */
package com.linecorp.caldanor.editor.element.project

fun ElementRestorationResult?.isRestorable(): Boolean =
    this?.let { hasNoRawErrors() || shouldRestoreRegardless } ?: false
