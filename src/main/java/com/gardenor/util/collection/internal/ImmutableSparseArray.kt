/*
 * Wraps a SparseArray and presents it as a SparseArray whose read methods forward to the delegate,
 * while each mutating override throws UnsupportedOperationException. The superclass is built with
 * capacity 0 and never written, so lookups, indexing, size and text come from the delegate and
 * show its live contents. Methods tagged RequiresApi forward calls the platform offers only from
 * Android R or S onward.
 */
package com.gardenor.util.collection.internal

import android.os.Build
import android.util.SparseArray
import androidx.annotation.RequiresApi

/**
 * View of [SparseArray] interface that deactivates all mutating functions
 */
class ImmutableSparseArray<T>(private val delegate: SparseArray<T>) : SparseArray<T>(0) {
    /**
     * Appending, like put, set and setValueAt below, is rejected so no entry can be added or
     * changed through the view.
     */
    override fun append(key: Int, value: T) {
        throw UnsupportedOperationException()
    }

    override fun clear() {
        throw UnsupportedOperationException()
    }

    @RequiresApi(Build.VERSION_CODES.R)
    override fun contains(key: Int): Boolean {
        return delegate.contains(key)
    }

    @RequiresApi(Build.VERSION_CODES.S)
    override fun contentEquals(other: SparseArray<*>?): Boolean {
        return delegate.contentEquals(other)
    }

    @RequiresApi(Build.VERSION_CODES.S)
    override fun contentHashCode(): Int {
        return delegate.contentHashCode()
    }

    /**
     * delete, remove, removeAt, removeAtRange and clear all throw, so entries cannot be taken out
     * through the view either.
     */
    override fun delete(key: Int) {
        throw UnsupportedOperationException()
    }

    /**
     * The view equals itself; otherwise the delegate decides equality, and hashCode below also
     * forwards, so the two stay consistent.
     */
    override fun equals(obj: Any?): Boolean {
        return obj === this || delegate == obj
    }

    override fun get(key: Int): T {
        return delegate[key]
    }

    override fun hashCode(): Int {
        return delegate.hashCode()
    }

    override fun indexOfKey(key: Int): Int {
        return delegate.indexOfKey(key)
    }

    override fun indexOfValue(value: T): Int {
        return delegate.indexOfValue(value)
    }

    /**
     * Indices follow the delegate's ascending key order; for example, keys 7 and 3 give keyAt(0)
     * == 3, and keyAt and valueAt at one index describe one entry while the delegate is unchanged.
     */
    override fun keyAt(index: Int): Int {
        return delegate.keyAt(index)
    }

    override fun put(key: Int, value: T) {
        throw UnsupportedOperationException()
    }

    override fun remove(key: Int) {
        throw UnsupportedOperationException()
    }

    override fun removeAt(index: Int) {
        throw UnsupportedOperationException()
    }

    override fun removeAtRange(index: Int, size: Int) {
        throw UnsupportedOperationException()
    }

    override fun set(key: Int, value: T) {
        throw UnsupportedOperationException()
    }

    override fun setValueAt(index: Int, value: T) {
        throw UnsupportedOperationException()
    }

    override fun size(): Int {
        return delegate.size()
    }

    override fun toString(): String {
        return delegate.toString()
    }

    override fun valueAt(index: Int): T {
        return delegate.valueAt(index)
    }

    /**
     * The result comes from the delegate's clone and is not wrapped in a new view, so this class's
     * throwing overrides do not apply to it.
     */
    override fun clone(): SparseArray<T> {
        return delegate.clone()
    }

    /**
     * The fallback is passed through, so a missing key yields valueIfKeyNotFound from the
     * delegate's lookup.
     */
    override fun get(key: Int, valueIfKeyNotFound: T): T {
        return delegate[key, valueIfKeyNotFound]
    }
}
