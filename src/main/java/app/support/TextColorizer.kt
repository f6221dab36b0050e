/*
 * Provides a CharSequence extension that builds a Spannable for display, tinting marked runs with
 * a color resource; a null receiver gives null.
 */
package app.support

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

// Characters between '{' and '}' get the given color; the braces themselves are dropped.
fun CharSequence?.colorize(context: Context, @ColorRes colorRes: Int): Spannable? {
    if (this == null) return null

    // Text containing no brace skips the loop and is wrapped as is.
    val spannable: Spannable = if (!contains("{") && !contains("}")) {
        SpannableString(this)
    } else {
        val parsedText = SpannableStringBuilder()
        var isStyled = false
        // Example: "a{bc}d" yields "abcd" with b and c colored. Braces do not nest, so a second
        // '{' keeps coloring on and the first '}' ends it. An unmatched '{' colors everything up
        // to the end.
        for (aText in this) {
            if (aText == '{') {
                isStyled = true
            } else if (aText == '}') {
                isStyled = false
            } else {
                if (isStyled) {
                    val coloredText = SpannableString(aText.toString())
                    // Each styled character gets its own span, and the color is resolved again for
                    // each one.
                    coloredText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), 0, coloredText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    parsedText.append(coloredText)
                } else {
                    parsedText.append(aText)
                }
            }
        }
        parsedText
    }

    return spannable
}
