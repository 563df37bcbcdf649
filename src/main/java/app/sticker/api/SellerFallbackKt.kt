/*
 * Turns a seller fallback string into a SignupStep. Null stays null, and any value other than
 * "signup" throws.
 */
package app.sticker.api

import sticker.model.SignupStep

fun String?.parseSellerType(): SignupStep? = when (this) {
    null -> null
    "signup" -> SignupStep.SIGNUP
    else -> throw IllegalArgumentException("Unsupported seller fallback: $this")
}
