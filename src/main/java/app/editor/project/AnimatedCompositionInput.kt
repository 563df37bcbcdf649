/*
 * Subtype of CompositionInput that adds no members of its own.
 */
package app.editor.project

interface AnimatedCompositionInput : CompositionInput
