/*
 * Check box that can use a font file from the app's assets and can underline its whole text.
 * Foreground drawing, state and layout calls are passed to ForegroundCompat after the superclass
 * has handled them. Each constructor ends in init, which sets up the foreground, applies any
 * customTypeface attribute and then reads the underlined attribute. While _underlined is true,
 * setText wraps every incoming text in a SpannableString with one UnderlineSpan over its full
 * length.
 */
package com.gardenor.util.view.font

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.gardenor.util.R
import com.gardenor.util.view.ForegroundCompat

/**
 * A [android.widget.CheckBox] that support font selection.
 */
open class FontCheckbox : AppCompatCheckBox {

    constructor(context: Context) : super(context) {
        // With no AttributeSet, FontDelegate.init returns without loading a font.
        init(null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // AppCompat's checkboxStyle is the default style for both the foreground and the font and
        // underline attributes.
        init(attrs, androidx.appcompat.R.attr.checkboxStyle, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init(attrs, defStyleAttr, 0)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // This draws after the superclass, so the foreground appears on top of the box and its
        // label.
        ForegroundCompat.draw(this, canvas)
    }

    override fun drawableHotspotChanged(x: Float, y: Float) {
        super.drawableHotspotChanged(x, y)
        ForegroundCompat.drawableHotspotChanged(this, x, y)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        ForegroundCompat.drawableStateChanged(this)
    }

    private var _underlined = false
    var underlined: Boolean
        get() = _underlined
        set(value) {
            if (value != _underlined) {
                // The flag is set first, because setText decides whether to underline by reading
                // it.
                _underlined = value
                val text =
                    if (value) {
                        text
                    } else {
                        // Removes the tracked span. Because _underlined is now false, setText will
                        // not add a new one.
                        SpannableString.valueOf(text).apply {
                            removeSpan(underlineSpan)
                        }
                    }
                setText(text)
            }
        }

    protected fun init(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        ForegroundCompat.init(this, attrs, defStyleAttr, defStyleRes)
        FontDelegate.init(this, attrs, defStyleAttr)
        context.obtainStyledAttributes(attrs, R.styleable.FontTextView, defStyleAttr, 0).apply {
            // The attribute is read from the same FontTextView styleable as the font, with false
            // when it is absent.
            _underlined = getBoolean(R.styleable.FontTextView_underlined, false)
            recycle()
        }

        // Text set during the superclass constructor came before this flag was read, so it is set
        // again here to receive the underline.
        if (_underlined && text != null) {
            setText(text)
        }
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        ForegroundCompat.jumpDrawablesToCurrentState(this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        ForegroundCompat.onLayout(this, changed)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        ForegroundCompat.onSizeChanged(this)
    }

    /**
     * @param path font asset path (ex: myFont.ttf)
     */
    fun setCustomTypeface(path: String) {
        FontDelegate.setTypefaceFromAssets(this, path)
    }

    /**
     * The superclass is skipped, so only ForegroundCompat keeps the foreground.
     */
    override fun setForeground(foreground: Drawable?) {
        ForegroundCompat.setForeground(this, foreground)
    }

    override fun setForegroundGravity(foregroundGravity: Int) {
        ForegroundCompat.setForegroundGravity(this, foregroundGravity)
    }

    /**
     * Only the last span added is tracked. setText removes it before adding a fresh one, so
     * underlining never stacks.
     */
    private var underlineSpan: UnderlineSpan? = null
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(
            if (_underlined) {
                text?.let {
                    SpannableString.valueOf(it).apply {
                        removeSpan(underlineSpan)
                        // The span runs from 0 to the text length: for "Remember me" that is 0 to
                        // 11.
                        setSpan(UnderlineSpan().also { span -> underlineSpan = span }, 0, length, 0)
                    }
                }
            }else {
                text
            },
            type
        )
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        // The superclass's result passes through ForegroundCompat, which returns the final answer.
        return ForegroundCompat.verifyDrawable(this, super.verifyDrawable(who), who)
    }

}
