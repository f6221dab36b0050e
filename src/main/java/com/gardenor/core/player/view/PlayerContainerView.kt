/*
 * A frame that hosts a PlayerFragment's root view and carries a display mode read from XML. The
 * player moves between containers through changePlayerContainer, which reparents the root view and
 * updates the fragment's mode; show and hide also toggle a DragConstraintLayout parent.
 */
package com.gardenor.core.player.view

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import com.gardenor.core.player.PlayerFragment
import com.gardenor.core.playerwrapper.R
import com.gardenor.util.collection.sparseArrayOf
import com.gardenor.util.view.DragConstraintLayout

class PlayerContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    @PlayerFragment.Companion.Mode @get:PlayerFragment.Companion.Mode var mode: String? = null
        private set

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.PlayerContainerView, defStyle, 0)
        // The enum index maps through MODES, so 1 yields pip; the default -2 has no entry and
        // leaves mode null.
        this.mode = MODES[a.getInt(R.styleable.PlayerContainerView_playerDisplayMode, NO_MODE)]

        a.recycle()
    }

    fun hide() {
        visibility = View.GONE
        val parent = parent
        if (parent is DragConstraintLayout) {
            parent.visibility = View.GONE
        }
    }

    fun show() {
        visibility = View.VISIBLE
        val parent = parent
        if (parent is DragConstraintLayout) {
            parent.visibility = View.VISIBLE
        }
    }

    fun changePlayerContainer(newContainer: PlayerContainerView?, player: PlayerFragment) {
        // The move happens only for a different container with a different mode; two containers
        // sharing a mode never swap the player.
        if (newContainer !== null
            && this != newContainer
            && mode != newContainer.mode
        ) {
            val playerRoot = player.getRootView()
            removeView(playerRoot)

            newContainer.addView(playerRoot)
            // A container with no mode reports hidden to the fragment.
            player.currentMode = newContainer.mode ?: "hidden"
        }
    }

    private companion object {
        @Deprecated(message = "")
        const val NO_MODE = -2

        @Suppress("DEPRECATION")
        @Deprecated(message = "")
        val MODES: SparseArray<String> = sparseArrayOf(
            Pair<Int, String>(0, "embed"),
            Pair<Int, String>(1, "pip"),
            Pair<Int, String>(2, "dedicated"),
            Pair<Int, String>(-1, "hidden"),
        )
    }
}
