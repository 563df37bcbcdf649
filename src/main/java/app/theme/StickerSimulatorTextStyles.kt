package app.theme

import c5.x_2
import o3.h0
import q4.e3_2
import u4.a0_2

val titleStyle = e3_2(
    color = h0.b.i(),
    fontSize = x_2.g(24),
    fontWeight = a0_2.x.b(),
)

val bodyStyle = e3_2(
    color = h0.b.i(),
    fontSize = x_2.g(15),
    lineHeight = x_2.g(20),
    textAlign = b5.j_2.b.a(),
)

/**
 * Caption and label use their own text colors, unlike title and body, which share one color.
 */
val captionStyle = e3_2(
    color = CaptionTextColor,
    fontSize = x_2.g(20),
    fontWeight = a0_2.x.b(),
)

val labelStyle = e3_2(
    color = LabelTextColor,
    fontSize = x_2.g(14),
    lineHeight = x_2.g(19),
    textAlign = b5.j_2.b.a(),
)
