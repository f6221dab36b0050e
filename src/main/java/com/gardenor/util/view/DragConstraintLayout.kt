/*
 * A ConstraintLayout lets one child, named by the draggableView attribute, be dragged with a
 * ViewDragHelper. Touches inside that child's bounds go to the helper, and the callback clamps the
 * movement. On release it picks one of six Positions from where the child sits and flings it, and
 * computeScroll drives the settle. When the helper goes idle, the child's final place is written
 * back as END and BOTTOM constraint margins. A drop past the bottom edge hides the child and calls
 * SwipeBottomListener.
 */
package com.gardenor.util.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.customview.widget.ViewDragHelper
import androidx.transition.TransitionManager
import com.gardenor.util.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min

class DragConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.dragConstraintStyle,
    defStyleRes: Int = R.style.Widget_Easy_DragConstraintLayout
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Created in onFinishInflate; computeScroll and both touch handlers would throw if they ran
     * earlier.
     */
    private lateinit var dragHelper: ViewDragHelper
    /**
     * Set only in onViewReleased; null until the first release and after a drop below the bottom
     * edge.
     */
    private var currentPosition: Position? = null
    private var draggableView: View? = null

    /**
     * Width and height are still 0 at construction, so both ranges only become real once
     * onSizeChanged runs.
     */
    private var verticalRange: Int = height
    private var horizontalRange: Int = width
    private var contentWidth = 0
    private var contentHeight = 0
    /**
     * Pixel inset from the contentMargin attribute, used for clamping, fling bounds and initial
     * margins.
     */
    private var padding: Int = 0

    @IdRes
    private var draggableViewId = View.NO_ID

    /**
     * Declares whether the drag should occur or not
     */
    var dragEnabled = true

    var swipeToDismiss = false

    var viewDragStateChangedListener: ViewDragStateChangedListener? = null
    var swipeBottomListener: SwipeBottomListener? = null

    private val multiplySensitivity = 1
    /**
     * Lets initPositionDragView run at most once, on the first size change seen with a non-null
     * position.
     */
    private val init = AtomicBoolean()

    /**
     * x is 0 for left and 1 for right; y is 0 for top, 1 for middle and 2 for bottom, matching the
     * margin choices in initPositionDragView.
     */
    enum class Position(
        internal val x: Int,
        internal val y: Int
    ) {
        LEFT_TOP(0, 0),
        LEFT_MIDDLE(0, 1),
        LEFT_BOTTOM(0, 2),
        RIGHT_TOP(1, 0),
        RIGHT_MIDDLE(1, 1),
        RIGHT_BOTTOM(1, 2);

        companion object {
            /**
             * Returns null for pairs outside the table, such as (2, 0).
             */
            fun findByCoordinates(x: Int, y: Int) = values().firstOrNull { it.x == x && it.y == y }
        }
    }

    init {
        context.obtainStyledAttributes(
            attrs, R.styleable.DragConstraintLayout, defStyleAttr, defStyleRes
        ).also { a ->
            draggableViewId = a.getResourceId(
                R.styleable.DragConstraintLayout_draggableView,
                View.NO_ID
            )
            padding = a.getDimensionPixelSize(R.styleable.DragConstraintLayout_contentMargin, 0)
            contentWidth = a.getDimensionPixelSize(R.styleable.DragConstraintLayout_contentWidth, 0)
            contentHeight =
                a.getDimensionPixelSize(R.styleable.DragConstraintLayout_contentHeight, 0)
            a.recycle()
        }
    }

    private fun fixViewAfterDrag(draggableView: View) {
        // Gap between the child's bottom and the container's bottom; for a range of 1000 and a
        // bottom of 1200 it is -200, meaning the child was flung below the edge.
        var position = verticalRange - draggableView.bottom

        if (position < 0) {
            draggableView.visibility = View.GONE
            swipeBottomListener?.onSwipeBottom()
        }

        val set = ConstraintSet()
        set.clone(this)

        // The margins are measured from the END and BOTTOM edges, e.g. right 1000 in width 1080
        // gives END 80, so the next layout pass keeps the child where the drag left it.
        if (position >= 0) {
            set.setMargin(draggableView.id, ConstraintSet.END, horizontalRange - draggableView.right)
            set.setMargin(draggableView.id, ConstraintSet.BOTTOM, position)
        } else {
            // A dismissed child has its margins reset to small_player_margin, so it reappears in
            // the bottom-end corner when shown again.
            set.setMargin(
                draggableView.id,
                ConstraintSet.END,
                resources.getDimensionPixelSize(R.dimen.small_player_margin)
            )
            set.setMargin(
                draggableView.id,
                ConstraintSet.BOTTOM,
                resources.getDimensionPixelSize(R.dimen.small_player_margin)
            )
        }
        // The delayed transition animates the margin change instead of jumping.
        TransitionManager.beginDelayedTransition(this)
        set.applyTo(this)
    }

    /**
     * Turns currentPosition into margins. With height 1000, contentHeight 200 and padding 16, y 0
     * gives BOTTOM 784, y 1 gives 400, and y 2 gives 16. With width 1080 and contentWidth 300, x 0
     * gives END 764 and x 1 gives 16.
     */
    private fun initPositionDragView() {
        draggableView?.let {
            val set = ConstraintSet()
            set.clone(this)

            //Horizontal
            val horizontalMargin: Int = when (currentPosition?.x) {
                1 -> padding
                else -> horizontalRange - contentWidth - padding
            }

            set.setMargin(draggableViewId, ConstraintSet.END, horizontalMargin)

            //Vertical
            val verticalMargin = when (currentPosition?.y) {
                0 -> verticalRange - contentHeight - padding
                1 -> verticalRange / 2 - contentHeight / 2
                else -> padding
            }

            set.setMargin(draggableViewId, ConstraintSet.BOTTOM, verticalMargin)
            TransitionManager.beginDelayedTransition(this)
            set.applyTo(this)
        }
    }

     /**
      * getHitRect gives the child's bounds in this layout's coordinates, the same space as the
      * event; the result is false when there is no draggable child.
      */
     private fun isViewTarget(ev: MotionEvent): Boolean {
        var isTargetedView = false
        draggableView?.let {
            val hitRect = Rect()
            it.getHitRect(hitRect)
            isTargetedView = hitRect.contains(ev.x.toInt(), ev.y.toInt())
        }
        return isTargetedView
    }

    override fun computeScroll() {
        // continueSettling advances the fling started in onViewReleased; when it stops, the helper
        // reports STATE_IDLE and fixViewAfterDrag runs.
        if (dragHelper.continueSettling(true)) {
            invalidate()
        }
    }

    override fun onFinishInflate() {
        // Runs after children are inflated; draggableView stays null if the id is missing or not
        // found.
        draggableView = findViewById(draggableViewId)
        dragHelper = ViewDragHelper.create(this, 1f * multiplySensitivity, dragHelperCallback)
        super.onFinishInflate()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            if (isViewTarget(ev)) {
                // The helper sees the event before dragEnabled is checked, so it keeps tracking
                // the gesture even while dragging is disabled.
                return dragHelper.shouldInterceptTouchEvent(ev) && dragEnabled
            }
        }
        return false
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        verticalRange = h
        horizontalRange = w
        // The ranges are updated first because initPositionDragView reads them.
        if (currentPosition != null &&
            init.compareAndSet(false, true)
        ) {
            initPositionDragView()
        }
        super.onSizeChanged(w, h, oldw, oldh)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_UP) {
            // Every ACTION_UP reports idle with a null position, whether or not a drag happened.
            viewDragStateChangedListener?.onViewDragStateChanged(ViewDragHelper.STATE_IDLE, null)
        }
        return when {
            ev != null && isViewTarget(ev) -> try {
                // Returning true claims the gesture, so its later moves and the release come here
                // too.
                dragHelper.processTouchEvent(ev).let { true }
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "Unable to process touch event for drag", e)
                super.onTouchEvent(ev)
            }
            else -> super.onTouchEvent(ev)
        }
    }

    private val dragHelperCallback = object : ViewDragHelper.Callback() {

        // Accepts whichever child the helper finds under the pointer.
        override fun tryCaptureView(view: View, i: Int) = true

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val leftLimit = padding
            val rightLimit = horizontalRange - child.width
            // The result stays within [padding, horizontalRange - width - padding]; for width
            // 1080, child 300 and padding 16, that is 16 to 764.
            return min(max(left, leftLimit), rightLimit - leftLimit)
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            val topLimit = resources.getDimensionPixelSize(R.dimen.small_player_margin)
            // With swipeToDismiss the top may reach the container's bottom, letting the child
            // leave the screen and take the dismiss path.
            val bottomLimit =
                if (swipeToDismiss) verticalRange else verticalRange - child.height - topLimit

            return min(max(top, topLimit), bottomLimit)
        }

        override fun getViewHorizontalDragRange(child: View) = horizontalRange

        override fun getViewVerticalDragRange(child: View) = verticalRange

        override fun onViewDragStateChanged(state: Int) {
            // While dragging is disabled, both the listener and the margin fix-up are skipped.
            if (!dragEnabled) {
                return
            }
            viewDragStateChangedListener?.onViewDragStateChanged(
                state,
                if (state == ViewDragHelper.STATE_IDLE) currentPosition else null
            )

            if (state == ViewDragHelper.STATE_IDLE) {
                dragHelper.capturedView?.let {
                    fixViewAfterDrag(it)
                }
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // The array holds the child's screen x and y, despite its name.
            val xMiddle = IntArray(2)
            releasedChild.getLocationOnScreen(xMiddle)

            // Take height 1000 and child height 300. Top 950 gives 1050, which is past the range,
            // so there is no position. Top 600 is at least 500, so the bottom row. Top 300 gives
            // 500 - 300 = 200, which is at most 300, so the middle row. Top 100 gives 400, so the
            // top row.
            val yMiddle = xMiddle[1] + releasedChild.height / 3
            // 0 when the child's centre is left of the container's horizontal middle, else 1.
            val xResult = if (xMiddle[0] + releasedChild.width / 2 < horizontalRange / 2) 0 else 1

            currentPosition = when {
                yMiddle > verticalRange -> null
                xMiddle[1] >= verticalRange / 2 -> Position.findByCoordinates(xResult, 2)
                (verticalRange / 2 - xMiddle[1]).let { it >= 0 && it <= releasedChild.height } -> {
                    Position.findByCoordinates(xResult, 1)
                }
                else -> Position.findByCoordinates(xResult, 0)
            }

            if (yMiddle > verticalRange) {
                // Equal minimum and maximum top values force the settle to end fully below the
                // container.
                dragHelper.flingCapturedView(
                    padding,
                    verticalRange + releasedChild.height,
                    horizontalRange - releasedChild.width - padding,
                    verticalRange + releasedChild.height
                )
            } else {
                // Otherwise the fling velocity picks an end point inside the padded box.
                dragHelper.flingCapturedView(
                    padding,
                    padding,
                    horizontalRange - releasedChild.width - padding,
                    verticalRange - releasedChild.height - padding
                )
            }
            // Invalidating starts computeScroll, which animates the fling.
            invalidate()
        }
    }

    interface ViewDragStateChangedListener {
        /**
         * dragState uses ViewDragHelper's constants; the position is non-null only when the
         * callback reports idle.
         */
        fun onViewDragStateChanged(dragState: Int, position: Position?)
    }

    interface SwipeBottomListener {
        /**
         * Called after a settle ends with the child below the bottom edge, right after it is
         * hidden.
         */
        fun onSwipeBottom()
    }

    private companion object{
        const val TAG = "DragConstraintLayout"
    }
}
