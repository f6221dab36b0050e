/*
 * Edit text that can use a font file from the app's assets. Foreground drawing, state and layout
 * handling is passed to ForegroundCompat. Each constructor ends in init, which sets up the
 * foreground and then any customTypeface attribute. This view has no underline support, so setText
 * is left as the superclass defines it.
 */
package com.gardenor.util.view.font

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatEditText
import com.gardenor.util.view.ForegroundCompat

open class FontEditText : AppCompatEditText {

    constructor(context: Context) : super(context) {
        // Without an AttributeSet, FontDelegate.init loads no font.
        init(null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // R here is AppCompat's, so editTextStyle is AppCompat's default edit text style.
        init(attrs, R.attr.editTextStyle, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init(attrs, defStyleAttr, 0)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // ForegroundCompat draws after the superclass, so the foreground is painted on top of the
        // field.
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

    protected fun init(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        // The foreground is set up before the typeface, and both use the same attributes and
        // default style.
        ForegroundCompat.init(this, attrs, defStyleAttr, defStyleRes)
        FontDelegate.init(this, attrs, defStyleAttr)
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

    override fun setForeground(foreground: Drawable?) {
        // The superclass is not called, so the foreground is held only by ForegroundCompat.
        ForegroundCompat.setForeground(this, foreground)
    }

    override fun setForegroundGravity(foregroundGravity: Int) {
        ForegroundCompat.setForegroundGravity(this, foregroundGravity)
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        // The superclass's answer is passed to ForegroundCompat, whose return value is the final
        // result.
        return ForegroundCompat.verifyDrawable(this, super.verifyDrawable(who), who)
    }

}
