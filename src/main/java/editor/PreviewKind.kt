package editor

/** How a project's base is previewed: a played sequence (with or without sound) or a still. */
sealed class PreviewKind {
    data class Sequence(val playWithAudio: Boolean) : PreviewKind()

    data class Still(val hasAlpha: Boolean) : PreviewKind()
}
