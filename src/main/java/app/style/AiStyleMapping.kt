/*
 * Maps ArtStyle and GoogleAIStyle one-to-one by matching constant names. Both whens have no else
 * branch, so a new constant in either enum stops compilation until a branch is added.
 */
package app.style

import imagegen.ArtStyle as AiStyleType
import com.linecorp.caldanor.model.GoogleAIStyle

fun AiStyleType.toGoogleAIStyle(): GoogleAIStyle = when (this) {
    AiStyleType.JP_ANIME -> GoogleAIStyle.JP_ANIME
    AiStyleType.SKETCH -> GoogleAIStyle.SKETCH
    AiStyleType.CROCHET -> GoogleAIStyle.CROCHET
    AiStyleType.CUBISM -> GoogleAIStyle.CUBISM
}

fun GoogleAIStyle.toAiStyleType(): AiStyleType = when (this) {
    GoogleAIStyle.JP_ANIME -> AiStyleType.JP_ANIME
    GoogleAIStyle.SKETCH -> AiStyleType.SKETCH
    GoogleAIStyle.CROCHET -> AiStyleType.CROCHET
    GoogleAIStyle.CUBISM -> AiStyleType.CUBISM
}
