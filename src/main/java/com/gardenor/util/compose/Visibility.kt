/*
 * Wraps each form of AnimatedVisibility (plain boolean, MutableTransitionState and parent
 * Transition) with a fade-in enter and a fade-out exit, passing the modifier and content through
 * unchanged.
 */
package com.gardenor.util.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.Transition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun FadingVisibility(
    visible: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) = AnimatedVisibility(visible, modifier, enter = fadeIn(), exit = fadeOut(), content = content)

/**
 * A MutableTransitionState can begin with a current state that differs from its target, so the
 * content can fade in on first composition.
 */
@Composable
fun FadingVisibility(
    visibleState: MutableTransitionState<Boolean>,
    modifier: Modifier = Modifier,
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) = AnimatedVisibility(visibleState, modifier, enter = fadeIn(), exit = fadeOut(), content = content)

/**
 * Visibility is derived from the parent transition's states through the predicate, so the fade
 * runs as part of that transition.
 */
@Composable
@ExperimentalAnimationApi
fun <T> Transition<T>.FadingVisibility(
    visible: (T) -> Boolean,
    modifier: Modifier = Modifier,
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) = AnimatedVisibility(visible, modifier, enter = fadeIn(), exit = fadeOut(), content = content)
