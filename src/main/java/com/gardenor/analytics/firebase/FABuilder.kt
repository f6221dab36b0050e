/*
 * Collects analytics parameters in one Bundle through chained typed setters and leaves the sending
 * to each subclass's tag(). The self-type B lets every setter return the concrete builder, so
 * calls chain with no cast at the call site.
 */
package com.gardenor.analytics.firebase

import android.os.Bundle
import androidx.annotation.MainThread

sealed class FABuilder<B : FABuilder<B>> {
	val params = Bundle()

	@Suppress("UNCHECKED_CAST")
	fun param(key: String, value: String): B {
		// A repeated key replaces the earlier value, even if the new value has another type.
		params.putString(key, value)
		return this as B
	}

	@Suppress("UNCHECKED_CAST")
	fun param(key: String, value: Int): B {
		params.putInt(key, value)
		return this as B
	}

	@Suppress("UNCHECKED_CAST")
	fun param(key: String, value: Float): B {
		params.putFloat(key, value)
		return this as B
	}

	@Suppress("UNCHECKED_CAST")
	fun param(key: String, value: Double): B {
		params.putDouble(key, value)
		return this as B
	}

	@Suppress("UNCHECKED_CAST")
	fun param(key: String, value: Boolean): B {
		params.putBoolean(key, value)
		return this as B
	}

	@Suppress("UNCHECKED_CAST")
	fun param(bundle: Bundle): B {
		params.putAll(bundle)
		return this as B
	}

	@MainThread
	abstract fun tag()
}
