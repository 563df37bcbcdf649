/*
 * Enumerates signup steps as constants; SIGNUP is the only declared value.
 */
package sticker.model

enum class SignupStep {
    SIGNUP
}
