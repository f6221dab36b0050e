/*
 * Releases the view an InputMethodManager holds as its served view after that view leaves the
 * screen, working on the manager's fields and method through reflection. Focus changes move an
 * attach-state listener onto the newly focused view. When that view detaches, this object is
 * queued as an idle handler on the current looper, and the cleanup runs once that queue goes idle.
 */
package com.gardenor.util.memory

import android.os.Looper
import android.os.MessageQueue
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

import com.gardenor.util.context.toActivity
import com.gardenor.util.primitives.getCachedField
import com.gardenor.util.primitives.getCachedMethod

import java.lang.reflect.Field
import java.lang.reflect.Method

internal class ReferenceCleaner(
    private val inputMethodManager: InputMethodManager
) : MessageQueue.IdleHandler, View.OnAttachStateChangeListener, ViewTreeObserver.OnGlobalFocusChangeListener {

    /**
     * If any of these three lookups comes back null, clearInputMethodManagerLeak does nothing at
     * all.
     */
    private val hField: Field? = InputMethodManager::class.java.getCachedField("mH")
    private val servedViewField: Field? = InputMethodManager::class.java.getCachedField("mServedView")
    private val finishInputLockedMethod: Method? = InputMethodManager::class.java.getCachedMethod("finishInputLocked")

    private fun clearInputMethodManagerLeak() {
        if (hField != null && servedViewField != null && finishInputLockedMethod != null) {
            try {
                val h = hField[inputMethodManager]
                // The served view is read and released while holding the monitor of the manager's
                // mH object.
                synchronized(h) {
                    val view = servedViewField[inputMethodManager] as? View
                    if (view != null) {
                        if (view.windowVisibility != View.GONE) {
                            // The view is still shown, we are going to receive onViewDetachedFromWindow()
                            view.removeOnAttachStateChangeListener(this)
                            // Removing the listener before adding it keeps a single registration
                            // instead of stacking duplicates.
                            view.addOnAttachStateChangeListener(this)
                        } else {
                            val activity = view.context.toActivity()
                            val window = activity?.window
                            // With no Activity window to inspect, the input connection is finished
                            // directly.
                            if (window == null) {
                                finishInputLockedMethod.invoke(inputMethodManager)
                            } else {
                                val localView = window.peekDecorView()
                                // A gone decor view means the window itself is hidden, so input is
                                // finished; a visible window only needs focus moved.
                                if (localView.windowVisibility == View.GONE) {
                                    finishInputLockedMethod.invoke(inputMethodManager)
                                } else {
                                    // Moving the focus away releases the served view
                                    localView.requestFocusFromTouch()
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Reflection or invocation failures are logged as warnings and never rethrown.
                Log.w("LeakUtil", LeakFixException(e))
            }
        }
    }

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        // A null new focus leaves the current tracking as it is.
        if (newFocus == null) {
            return
        }
        oldFocus?.removeOnAttachStateChangeListener(this)
        // Dropping any pending idle cleanup here makes cleanup wait for the newly focused view to
        // detach.
        Looper.myQueue().removeIdleHandler(this)
        newFocus.addOnAttachStateChangeListener(this)
    }

    override fun queueIdle(): Boolean {
        clearInputMethodManagerLeak()
        // Returning false unregisters the handler after one run, so each queued detach triggers
        // one cleanup pass.
        return false
    }

    override fun onViewAttachedToWindow(v: View) {
        // We don't care
    }

    override fun onViewDetachedFromWindow(v: View) {
        v.removeOnAttachStateChangeListener(this)
        val queue = Looper.myQueue()
        queue.removeIdleHandler(this)
        // Removing the handler before adding it leaves at most one pending handler per queue, even
        // after several detaches.
        queue.addIdleHandler(this)
    }

}
