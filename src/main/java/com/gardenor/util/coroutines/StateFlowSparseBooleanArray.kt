/*
 * Holds int-keyed boolean flags in a SparseBooleanArray managed by StateFlowCollection, which
 * receives SparseBooleanArray::clone for both of its copy functions and a factory that wraps an
 * array in ImmutableSparseBooleanArray. Batch edits such as replace, putAll and forEach end with a
 * single refresh() rather than one per entry. The API-gated removeAt and setValueAt follow the
 * same edit-then-refresh path.
 */
package com.gardenor.util.coroutines

import android.os.Build
import android.util.SparseBooleanArray
import androidx.annotation.RequiresApi
import androidx.core.util.keyIterator
import androidx.core.util.putAll
import androidx.core.util.valueIterator
import com.gardenor.util.collection.internal.ImmutableSparseBooleanArray

/**
 * Every mutator edits the backing array through internalGetCollection() and then calls refresh();
 * readers only use collection.
 */
@Suppress("ANNOTATION_TARGETS_NON_EXISTENT_ACCESSOR", "FunctionName")
class StateFlowSparseBooleanArray(
   initValues: SparseBooleanArray = SparseBooleanArray()
) : StateFlowCollection<SparseBooleanArray, SparseBooleanArray>(
   initValues, SparseBooleanArray::clone, SparseBooleanArray::clone, { ImmutableSparseBooleanArray(it) }
),
   Cloneable {
    
   fun append(key: Int, value: Boolean) { internalGetCollection().append(key, value); refresh() }
   
   fun clear() { internalGetCollection().clear(); refresh() }
   
   // indexOfKey gives a negative value for an absent key, so any index of zero or more means the
   // key is present.
   operator fun contains(key: Int) = collection.indexOfKey(key) >= 0
   
   fun containsKey(key: Int) = collection.indexOfKey(key) >= 0
   
   fun containsValue(value: Boolean) = collection.indexOfValue(value) >= 0
   
   fun delete(key: Int) {
      internalGetCollection().delete(key)
      refresh()
   }
   
   // Refreshes once if any call of action returned true
   fun forEach(action: (Int, Boolean) -> Boolean) {
      var hasChanged = false
      internalGetCollection().apply {
         for (i in 0 until collection.size())
            // action is evaluated before the ||, so it runs for every entry; putting hasChanged
            // first would short-circuit and skip the entries after the first true.
            hasChanged = action(collection.keyAt(i), collection.valueAt(i)) || hasChanged
      }
      if (hasChanged) refresh()
   }
   
   // A missing key reads as false, the same as a stored false; use contains to tell the two apart.
   operator fun get(key: Int): Boolean = collection.get(key)
   
   operator fun get(key: Int, valueIfNotFound: Boolean): Boolean = collection.get(key, valueIfNotFound)
   
   fun indexOfKey(key: Int) = collection.indexOfKey(key)
   
   fun indexOfValue(value: Boolean) = collection.indexOfValue(value)
   
   fun isEmpty() = collection.size() == 0
   
   fun isNotEmpty() = collection.size() != 0
   
   fun keyAt(index: Int) = collection.keyAt(index)
   
   operator fun set(key: Int, value: Boolean) = put(key, value)
   
   fun put(key: Int, value: Boolean) {
      internalGetCollection().put(key, value)
      refresh()
   }
   
   fun putAll(other: SparseBooleanArray) {
      internalGetCollection().putAll(other)
      refresh()
   }
   
   @RequiresApi(Build.VERSION_CODES.P) fun removeAt(index: Int) { internalGetCollection().removeAt(index); refresh() }
   
   override fun replace(collection: SparseBooleanArray) {
      // Clears and refills the array from internalGetCollection(), so refresh runs once after the
      // whole swap.
      internalGetCollection().apply {
         clear()
         putAll(collection)
      }
      refresh()
   }
   
   fun size() = collection.size()
   
   fun valueAt(index: Int) = collection.valueAt(index)
   
   @RequiresApi(Build.VERSION_CODES.Q) fun setValueAt(index: Int, value: Boolean) { internalGetCollection().setValueAt(index, value); refresh() }
   
   // Builds a new wrapper from the current collection instead of copying this object's fields.
   public override fun clone(): StateFlowSparseBooleanArray = StateFlowSparseBooleanArray(collection)
   
   fun keyIterator() = collection.keyIterator()
   fun valueIterator() = collection.valueIterator()
   
   override fun toString(): String = collection.toString()
}
