/*
 * A player bar layout that inflates its content with data binding, styles its title, subtitle,
 * postroll text and close button from theme attributes, and exposes the player container and
 * progress bar. A PlayerBarVM is attached with a lifecycle owner through setViewModel, which lets
 * the binding observe it, and detached through removeViewModel. Progress is pushed in from outside
 * with updateProgressBar, while show and hide toggle the whole bar.
 */
package com.gardenor.core.player.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.res.getDrawableOrThrow
import androidx.core.content.res.getResourceIdOrThrow
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.theme.overlay.MaterialThemeOverlay
import com.gardenor.core.player.vm.PlayerBarVM
import com.gardenor.core.playerwrapper.R
import com.gardenor.core.playerwrapper.databinding.PlayerBarViewBinding

/**
 * The context given to FrameLayout is wrapped with the Material theme overlay named by the
 * attributes, so the inflated children pick up that overlay.
 */
class PlayerBarView @JvmOverloads constructor(
    _context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.wbdPlayerBarStyle,
    defStyleRes: Int = R.style.Widget_Easy_PlayerBar,
) : FrameLayout(MaterialThemeOverlay.wrap(_context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr, defStyleRes) {
    private val binding = PlayerBarViewBinding.inflate(LayoutInflater.from(context), this, true)
    private var vm: PlayerBarVM? = null

    init {
        val a =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.PlayerBarView,
                defStyleAttr,
                defStyleRes
            )

        // TITLE
        val layoutParams = (binding.titleLayout.layoutParams as ViewGroup.MarginLayoutParams)
        layoutParams.marginStart =
            a.getDimensionPixelOffset(R.styleable.PlayerBarView_titleStartMargin, 0)
        binding.titleLayout.layoutParams = layoutParams

        binding.title.setTextAppearance(
            a.getResourceId(R.styleable.PlayerBarView_titleTextAppearance, 0)
        )
        binding.title.alternativeTextAppearance = a.getResourceId(R.styleable.PlayerBarView_adTitleTextAppearance, 0)
        binding.subtitle.setTextAppearance(
            a.getResourceId(R.styleable.PlayerBarView_subtitleTextAppearance, 0)
        )
        binding.postroll.setTextAppearance(
            a.getResourceId(
                R.styleable.PlayerBarView_postrollTextAppearance,
                0
            )
        )
        // These lookups throw if the style lacks prerollTitle or postrollTitle; the ids become the
        // format strings of the text views.
        binding.title.textResId = a.getResourceIdOrThrow(R.styleable.PlayerBarView_prerollTitle)
        binding.postroll.textResId = a.getResourceIdOrThrow(R.styleable.PlayerBarView_postrollTitle)


        // CLOSE BUTTON
        binding.closeButton.setImageDrawable(
            a.getDrawableOrThrow(R.styleable.PlayerBarView_closeIcon)
        )
        val padding = a.getDimensionPixelOffset(
            R.styleable.PlayerBarView_closeIconPadding,
            0
        )
        binding.closeButton.setPadding(padding, padding, padding, padding)

        a.recycle()
    }

    fun hide() {
        visibility = View.GONE
    }

    internal fun playerView(): PlayerContainerView = binding.playerView

    fun progressBar(): ProgressBar = binding.progressBar

    internal fun removeViewModel() {
        vm = null
        binding.vm = null
        binding.lifecycleOwner = null
    }

    internal fun setViewModel(viewModel: PlayerBarVM, lifecycleOwner: LifecycleOwner) {
        vm = viewModel
        binding.vm = vm
        binding.lifecycleOwner = lifecycleOwner
        // Runs the bindings now rather than on the next frame, so the bar shows the model's state
        // at once.
        binding.executePendingBindings()
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun updateProgressBar(position: Int, duration: Int) {
        val progressBar = binding.progressBar
        // Max is reassigned only when the duration changes, so a steady 120 is left untouched
        // across ticks, and it is set before the progress so a position past the old max isn't
        // clamped.
        if (progressBar.max != duration) {
            progressBar.max = duration
        }
        progressBar.setProgressCompat(position, true)
    }
}
