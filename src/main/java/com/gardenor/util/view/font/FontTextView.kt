/*
 * Text view that adds an optional full-length underline and hands custom fonts and foreground
 * drawables to FontDelegate and ForegroundCompat. Every constructor goes through init, which sets
 * up both helpers and reads the underlined attribute. The underline is a single UnderlineSpan that
 * setText replaces on each call. The underlined property adds or strips that span by setting the
 * current text again.
 */
package com.gardenor.util.view.font

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.gardenor.util.R
import com.gardenor.util.view.ForegroundCompat

open class FontTextView : AppCompatTextView {

	constructor(context: Context) : super(context) {
		init(null, 0, 0)
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		init(attrs, android.R.attr.textViewStyle, 0)
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		init(attrs, defStyleAttr, 0)
	}

	/**
	 * Runs after the superclass constructor, which has already applied any XML text while the flag
	 * was still false, so the text is set again here to receive the span.
	 */
	protected fun init(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
		ForegroundCompat.init(this, attrs, defStyleAttr, defStyleRes)
		FontDelegate.init(this, attrs, defStyleAttr)

		val a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, defStyleAttr, 0)
		_underlined = a.getBoolean(R.styleable.FontTextView_underlined, false)
		a.recycle()

		if (_underlined && text != null) {
			setText(text)
		}
	}

	fun setCustomTypeface(path: String) {
		FontDelegate.setTypefaceFromAssets(this, path)
	}

	// underlined
	private var underlineSpan: UnderlineSpan? = null

	private var _underlined: Boolean = false
	var underlined: Boolean
		set(value) {
			if (value != _underlined) {
				_underlined = value
				var currentText = text
				if (!value) {
					currentText = SpannableString.valueOf(currentText)
					currentText.removeSpan(underlineSpan)
				}
				setText(currentText)
			}
		}
		get() = _underlined

	override fun setText(text: CharSequence?, type: TextView.BufferType?) {
		@Suppress("NAME_SHADOWING") var text = text
		// valueOf returns an existing SpannableString as is, so the previous span is removed
		// first, leaving exactly one underline from 0 to length.
		if (_underlined) {
			text = text?.let { SpannableString.valueOf(it) }
			text = text?.apply {
				removeSpan(underlineSpan)
				underlineSpan = UnderlineSpan()
				setSpan(underlineSpan, 0, length, 0)
			}
		}
		super.setText(text, type)
	}


    // region Foreground positioning
    override fun draw(canvas: Canvas) {
        // The foreground step runs after the superclass has drawn, so its output is painted over
        // the text.
        super.draw(canvas)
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
     * Both foreground setters hand over to ForegroundCompat without calling super.
     */
    override fun setForeground(drawable: Drawable?) {
        ForegroundCompat.setForeground(this, drawable)
    }
    override fun setForegroundGravity(gravity: Int) {
        ForegroundCompat.setForegroundGravity(this, gravity)
    }
    /**
     * The superclass answer is passed to ForegroundCompat, which returns the final result.
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        return ForegroundCompat.verifyDrawable(this, super.verifyDrawable(who), who)
    }
    // endregion

}
