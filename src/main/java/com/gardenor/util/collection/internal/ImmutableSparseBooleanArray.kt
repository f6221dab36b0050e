/*
 * Wraps a SparseBooleanArray and exposes it through the same type, forwarding reads and throwing
 * UnsupportedOperationException from append, clear, delete, put, removeAt and setValueAt. The
 * zero-capacity superclass storage stays empty; size, indexing, lookups and text are answered by
 * the delegate, so the view tracks later changes made directly to it.
 */
package com.gardenor.util.collection.internal

import android.util.SparseBooleanArray

/**
 * View of [SparseBooleanArray] interface that deactivates all mutating functions
 */
class ImmutableSparseBooleanArray(private val delegate: SparseBooleanArray) : SparseBooleanArray(0) {
    override fun append(key: Int, value: Boolean) {
        throw UnsupportedOperationException()
    }

    override fun clear() {
        throw UnsupportedOperationException()
    }

    override fun delete(key: Int) {
        throw UnsupportedOperationException()
    }

    /**
     * The view equals itself; otherwise equality and hashCode both come from the delegate, which
     * keeps them consistent with each other.
     */
    override fun equals(obj: Any?): Boolean {
        return obj === this || delegate == obj
    }

    /**
     * The one-argument get returns whatever the delegate does for a missing key, which for
     * SparseBooleanArray is false.
     */
    override fun get(key: Int): Boolean {
        return delegate.get(key)
    }

    override fun hashCode(): Int {
        return delegate.hashCode()
    }

    override fun indexOfKey(key: Int): Int {
        return delegate.indexOfKey(key)
    }

    override fun indexOfValue(value: Boolean): Int {
        return delegate.indexOfValue(value)
    }

    /**
     * Positions run from 0 to size() - 1 in the delegate's ascending key order, and valueAt uses
     * the same positions.
     */
    override fun keyAt(index: Int): Int {
        return delegate.keyAt(index)
    }

    override fun put(key: Int, value: Boolean) {
        throw UnsupportedOperationException()
    }

    override fun removeAt(index: Int) {
        throw UnsupportedOperationException()
    }

    override fun setValueAt(index: Int, value: Boolean) {
        throw UnsupportedOperationException()
    }

    override fun size(): Int {
        return delegate.size()
    }

    override fun toString(): String {
        return delegate.toString()
    }

    override fun valueAt(index: Int): Boolean {
        return delegate.valueAt(index)
    }

    /**
     * The copy comes from the delegate and is not wrapped, so it is not bound by this view's
     * throwing overrides.
     */
    override fun clone(): SparseBooleanArray {
        return delegate.clone()
    }

    override fun get(key: Int, valueIfKeyNotFound: Boolean): Boolean {
        return delegate[key, valueIfKeyNotFound]
    }
}
