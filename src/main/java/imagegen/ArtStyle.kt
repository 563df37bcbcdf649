package imagegen

/**
 * Enum representing different visual styles for image generation
 */
enum class ArtStyle(val value: Int) {
    /**
     * The value is passed to Generator.generate as the style code.
     */
    JP_ANIME(1),
    SKETCH(2),
    CROCHET(3),
    CUBISM(4);

    companion object
}
