/*
 * A base adapter that chooses what it handles by runtime class checks against the two Class tokens
 * given to it. It passes a destroy request on to the typed destroyAd only when the object is an
 * instance of nativeClass.
 */
package com.gardenor.core.ads.easy.nativead

import com.gardenor.core.ads.interfaces.EasyAdAdapter

abstract class EasyNativeAdAdapter<T, U>(
    protected val argsClass: Class<U>,
    private val nativeClass: Class<T>
) : EasyAdAdapter {

    abstract fun loadNativeAd(adArgs: U, listener: EasyNativeAdListener<T>?, clickListener: EasyNativeAdClickListener? = null)
    protected abstract fun destroyAd(ad: T)

    /**
     * Overload that passes a null click listener.
     */
    fun loadNativeAd(adArgs: U, listener: EasyNativeAdListener<T>?) =
            loadNativeAd(adArgs, listener, null)

    override fun handlesArgs(args: Any?): Boolean =
            argsClass.isInstance(args)

    override fun handlesAd(ad: Any?): Boolean =
            nativeClass.isInstance(ad)

    override fun onDestroy() {}

    override fun destroy(ad: Any?) {
        // isInstance returns false for null and for other types, so those objects are ignored.
        if (nativeClass.isInstance(ad)) {
            destroyAd(nativeClass.cast(ad))
        }
    }
}
