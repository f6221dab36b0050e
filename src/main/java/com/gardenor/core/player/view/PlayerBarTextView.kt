/*
 * A text view for the player bar that renders a PlayerBarText and switches between a normal and an
 * alternative text appearance. Its title type is read from XML at construction, while textResId
 * and alternativeTextAppearance are assigned from outside. setTextAppearance records the normal
 * style so that setPlayerText can restore it after the alternative one was shown.
 */
package com.gardenor.core.player.view

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.google.android.material.textview.MaterialTextView
import com.gardenor.core.playerwrapper.R

internal class PlayerBarTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
    defStyleRes: Int = 0
) : com.google.android.material.textview.MaterialTextView(context, attrs, defStyleAttr, defStyleRes) {

    private val titleType: Type
    @StringRes internal var textResId: Int = Resources.ID_NULL
    private var hasAlternativeTextAppearance: Boolean = false
    private var textAppearance: Int = Resources.ID_NULL
    internal var alternativeTextAppearance: Int = Resources.ID_NULL

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.PlayerBarTextView, defStyleAttr, defStyleRes)
        // The attribute's integer indexes Type in declaration order, so 1 gives SUBTITLE; a value
        // outside 0..2 throws.
        titleType = Type.values()[a.getInt(R.styleable.PlayerBarTextView_titleType, 0)]
        a.recycle()
    }

    private fun setTextApperance(@StyleRes resId: Int, saveCurrent: Boolean) {
        if (saveCurrent) {
            textAppearance = resId
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.setTextAppearance(resId)
        } else {
            @Suppress("DEPRECATION")
            setTextAppearance(context, resId)
        }
    }

    fun setPlayerText(text: PlayerBarText?) {
        when (text) {
            is PlayerBarText.Parameter -> {
                // Without arguments the resource string is shown as is; otherwise the arguments
                // are formatted into it.
                if (text.params.isEmpty()) {
                    setText(textResId)
                } else {
                    setText(context.getString(textResId, *text.params))
                }
                visibility = View.VISIBLE
            }
            is PlayerBarText.String -> {
                setText(text.value)
                // Only a subtitle hides itself for a null string; titles and postroll stay visible
                // even when empty.
                visibility = if (titleType == Type.SUBTITLE && text.value == null) View.GONE else View.VISIBLE
            }
            is PlayerBarText.None -> {
                setText(null)
                visibility = View.GONE
            }
            null -> {
                setText(null)
                visibility = View.GONE
            }
        }

        // The alternative style is applied without saving it, so textAppearance still holds the
        // normal style for the later restore.
        if (text != null && text.useAlternativeTextAppearance && alternativeTextAppearance != 0) {
            hasAlternativeTextAppearance = true
            setTextApperance(alternativeTextAppearance, false)
        } else if (hasAlternativeTextAppearance && textAppearance != 0) {
            hasAlternativeTextAppearance = false
            setTextApperance(textAppearance, false)
        }
    }

    override fun setTextAppearance(resId: Int) {
        // Zero comes from unset style attributes; ignoring it keeps the current appearance.
        if (resId == 0) return

        setTextApperance(resId, true)
    }

    private enum class Type {
        TITLE,
        SUBTITLE,
        POSTROLL,
    }
}
