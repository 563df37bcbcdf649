/*
 * Provides slide transitions for AnimatedContent as extensions on its transition scope, so they
 * can be called inside a transitionSpec. Each helper forwards one fixed SlideDirection and either
 * the caller's spec or a default spring spec to the scope's slideIntoContainer or
 * slideOutOfContainer. Those scope functions work out the slide offset from the measured sizes.
 */
package app.animation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition

import androidx.compose.ui.unit.IntOffset

import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.spring

/**
 * The six helpers share one default spec and differ only in the direction value they pass. The
 * enter helpers call slideIntoContainer and return EnterTransition, and the exit helpers call
 * slideOutOfContainer and return ExitTransition.
 */
internal fun <S> AnimatedContentTransitionScope<S>.enterFromTop(
    animationSpec: FiniteAnimationSpec<IntOffset> = spring(visibilityThreshold = IntOffset.VisibilityThreshold),
): EnterTransition {
    // Uses the absolute Left direction, which stays the same in right-to-left layouts.
    return slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Left, animationSpec)
}

internal fun <S> AnimatedContentTransitionScope<S>.enterFromStart(
    animationSpec: FiniteAnimationSpec<IntOffset> = spring(visibilityThreshold = IntOffset.VisibilityThreshold),
): EnterTransition {
    // Start is resolved against the current layout direction, so this slide mirrors in
    // right-to-left layouts.
    return slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Start, animationSpec)
}

internal fun <S> AnimatedContentTransitionScope<S>.enterFromEnd(
    animationSpec: FiniteAnimationSpec<IntOffset> = spring(visibilityThreshold = IntOffset.VisibilityThreshold),
): EnterTransition {
    // Right is absolute, so unlike enterFromStart this slide does not mirror with layout
    // direction.
    return slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Right, animationSpec)
}

internal fun <S> AnimatedContentTransitionScope<S>.exitToTop(
    animationSpec: FiniteAnimationSpec<IntOffset> = spring(visibilityThreshold = IntOffset.VisibilityThreshold),
): ExitTransition {
    // Passes Right, the same direction enterFromEnd uses, but for an exit.
    return slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Right, animationSpec)
}

internal fun <S> AnimatedContentTransitionScope<S>.exitToStart(
    animationSpec: FiniteAnimationSpec<IntOffset> = spring(visibilityThreshold = IntOffset.VisibilityThreshold),
): ExitTransition {
    return slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Start, animationSpec)
}

internal fun <S> AnimatedContentTransitionScope<S>.exitToEnd(
    animationSpec: FiniteAnimationSpec<IntOffset> = spring(visibilityThreshold = IntOffset.VisibilityThreshold),
): ExitTransition {
    // Passes Left, the same direction enterFromTop uses.
    return slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Left, animationSpec)
}
