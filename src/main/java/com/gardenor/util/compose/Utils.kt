/*
 * Highlights recompositions of any element it is applied to by drawing a colored border over the
 * content. Composition counts live in a remembered array, while a remembered state holds the count
 * seen when the last 3 second quiet period ended. Drawing uses the difference between the two, so
 * the border clears once recomposition stops. The public extension chains one shared composed
 * modifier, and each element gets its own counters.
 */
package com.gardenor.util.compose

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

// Draws a border whose color and width grow with the number of recompositions
// since the last 3 second quiet period.
private val recomposeModifier = Modifier.composed(debugInspectorInfo { name = "recomposeHighlighter" }) {
    // A plain array rather than state, so incrementing it during composition does not schedule yet
    // another recomposition.
    val totalCompositions = remember { arrayOf(0L) }
    totalCompositions[0]++

    val totalCompositionsAtLastTimeout = remember { mutableStateOf(0L) }

    // Keyed on the count, so each new composition cancels the pending delay and restarts it; the
    // baseline only catches up after 3 seconds with no recomposition.
    LaunchedEffect(totalCompositions[0]) {
        delay(3_000)
        totalCompositionsAtLastTimeout.value = totalCompositions[0]
    }

    Modifier.drawWithCache {
        onDrawWithContent {
            drawContent()

            // Reading the state inside the draw block means the baseline update triggers a redraw;
            // for example, count 5 and baseline 2 give 3.
            val totalRecompositions = totalCompositions[0] - totalCompositionsAtLastTimeout.value
            if (size.minDimension > 0 && totalRecompositions > 0) {
                val (color, strokeWidth) = when (totalRecompositions) {
                    1L -> Color.Blue to 1f
                    2L -> Color.Green to 2.dp.toPx()
                    else -> {
                        // For 3 recompositions the ratio is 0.02 (almost yellow) and the width is
                        // 3dp; the color stops changing from 101 onward, but the width keeps
                        // growing.
                        val ratio = (totalRecompositions - 1).toFloat() / 100
                        lerp(
                            Color.Yellow.copy(alpha = 0.8f),
                            Color.Red.copy(alpha = 0.5f),
                            ratio.coerceAtMost(1f)
                        ) to totalRecompositions.toInt().dp.toPx()
                    }
                }
                // A stroke is centered on the rectangle edge, so insetting by half its width keeps
                // it inside the bounds.
                val halfStroke = strokeWidth / 2
                val topLeft = Offset(halfStroke, halfStroke)
                val size = Size(size.width - strokeWidth, size.height - strokeWidth)

                // A stroke wider than half the content fills the whole area instead.
                val fillArea = 2 * strokeWidth > this.size.minDimension
                val rectTopLeft = if (fillArea) Offset.Zero else topLeft
                val rectSize = if (fillArea) this.size else size
                val style = if (fillArea) {
                    Fill
                } else {
                    Stroke(width = strokeWidth)
                }

                drawRect(SolidColor(color), rectTopLeft, rectSize, style = style)
            }
        }
    }
}

@Suppress("MagicNumber")
@Stable
fun Modifier.recomposeHighlighter(): Modifier = this.then(recomposeModifier)
