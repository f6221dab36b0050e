/*
 * Builds a half-second slide-in animation that accelerates as it goes.
 */
package app.support

import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

class AnimationFactory {

    companion object {

        fun createSlideAnimation(): Animation {
            // A from-X of 1f relative to the parent starts the view one full parent width to the
            // right and ends it at 0, with no vertical movement.
            val animation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f
            )
            animation.duration = 500
            animation.interpolator = AccelerateInterpolator()
            return animation
        }
    }

}
