/*
 * Declares an open state class extending BaseState over any Enum type, passing null to its
 * constructor.
 */
package ly.img.android.pesdk.backend.model.state.manager

open class ImglyState : BaseState<Enum<*>>(null)
