package app.extension

import androidx.annotation.AnimRes
import app.R

/**
 * Animations of one fragment transaction: entering and leaving, then the same for a back-stack
 * pop.
 */
enum class FragmentAnimation(
    @AnimRes val enter: Int,
    @AnimRes val exit: Int,
    @AnimRes val popEnter: Int,
    @AnimRes val popExit: Int,
) {
    /** The new fragment slides in from the right over the old one, which slides out left. */
    SLIDE_LEFT_IN(
        R.anim.fragment_slide_in_right,
        R.anim.fragment_slide_out_left,
        R.anim.fragment_slide_in_left,
        R.anim.fragment_slide_out_right,
    ),

    /** The new fragment fades in rising from below while the one under it stays in place. */
    OVERLAY_FADING_SLIDE_UP_IN(
        R.anim.fragment_overlay_slide_up_in,
        R.anim.fragment_hold,
        R.anim.fragment_hold,
        R.anim.fragment_overlay_slide_down_out,
    ),

    /** The new screen fades in while the previous one fades and slides down out of view. */
    FADE_IN_AND_PREV_FADING_SLIDE_DOWN_OUT(
        R.anim.fragment_fade_in,
        R.anim.fragment_overlay_slide_down_out,
        R.anim.fragment_hold,
        R.anim.fragment_overlay_slide_down_out,
    ),
}
