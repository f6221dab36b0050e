@file:JvmName("TextViewUtil")

package com.gardenor.util.view

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

/**
 * Compute the actual number of text lines to be rendered by a [TextView].
 *
 * @param width The width in pixels available for rendering this text.
 *   If there is currently no layout, this will be used to create a fake one.
 * @return a number >= 0 representing how many lines this TextView has.
 */
fun TextView.countLines(width: Int): Int {
  if (text == null || text.isEmpty()) return 0
  // A laid-out view's own layout is used; the fake one only covers views not yet measured.
  val layout = layout ?: createFakeLayout(width)
  return layout?.lineCount ?: 0
}

private fun TextView.createFakeLayout(width: Int): Layout? {
  if (text == null || text.isEmpty()) return null
  // StaticLayout.Builder needs API 23. Note the older constructor takes the spacing multiplier
  // before the extra, the opposite order from setLineSpacing.
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    StaticLayout.Builder
        .obtain(text, 0, text.length, paint, width)
        .setAlignment(layoutAlignment)
        .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
        .setIncludePad(includeFontPadding)
        .build()
  } else {
    @Suppress("DEPRECATION")
    StaticLayout(
        text, paint, width, layoutAlignment,
        lineSpacingMultiplier, lineSpacingExtra, includeFontPadding
    )
  }
}

private val TextView.layoutAlignment: Layout.Alignment
  @SuppressLint("RtlHardcoded")
  get() {
    // Mirrors the view's textAlignment so the fake layout wraps lines like the real one would.
    return when (textAlignment) {
      View.TEXT_ALIGNMENT_GRAVITY -> {
        // The relative mask keeps the START and END bits, so START is not read as plain LEFT.
        when (gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
          Gravity.START -> Layout.Alignment.ALIGN_NORMAL
          Gravity.END -> Layout.Alignment.ALIGN_OPPOSITE
          Gravity.LEFT -> Layout.Alignment.ALIGN_NORMAL
          Gravity.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
          Gravity.CENTER_HORIZONTAL -> Layout.Alignment.ALIGN_CENTER
          else -> Layout.Alignment.ALIGN_NORMAL
        }
      }
      View.TEXT_ALIGNMENT_TEXT_START -> Layout.Alignment.ALIGN_NORMAL
      View.TEXT_ALIGNMENT_TEXT_END -> Layout.Alignment.ALIGN_OPPOSITE
      View.TEXT_ALIGNMENT_CENTER -> Layout.Alignment.ALIGN_CENTER
      View.TEXT_ALIGNMENT_VIEW_START -> Layout.Alignment.ALIGN_NORMAL
      View.TEXT_ALIGNMENT_VIEW_END -> Layout.Alignment.ALIGN_OPPOSITE
      else -> Layout.Alignment.ALIGN_NORMAL
    }
  }

/**
 * Compute the actual text height to be rendered by a [TextView],
 * generally the number of lines times the line height.
 *
 * @param width The width in pixels available for rendering this text.
 *   If there is currently no layout, this will be used to create a fake one.
 * @return A number >= 0 representing this TextView's height in pixels.
 */
fun TextView.measureTextHeight(width: Int): Int {
  if (text == null || text.isEmpty()) return 0
  val layout = layout ?: createFakeLayout(width)
  return layout?.height ?: 0
}

/**
 * Compute the actual text width to be rendered by a [TextView],
 * including padding.
 *
 * @return A number >= 0 representing this TextView's width in pixels.
 */
fun TextView.measureTextWidth(): Int {
  if (text == null || text.isEmpty()) return 0
  // This is single-line width with no wrapping, and the fraction is truncated: 99.7 px of text
  // plus 8 + 8 padding gives 115.
  return paint.measureText(text, 0, length()).toInt() +
      paddingLeft +
      paddingRight
}

@JvmOverloads
fun TextView.setBoldText(
    spannable: Spannable? = null,
    fullText: String,
    subText: String
) = setSubtextSpan(
    spannable, fullText, subText,
    StyleSpan(Typeface.BOLD)
)

@JvmOverloads
fun TextView.setColoredText(
    spannable: Spannable? = null,
    fullText: String,
    subText: String,
    @ColorInt color: Int
) = setSubtextSpan(
    spannable, fullText, subText,
    ForegroundColorSpan(color)
)

fun TextView.setFont(@FontRes fontId: Int) {
  // Zero is not a valid resource id and resets the view to the default typeface.
  if (fontId == 0) {
    typeface = null
  } else {
    // The typeface is applied only once the callback fires, so it may arrive after this returns.
    ResourcesCompat.getFont(
        context, fontId,
        object : ResourcesCompat.FontCallback() {
          override fun onFontRetrievalFailed(reason: Int) {
          }

          override fun onFontRetrieved(typeface: Typeface) {
            this@setFont.typeface = typeface
          }
        }, null
    )
  }
}

fun TextView.setItalicText(
    spannable: Spannable? = null,
    fullText: String,
    subText: String
) = setSubtextSpan(
    spannable, fullText, subText,
    StyleSpan(Typeface.ITALIC)
)

/**
 * Applies [span] to the first occurrence of [subText] in [fullText]. When no spannable is given,
 * [fullText] is wrapped in a new one, which becomes the view's text.
 */
private fun TextView.setSubtextSpan(
    existingSpannable: Spannable? = null,
    fullText: String,
    subText: String,
    span: Any
): Spannable {
  // When a spannable is passed, the view's text is left untouched.
  val spannable = existingSpannable ?: SpannableString.valueOf(
      this.apply { text = fullText }.text
  )
  // Only the first occurrence of subText gets the span; a subText not found leaves the text
  // unstyled.
  val boldStartIndex = fullText.indexOf(subText)
  // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the span is not styled.
  if (boldStartIndex >= 0) spannable.setSpan(
      span, boldStartIndex, boldStartIndex + subText.length,
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
  )
  if (existingSpannable == null) text = spannable
  return spannable
}

@JvmOverloads
fun setTextBold(
    view: TextView, spannable: Spannable? = null, fulltext: String,
    subtext: String
) = view.setBoldText(spannable, fulltext, subtext)

@JvmOverloads
fun setTextColor(
    view: TextView, spannable: Spannable? = null,
    fulltext: String, subtext: String, color: Int
) = view.setColoredText(spannable, fulltext, subtext, color)

/**
 * Size is in pixels, because dip is false.
 */
@JvmOverloads
fun TextView.setTextSize(
    spannable: Spannable? = null, fullText: String,
    subText: String, size: Int
) = setSubtextSpan(
    spannable, fullText, subText,
    AbsoluteSizeSpan(size, false)
)
