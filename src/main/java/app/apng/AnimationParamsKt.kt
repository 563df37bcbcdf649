/*
 * Stores an optional ApngAnimationController in a Coil request's parameters and reads it back,
 * both under the same private key.
 */
package app.apng

import app.apng2.ApngAnimationController
import coil.request.ImageRequest
import coil.request.Parameters

val Parameters.animationController: ApngAnimationController?
    get() {
        return value(PARAM_ANIMATION_CONTROLLER)
    }

fun ImageRequest.Builder.withAnimationController(
    controller: ApngAnimationController?
) = setParameter(PARAM_ANIMATION_CONTROLLER, controller)

private const val PARAM_ANIMATION_CONTROLLER = "PARAM_ANIMATION_CONTROLLER"
