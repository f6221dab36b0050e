package com.gardenor.util.collection

/**
 * A collection whose changes are published to observers (a LiveData or a StateFlow).
 */
interface StateCollection<C> {

    /**
     * Returns a copy of the current contents, which later changes do not affect.
     */
    fun snapshot(): C

    /**
     * Publishes the current contents to the observers again.
     */
    fun refresh()

    /**
     * Replaces the whole contents by those of [collection], then publishes them once.
     */
    fun replace(collection: C)
}
