package app.editor.project

/**
 * What a project hands to an encoder to compose its sticker: a still image
 * ([ImageCompositionInput]) or an animated one ([AnimatedCompositionInput]).
 */
interface CompositionInput
