// Stand-in for Compose Material (androidx.compose.material, not served): the called composables,
// drawn with Compose foundation (text, text field, clickable row, dialog window).
package androidx.compose.material

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/** The color of the content drawn on the current surface. */
val LocalContentColor = compositionLocalOf { Color.Black }

/** The alpha of the content drawn on the current surface. */
val LocalContentAlpha = compositionLocalOf { 1f }

/**
 * These alphas are fixed here, whereas Compose Material lowers them, for example high to 0.87,
 * when the content color is dark.
 */
object ContentAlpha {
    val high: Float get() = 1f
    val medium: Float get() = 0.74f
    val disabled: Float get() = 0.38f
}

@Composable
fun Text(text: String, modifier: Modifier = Modifier, color: Color = Color.Unspecified) {
    // The real Text also applies LocalContentAlpha to the inherited color. This stub ignores that
    // alpha entirely.
    val textColor = if (color == Color.Unspecified) LocalContentColor.current else color
    BasicText(text = text, modifier = modifier, style = TextStyle(color = textColor))
}

@Composable
fun TextButton(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    Row(modifier = modifier.clickable(onClick = onClick).padding(8.dp), content = content)
}

@Composable
fun TextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth().background(Color(0xFFEEEEEE)).padding(12.dp),
        keyboardOptions = keyboardOptions,
    )
}

@Composable
fun AlertDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    dismissButton: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
) {
    Dialog(onDismissRequest = onDismissRequest) {
        Column(modifier = modifier.background(Color.White).padding(24.dp)) {
            title?.invoke()
            text?.let {
                Row(Modifier.padding(vertical = 16.dp)) { it() }
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                dismissButton?.invoke()
                confirmButton()
            }
        }
    }
}
