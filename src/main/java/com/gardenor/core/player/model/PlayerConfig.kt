/*
 * Holds a media player's settings in one object whose properties are all read-only, built either
 * with named constructor arguments or through the nested Builder. The Builder keeps its own
 * mutable copy of every setting, with the same defaults as the primary constructor, and its
 * setters return the builder so calls can be chained. build() passes the builder to a private
 * constructor, which reads each value back through the builder's getters. Views, callbacks and the
 * Mediametrie config are stored by reference.
 */
package com.gardenor.core.player.model

import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.gardenor.core.player.mediametrie.EstatConfig
import com.gardenor.core.player.view.PlayerBarView
import com.gardenor.core.player.view.PlayerContainerView

class PlayerConfig(
    @get:JvmName("hasVideoList") val hasVideoList: Boolean = false,
    @get:JvmName("autoPlayNext") val autoPlayNext: Boolean = true,
    @get:JvmName("autoPlay") val autoPlay: Boolean = false,
    @get:JvmName("startingMode") val startingMode: String = "embed",
    @get:JvmName("muteAtStart") val muteAtStart: Boolean = true,
    @get:JvmName("unMuteOnDedicatedOpen") val unMuteOnDedicatedOpen: Boolean = true,
    @get:JvmName("mediametrieEstatConfig") val mediametrieEstatConfig: EstatConfig? = null,
    val isMediametrieEnabled: Boolean = false,
    @get:JvmName("playerBarColor") val playerBarColor: Int? = null,
    @get:JvmName("enableChromeCast") val enableChromeCast: Boolean = true,

    val embedView: PlayerContainerView? = null,
    val pipView: PlayerContainerView? = null,
    val dedicatedView: PlayerContainerView? = null,
    val playerBarView: PlayerBarView? = null,

    val overridePlayerModeOnClose: (String) -> String? = { null },
    val loadCoverImage: (ImageView, String?, Drawable?) -> Unit = GLIDE_IMAGE_LOADER,
    val adSource: AdSource = AdSource.IMA,
    val defaultOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
    val defaultVideoQuality: VideoQuality = VideoQuality.DEFAULT,
    val handleBackPress: Boolean = false,
    val canHavePlaylist: Boolean = true
) {
    // Copies the builder's values at the moment build() runs, so later changes to the builder
    // don't reach this config. imageLoader is read from the internal property because the builder
    // has no getter for it.
    private constructor(builder: Builder) : this(
        hasVideoList = builder.hasVideoList(),
        autoPlayNext = builder.autoPlayNext(),
        autoPlay = builder.autoPlay(),
        startingMode = builder.startingMode(),
        muteAtStart = builder.muteAtStart(),
        unMuteOnDedicatedOpen = builder.unMuteOnDedicatedOpen(),
        mediametrieEstatConfig = builder.mediametrieEstatConfig(),
        isMediametrieEnabled = builder.mediametrieEnabled(),
        playerBarColor = builder.playerBarColor(),
        enableChromeCast = builder.enableChromeCast(),

        embedView = builder.getEmbedView(),
        pipView = builder.getPipView(),
        dedicatedView = builder.getDedicatedView(),
        playerBarView = builder.getPlayerBarView(),

        overridePlayerModeOnClose = builder.getOverridePlayerModeOnClose(),
        loadCoverImage = builder.imageLoader,
        adSource = builder.getAdSource(),
        defaultOrientation = builder.getDefaultOrientation(),
        defaultVideoQuality = builder.getDefaultVideoQuality(),
        handleBackPress = builder.getHandleBackPress(),
        canHavePlaylist = builder.getCanHavePlaylist()
    )

    companion object {
        // Gives the same values as PlayerConfig() with no arguments, because every Builder default
        // matches a constructor default, for example startingMode "embed" and adSource IMA.
        fun defaultConfig(): PlayerConfig = Builder().build()
    }

    // A builder can be reused. Each build() call creates a new PlayerConfig from its current
    // state, and configs built from one builder share the same view and callback instances.
    class Builder {
        private var isMediametrieEnabled: Boolean = false
        private var hasVideoList = false
        private var autoPlayNext = true
        private var autoPlay = false
        private var mediametrieEstatConfig: EstatConfig? = null
        private var startingMode: String = "embed"
        private var muteAtStart = true
        private var unMuteOnDedicatedOpen = true
        private var playerBarColor: Int? = null
        private var enableChromeCast = true
        private var embedView: PlayerContainerView? = null
        private var pipView: PlayerContainerView? = null
        private var dedicatedView: PlayerContainerView? = null
        private var playerBarView: PlayerBarView? = null

        /**
         * By default the callback returns null for any mode string.
         */
        private var overridePlayerModeOnClose: ((String) -> String?) = { null }
        /**
         * Internal rather than private so the PlayerConfig constructor can read it directly.
         */
        internal var imageLoader: (ImageView, String?, Drawable?) -> Unit = GLIDE_IMAGE_LOADER
        private var adSource: AdSource = AdSource.IMA
        private var defaultOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        private var defaultVideoQuality: VideoQuality = VideoQuality.DEFAULT
        private var handleBackPress: Boolean = false
        private var canHavePlaylist: Boolean = true

        fun startingMode(): String = startingMode
        fun muteAtStart(): Boolean = muteAtStart
        fun unMuteOnDedicatedOpen(): Boolean = unMuteOnDedicatedOpen
        fun playerBarColor(): Int? = playerBarColor
        fun enableChromeCast(): Boolean = enableChromeCast
        fun mediametrieEstatConfig(): EstatConfig? = mediametrieEstatConfig
        fun mediametrieEnabled(): Boolean = isMediametrieEnabled
        /**
         * This no-argument getter shares its name with the hasVideoList(Boolean, Boolean) setter
         * below; the two are told apart only by their arguments.
         */
        fun hasVideoList(): Boolean = hasVideoList
        fun autoPlayNext(): Boolean = autoPlayNext
        fun autoPlay(): Boolean = autoPlay

        internal fun getEmbedView(): PlayerContainerView? = embedView
        internal fun getPlayerBarView(): PlayerBarView? = playerBarView
        internal fun getPipView(): PlayerContainerView? = pipView
        internal fun getDedicatedView(): PlayerContainerView? = dedicatedView

        internal fun getOverridePlayerModeOnClose(): (String) -> String? =
            overridePlayerModeOnClose

        internal fun getAdSource(): AdSource = adSource
        internal fun getDefaultVideoQuality(): VideoQuality = defaultVideoQuality
        internal fun getHandleBackPress(): Boolean = handleBackPress
        fun getCanHavePlaylist(): Boolean = canHavePlaylist
        internal fun getDefaultOrientation(): Int = defaultOrientation

        fun setMuteAtStart(muteAtStart: Boolean) = apply { this.muteAtStart = muteAtStart }
        fun setUnMuteOnDedicatedOpen(unMuteOnDedicatedOpen: Boolean) = apply {
            this.unMuteOnDedicatedOpen = unMuteOnDedicatedOpen
        }

        /**
         * Any String is accepted without a check.
         */
        fun setStartingMode(startingMode: String) = apply { this.startingMode = startingMode }
        /**
         * Enabling Mediametrie and supplying its EstatConfig are separate calls, and nothing here
         * checks that a config is present when the flag is true.
         */
        fun setMediametrieEnabled(isMediametrieEnabled: Boolean) =
            apply { this.isMediametrieEnabled = isMediametrieEnabled }

        fun setMediametrieEstatConfig(mediametrieEstatConfig: EstatConfig) =
            apply { this.mediametrieEstatConfig = mediametrieEstatConfig }

        /**
         * Takes only a non-null Int, so once a color is set this builder cannot put playerBarColor
         * back to null.
         */
        fun setPlayerBarProgressColor(playerBarColor: Int) =
            apply { this.playerBarColor = playerBarColor }

        fun setEnableChromeCast(enableChromeCast: Boolean) =
            apply { this.enableChromeCast = enableChromeCast }

        /**
         * Also writes autoPlayNext, which has no setter of its own. For example,
         * hasVideoList(true) after hasVideoList(true, false) resets autoPlayNext to true.
         */
        fun hasVideoList(hasVideoList: Boolean, autoPlayNext: Boolean = true) = apply {
            this.hasVideoList = hasVideoList
            this.autoPlayNext = autoPlayNext
        }

        fun setAutoPlay(autoPlay: Boolean) = apply { this.autoPlay = autoPlay }

        fun overridePlayerModeOnClose(override: ((String) -> String?)) =
            apply { this.overridePlayerModeOnClose = override }

        fun setImageLoader(loader: (ImageView, String?, Drawable?) -> Unit) = apply {
            this.imageLoader = loader
        }

        fun setAdSource(adSource: AdSource) = apply { this.adSource = adSource }
        fun setDefaultVideoQuality(videoQuality: VideoQuality) =
            apply { this.defaultVideoQuality = videoQuality }

        /**
         * Stores the raw Int without a check.
         */
        fun defaultOrientation(orientation: Int) = apply { this.defaultOrientation = orientation }

        /**
         * One-way switch: no call on this builder sets handleBackPress back to false.
         */
        fun handleBackPress() = apply { this.handleBackPress = true }

        /**
         * Like handleBackPress(), this can't be undone on the same builder.
         */
        fun disablePlaylist() = apply { canHavePlaylist = false }

        /**
         * The view setters return this explicitly instead of using apply, with the same chaining
         * result. Each call replaces any view set before.
         */
        fun setEmbedView(view: PlayerContainerView): Builder {
            embedView = view
            return this
        }

        fun setPlayerBarView(view: PlayerBarView): Builder {
            playerBarView = view
            return this
        }

        fun setPipView(view: PlayerContainerView): Builder {
            pipView = view
            return this
        }

        fun setDedicatedView(view: PlayerContainerView): Builder {
            dedicatedView = view
            return this
        }

        fun build(): PlayerConfig = PlayerConfig(this)
    }
}
