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
import androidx.appcompat.widget.AppCompatButton
import com.gardenor.util.R
import com.gardenor.util.view.ForegroundCompat

/**
 * A [android.widget.Button] that support font selection.
 */
open class FontButton : AppCompatButton {

    /**
     * With no AttributeSet, FontDelegate.init returns without loading a font.
     */
    constructor(context: Context) : super(context) {
        init(null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // AppCompat's buttonStyle is the default style both for the foreground setup and for the
        // font and underline attributes.
        init(attrs, androidx.appcompat.R.attr.buttonStyle, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init(attrs, defStyleAttr, 0)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // This runs after super.draw, so anything ForegroundCompat paints appears over the
        // button's own content.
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
                // The flag changes before setText runs, so setText already sees the new state.
                _underlined = value
                val text =
                    if (value) {
                        // When underlining is turned on, the same text goes back through setText,
                        // which now adds the span.
                        text
                    } else {
                        // When underlining is turned off, the tracked span is removed here, and
                        // setText then passes the text through without adding another.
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
            _underlined = getBoolean(R.styleable.FontTextView_underlined, false)
            recycle()
        }

        // The superclass constructor can set text before _underlined is read, so that text is set
        // again here to get its underline.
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
     * The superclass is not called, so the foreground is held only by ForegroundCompat.
     */
    override fun setForeground(foreground: Drawable?) {
        ForegroundCompat.setForeground(this, foreground)
    }

    override fun setForegroundGravity(foregroundGravity: Int) {
        ForegroundCompat.setForegroundGravity(this, foregroundGravity)
    }

    /**
     * Holds the span most recently added by setText, so it can be removed before a new one is
     * added and when underlining is turned off.
     */
    private var underlineSpan: UnderlineSpan? = null
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(
            if (_underlined) {
                text?.let {
                    SpannableString.valueOf(it).apply {
                        removeSpan(underlineSpan)
                        // The span covers the whole text: for "Sign in" it runs from 0 to 7. Null
                        // text is passed on as null.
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
        // ForegroundCompat receives the superclass's answer and returns the final result.
        return ForegroundCompat.verifyDrawable(this, super.verifyDrawable(who), who)
    }
}
