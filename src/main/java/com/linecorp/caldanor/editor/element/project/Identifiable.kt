/*
 * Exposes a String id, which ProjectElement defaults to a random UUID string.
 */
package com.linecorp.caldanor.editor.element.project

interface Identifiable {
    val id: String
}
