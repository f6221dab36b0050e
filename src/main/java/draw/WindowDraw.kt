package draw

import android.os.Handler
import android.os.Looper
import android.view.ViewTreeObserver
import android.view.Window

/**
 * Calls [onDrawCallback] once, on the next draw of this window's decor view.
 */
fun Window.onNextDraw(onDrawCallback: () -> Unit) {
    val decorView = decorView
    decorView.viewTreeObserver.addOnDrawListener(object : ViewTreeObserver.OnDrawListener {
        private var drawn = false

        override fun onDraw() {
            if (drawn) return
            drawn = true
            // A listener can't be removed while the draw is dispatched.
            Handler(Looper.getMainLooper()).post { decorView.viewTreeObserver.removeOnDrawListener(this) }
            onDrawCallback()
        }
    })
}
