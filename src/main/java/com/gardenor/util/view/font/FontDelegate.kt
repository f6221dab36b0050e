/*
 * Loads Typeface objects from asset paths and applies them to TextViews, for the Font* views. init
 * reads the customTypeface attribute and routes it through setTypefaceFromAssets. That in turn
 * calls fromAssets, which asks typefaceCache for the typeface and turns any failure into a logged
 * null.
 */
package com.gardenor.util.view.font

import android.content.Context
import android.graphics.Typeface
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.widget.TextView
import com.gardenor.util.R
import com.gardenor.util.collection.ContextualSimpleCache

object FontDelegate {

    private const val TAG = "FontDelegate"

    /**
     * For a given path, the creator builds the typeface from the application context's assets
     * rather than from the caller's context.
     */
    private val typefaceCache = ContextualSimpleCache<String, Typeface>(creator = { context, path ->
        Typeface.createFromAsset(context.applicationContext.assets, path)
    })

    @JvmStatic
    fun init(textView: TextView, attrs: AttributeSet?, defStyleAttr: Int) {
        // Without attributes, or in the layout editor, no font file is loaded.
        if (attrs != null && !textView.isInEditMode) {
            val typedArray = textView.context.obtainStyledAttributes(
                attrs,
                R.styleable.FontTextView,
                defStyleAttr,
                0
            )
            typedArray.getString(R.styleable.FontTextView_customTypeface)?.let {
                setTypefaceFromAssets(textView, it)
            }
            typedArray.recycle()
        }
    }

    @JvmStatic
    fun setTypefaceFromAssets(view: TextView, fontAssetPath: String) {
        // If loading fails, the view keeps its current typeface.
        fromAssets(view.context, fontAssetPath)?.let { view.typeface = it }
    }

    @JvmStatic
    fun fromAssets(context: Context, fontAssetPath: String) = try {
        // Any exception, such as one from a font path missing in the assets, is logged as a
        // warning and gives null instead of propagating.
        typefaceCache[context, fontAssetPath]
    } catch (error: Exception) {
        Log.w(TAG, "Unable to get custom font", error)
        null
    }

    @JvmStatic
    fun onSaveInstanceState(superState: Parcelable?) = superState
}
