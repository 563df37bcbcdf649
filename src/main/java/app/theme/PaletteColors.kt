/*
 * Defines the module's palette of fixed Compose colors, each built from a 32-bit ARGB literal
 * whose top byte is alpha and whose other three bytes are red, green and blue. Each name pairs a
 * hue with hex digits taken from its literal. For opaque colors these digits repeat the RGB part,
 * and alpha variants also name the alpha byte. ButtonColors, SimulatorColors and TextStyles read
 * these values directly. Being internal, they are visible only inside this module.
 */
package app.theme

import androidx.compose.ui.graphics.Color

/**
 * An opaque gray repeats one byte for all three channels, e.g. grayFC is 0xFC = 252 in each of
 * red, green and blue.
 */
internal val grayFC = Color(0xFFFCFCFC)
internal val grayF5 = Color(0xFFF5F5F5)
internal val grayEF = Color(0xFFEFEFEF)
internal val grayE8 = Color(0xFFE8E8E8)
internal val grayDF = Color(0xFFDFDFDF)
internal val grayC8 = Color(0xFFC8C8C8)
internal val grayB7 = Color(0xFFB7B7B7)
internal val gray94 = Color(0xFF949494)
internal val gray77 = Color(0xFF777777)
internal val gray61 = Color(0xFF616161)
internal val gray55 = Color(0xFF555555)
internal val gray3F = Color(0xFF3F3F3F)
internal val gray30 = Color(0xFF303030)
internal val gray1F = Color(0xFF1F1F1F)
internal val gray17 = Color(0xFF171717)
internal val gray1A = Color(0xFF1A1A1A)
internal val gray11 = Color(0xFF111111)
/**
 * neutral77 has the same ARGB value as gray77, so the two compare equal as Color values.
 */
internal val neutral77 = Color(0xFF777777)
internal val neutral7D7E82 = Color(0xFF7D7E82)
internal val green248F40 = Color(0xFF248F40)
internal val green33C659 = Color(0xFF33C659)
internal val green30BB54 = Color(0xFF30BB54)
internal val greenE6F9EE = Color(0xFFE6F9EE)
internal val redFF1B36 = Color(0xFFFF1B36)
/**
 * Translucent whites keep RGB at 0xFF and vary only the alpha byte. whiteAlphaEB has alpha 0xEB =
 * 235 of 255, about 92% opaque, while whiteAlpha0D at 0x0D = 13 is about 5%.
 */
internal val whiteAlphaEB = Color(0xEBFFFFFF)
internal val teal018786 = Color(0xFF018786)
internal val green4CC764 = Color(0xFF4CC764)
internal val whiteAlphaBF = Color(0xBFFFFFFF)
internal val whiteAlphaB3 = Color(0xB3FFFFFF)
internal val whiteAlpha66 = Color(0x66FFFFFF)
internal val whiteAlpha1A = Color(0x1AFFFFFF)
internal val whiteAlpha4D = Color(0x4DFFFFFF)
internal val whiteAlpha26 = Color(0x26FFFFFF)
internal val whiteAlpha0D = Color(0x0DFFFFFF)
/**
 * Black scrims fix RGB at zero and vary alpha, e.g. blackAlpha4D is 0x4D = 77 of 255, about 30%
 * opaque.
 */
internal val blackAlpha4D = Color(0x4D000000)
internal val blackAlpha66 = Color(0x66000000)
internal val blackAlpha8C = Color(0x8C000000)
internal val blackAlphaCC = Color(0xCC000000)
internal val blackAlphaE1 = Color(0xE1000000)
internal val blackAlphaB3 = Color(0xB3000000)
internal val redFF334B = Color(0xFFFF334B)
internal val redE5172F = Color(0xFFE5172F)
internal val blue0A84FF = Color(0xFF0A84FF)
internal val cyan8DE1EC = Color(0xFF8DE1EC)
internal val blue5077F2 = Color(0xFF5077F2)
internal val purpleA17DF5 = Color(0xFFA17DF5)
internal val purple6B3CC9 = Color(0xFF6B3CC9)
internal val pinkF985AC = Color(0xFFF985AC)
internal val beigeEFEBE0 = Color(0xFFEFEBE0)
internal val blackAlpha40 = Color(0x40000000)
internal val grayF7 = Color(0xFFF7F7F7)
internal val green06C755 = Color(0xFF06C755)
internal val lavenderE0BDFF = Color(0xFFE0BDFF)
internal val pinkFFE1F3 = Color(0xFFFFE1F3)
internal val creamFFEED2 = Color(0xFFFFEED2)
internal val skyBlue9CD5FF = Color(0xFF9CD5FF)
internal val teal2EC4B6 = Color(0xFF2EC4B6)
internal val grayF2F1F6 = Color(0xFFF2F1F6)
internal val grayF9F7F7 = Color(0xFFF9F7F7)
/**
 * These alpha variants reuse the RGB of the matching opaque color. lavenderE0BDFFAlpha3F is
 * lavenderE0BDFF at alpha 0x3F = 63, about 25% opaque, and the B3 versions use 179, about 70%.
 */
internal val lavenderE0BDFFAlpha3F = Color(0x3FE0BDFF)
internal val pinkFFE1F3Alpha3F = Color(0x3FFFE1F3)
internal val skyBlue9CD5FFAlpha3F = Color(0x3F9CD5FF)
internal val lavenderE0BDFFAlphaB3 = Color(0xB3E0BDFF)
internal val pinkFFE1F3AlphaB3 = Color(0xB3FFE1F3)
internal val skyBlue9CD5FFAlphaB3 = Color(0xB39CD5FF)
internal val skyBlueBEE7FF = Color(0xFFBEE7FF)
internal val blue8CABD8 = Color(0xFF8CABD8)
internal val blue8ECDFB = Color(0xFF8ECDFB)
internal val lavenderDBB3FF = Color(0xFFDBB3FF)
internal val coralFFAA8B = Color(0xFFFFAA8B)
internal val coralFF9F7C = Color(0xFFFF9F7C)
internal val teal72E1D7 = Color(0xFF72E1D7)
internal val teal5CDDD2 = Color(0xFF5CDDD2)
