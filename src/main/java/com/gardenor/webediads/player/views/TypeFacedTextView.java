/*
 * Text view that can take its typeface from an asset path or from a font resource id; a font that
 * fails to load is logged and the current typeface is kept.
 */
package com.gardenor.webediads.player.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.FontRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import java.util.HashMap;

public class TypeFacedTextView extends AppCompatTextView {
	private static final String TAG = "TypeFacedTextView";
	/**
	 * Shared by all instances and keyed by the exact path given, so each asset font is created
	 * once per process; failed paths aren't stored and are retried on every call.
	 */
	private static final HashMap<String, Typeface> typefaces = new HashMap<>();

	public TypeFacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TypeFacedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TypeFacedTextView(Context context) {
		super(context);
	}

	public void setTypeface(String fontName) {
		if (!typefaces.containsKey(fontName)) {
			try {
				// The name is passed straight to createFromAsset, so it is a path relative to the
				// assets root.
				Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontName);
				typefaces.put(fontName, typeface);
			} catch (RuntimeException e) {
				Log.e(this.getClass().getName(), "Font " + fontName + " not found in assets/fonts folder");
			}
		}
		if (typefaces.containsKey(fontName)) {
			setTypeface(typefaces.get(fontName));
		}
	}

	/**
	 * Not cached: each call resolves the resource through ResourcesCompat, and a missing id is
	 * logged instead of thrown.
	 */
	public void setTypeface(@FontRes int fontId) {
		try {
			Typeface typeface = ResourcesCompat.getFont(getContext(), fontId);
			setTypeface(typeface);
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, "Unable to set up font", e);
		}
	}

}
