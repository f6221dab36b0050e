/*
 * Collects colors and target widgets for theming Android screens, runs the coloring, and adjusts
 * colors for contrast against a background. ThemingInfo holds four optional color ints (off, on,
 * foreground, background), built from ints, color resources or parsed strings; a string that
 * cannot be parsed becomes null. Builder gathers widgets, drawable ids, per-view-id ThemingInfo
 * and default colors through chained calls, and apply then passes all of it to applyTheming in one
 * call, so apply must come last. The object's static methods null-check one widget and forward it
 * to that widget's color extension, and AbstractThemingHandler matches registered handlers to
 * views by class.
 */
package com.gardenor.util.view

import android.app.Activity
import android.content.Context
import android.os.Parcelable
import android.util.SparseArray
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.tabs.TabLayout
import com.gardenor.util.colors.Color
import com.gardenor.util.colors.getClosestWebsafeColor
import com.gardenor.util.colors.parseColor
import kotlinx.parcelize.Parcelize
import java.lang.ref.WeakReference

object ThemingUtil {

    /**
     * Matching uses Class.isInstance, so subclasses of handledClass are handled too and a
     * non-matching view gives false; subclasses only have to supply applyTheming.
     */
    abstract class AbstractThemingHandler(private val handledClass: Class<out View>) : ThemingHandler {

        override fun handlesView(view: View): Boolean = handledClass.isInstance(view)

    }

    /**
     * Each configuring method returns this same instance for chaining and only records state;
     * nothing is colored until apply runs. The state is protected so subclasses can read it.
     */
    open class Builder(protected val themingInfo: ThemingInfo?) {

        /**
         * Set only by the first call that passes an Activity (colorCustomView, colorDrawables,
         * colorStatusBar or the resource form of defaultColors); later Activities are ignored. It
         * is held weakly so the builder does not keep the Activity reachable, and once it is
         * collected apply passes a null activity and window.
         */
        protected var activityRef: WeakReference<Activity>? = null
        protected var colorStatusBar = false
        protected var drawerLayout: DrawerLayout? = null
        protected var toolbar: Toolbar? = null
        /**
         * Stays null until colorToolbar is called; apply then substitutes an empty array.
         */
        protected var intactMenuIds: IntArray? = null
        protected var drawerToggle: ActionBarDrawerToggle? = null
        protected var tabLayout: TabLayout? = null
        protected var searchView: SearchView? = null
        protected var window: Window? = null

        // Fallback colors to be used when at least one of the colors is null in themingInfo
        protected var defaultColorOff = 0
        /**
         * All four stay 0 until one of the defaultColors overloads sets them together.
         */
        protected var defaultColorOn = 0
        protected var defaultForegroundColor = 0
        protected var defaultBackgroundColor = 0

        /**
         * The LinkedHashSet drops ids repeated across calls but keeps first-insertion order, e.g.
         * colorDrawables(a, 1, 2) then colorDrawables(a, 2, 3) yields [1, 2, 3].
         */
        protected val drawableIds: MutableSet<Int> = LinkedHashSet()
        /**
         * Keyed by view id; adding the same id again replaces the earlier entry, and a null
         * ThemingInfo is stored as given.
         */
        protected val specificThemingInfo = SparseArray<ThemingInfo>()
        /**
         * A plain list, so a view added twice appears twice.
         */
        protected val customViews: MutableList<View> = ArrayList()


        fun addSpecificThemingInfo(@IdRes viewId: Int, themingInfo: ThemingInfo?): Builder {
            specificThemingInfo.put(viewId, themingInfo)
            return this
        }

        /**
         * This method is to be called once everything have been configured
         */
        fun apply() {
            // The activity is read from the weak reference at this moment, and the window passed
            // on is taken from that same Activity.
            applyTheming(
                    activity = this.activityRef?.get(),
                    window = this.activityRef?.get()?.window,
                    themingInfo = themingInfo,
                    defaultColorOff = defaultColorOff,
                    defaultColorOn = defaultColorOn,
                    defaultForegroundColor = defaultForegroundColor,
                    defaultBackgroundColor = defaultBackgroundColor,
                    withStatus = colorStatusBar,
                    drawerLayout = drawerLayout,
                    toolbar = toolbar,
                    intactMenuIds = intactMenuIds ?: intArrayOf(),
                    drawerArrowDrawableToggle = drawerToggle,
                    tabLayout = tabLayout,
                    searchView = searchView,
                    drawableIds = drawableIds.toIntArray(),
                    specificTheming = specificThemingInfo,
                    customViews = customViews,
            )
        }

        /**
         * Color another view by passing this View and its corresponding Activity
         */
        fun colorCustomView(activity: Activity, view: View): Builder {
            // Only the first Activity passed to the builder is kept.
            if (activityRef == null)
                activityRef = WeakReference(activity)
            customViews.add(view)
            return this
        }

        /**
         * Color the given drawables by passing all drawables and their corresponding Activity
         */
        fun colorDrawables(activity: Activity, @DrawableRes vararg drawableIds: Int): Builder {
            if (activityRef == null)
                activityRef = WeakReference(activity)
            // Ids already present, from this call or earlier ones, are not added again.
            this.drawableIds.addAll(drawableIds.toSet())
            return this
        }

        fun colorDrawerLayout(drawerLayout: DrawerLayout?): Builder {
            this.drawerLayout = drawerLayout
            return this
        }

        /**
         * Color the given searchView
         */
        fun colorSearchView(searchView: SearchView?): Builder {
            this.searchView = searchView
            return this
        }

        /**
         * Color the status bar by passing the corresponding Activity
         */
        fun colorStatusBar(activity: Activity): Builder {
            if (activityRef == null)
                activityRef = WeakReference(activity)
            // The status bar is only flagged here; the coloring happens in apply.
            this.window = activity.window
            this.colorStatusBar = true
            return this
        }

        /**
         * Color the given tabLayout
         */
        fun colorTabLayout(tabLayout: TabLayout?): Builder {
            this.tabLayout = tabLayout
            return this
        }

        /**
         * Color the given drawer toggle
         */
        fun colorToggle(toggle: ActionBarDrawerToggle?): Builder {
            this.drawerToggle = toggle
            return this
        }

        /**
         * Color the given toolbar, leaving the menu items in intactMenuIds untouched
         */
        fun colorToolbar(toolbar: Toolbar?, vararg intactMenuIds: Int): Builder {
            this.toolbar = toolbar
            // Each call replaces the ids from earlier calls, and calling with no ids stores an
            // empty array.
            this.intactMenuIds = intactMenuIds
            return this
        }

        /**
         * Defaults are used if the given ThemingInfo is null or if one of the 4 requested colors is missing in it
         */
        fun defaultColors(
                @ColorInt colorOff: Int,
                @ColorInt colorOn: Int,
                @ColorInt foregroundColor: Int,
                @ColorInt backgroundColor: Int,
        ): Builder {
            defaultColorOff = colorOff
            defaultColorOn = colorOn
            defaultForegroundColor = foregroundColor
            defaultBackgroundColor = backgroundColor
            return this
        }

        /**
         * Defaults are used if the given ThemingInfo is null or if one of the 4 requested colors is missing in it
         */
        fun defaultColors(
                @ColorInt colorOff: Int,
                @ColorInt colorOn: Int,
                @ColorInt backgroundColor: Int,
        ): Builder = defaultColors(colorOff, colorOn, colorOn, backgroundColor)

        /**
         * Defaults are used if the given ThemingInfo is null or if one of the 4 requested colors is missing in it
         */
        fun defaultColors(
                activity: Activity,
                @ColorRes colorOffRes: Int,
                @ColorRes colorOnRes: Int,
                @ColorRes foregroundColorRes: Int,
                @ColorRes backgroundColorRes: Int,
        ): Builder {
            // Resources are resolved at once with ContextCompat.getColor against this Activity,
            // and an unknown id throws Resources.NotFoundException.
            if (activityRef == null)
                activityRef = WeakReference(activity)

            return defaultColors(
                    colorOff = ContextCompat.getColor(activity, colorOffRes),
                    colorOn = ContextCompat.getColor(activity, colorOnRes),
                    foregroundColor = ContextCompat.getColor(activity, foregroundColorRes),
                    backgroundColor = ContextCompat.getColor(activity, backgroundColorRes),
            )
        }

    }

    /**
     * Parcelable support is generated from the primary constructor's four properties. The data
     * class equality and copy use the same four, which checkContrast relies on.
     */
    @Parcelize
    data class ThemingInfo
    /**
     * The properties are var so adjustContrast can overwrite them in place.
     */
    constructor(
            @ColorInt var colorOff: Int? = null,
            @ColorInt var colorOn: Int? = null,
            @ColorInt var foregroundColor: Int? = null,
            @ColorInt var backgroundColor: Int? = null,
    ) : Parcelable {

        // The three-color form reuses colorOn as the foreground, e.g. ThemingInfo(off, on, bg) has
        // foregroundColor equal to on.
        constructor(
                @ColorInt colorOff: Int? = null,
                @ColorInt colorOn: Int? = null,
                @ColorInt backgroundColor: Int? = null,
        ) : this(
                colorOff = colorOff,
                colorOn = colorOn,
                foregroundColor = colorOn,
                backgroundColor = backgroundColor,
        )

        // Same mapping for resources: colorOnRes supplies both the on and the foreground color.
        constructor(
                context: Context,
                @ColorRes colorOffRes: Int? = null,
                @ColorRes colorOnRes: Int? = null,
                @ColorRes backgroundColorRes: Int? = null,
        ) : this(
                context = context,
                colorOffRes = colorOffRes,
                colorOnRes = colorOnRes,
                foregroundColorRes = colorOnRes,
                backgroundColorRes = backgroundColorRes,
        )

        // Each non-null resource id is resolved now through context, and a null id leaves that
        // color null.
        constructor(
                context: Context,
                @ColorRes colorOffRes: Int? = null,
                @ColorRes colorOnRes: Int? = null,
                @ColorRes foregroundColorRes: Int? = null,
                @ColorRes backgroundColorRes: Int? = null,
        ) : this(
                colorOff = colorOffRes?.let { ContextCompat.getColor(context, it) },
                colorOn = colorOnRes?.let { ContextCompat.getColor(context, it) },
                foregroundColor = foregroundColorRes?.let { ContextCompat.getColor(context, it) },
                backgroundColor = backgroundColorRes?.let { ContextCompat.getColor(context, it) },
        )

        @Suppress("UNUSED")
        companion object {

            // An IllegalArgumentException from parseColor becomes null, so a bad string leaves
            // that one color missing instead of failing the whole parse.
            private fun String.toSafeColor(): Color? =
                    try {
                        this.parseColor()
                    } catch (ignored: IllegalArgumentException) {
                        null
                    }

            // Forwards colorOn as the foreground string as well.
            @JvmStatic
            fun parse(
                    colorOff: String? = null,
                    colorOn: String? = null,
                    backgroundColor: String? = null,
            ): ThemingInfo = parse(
                    colorOff = colorOff,
                    colorOn = colorOn,
                    foregroundColor = colorOn,
                    backgroundColor = backgroundColor,
            )

            // When foregroundColor is omitted it defaults to the colorOn string. Each string is
            // parsed on its own, so one unparsable value nulls only its own field.
            @JvmStatic
            fun parse(
                    colorOff: String? = null,
                    colorOn: String? = null,
                    foregroundColor: String? = colorOn,
                    backgroundColor: String? = null,
            ): ThemingInfo {
                return ThemingInfo(
                        colorOff = colorOff?.toSafeColor()?.value,
                        colorOn = colorOn?.toSafeColor()?.value,
                        foregroundColor = foregroundColor?.toSafeColor()?.value,
                        backgroundColor = backgroundColor?.toSafeColor()?.value,
                )
            }

        }

        private fun Int.asColor(): Color = Color(this)

        // ColorUtils.calculateContrast gives a ratio from 1 to 21 and throws if the background is
        // translucent. With no background color this returns false.
        private fun Color.isContrastedEnough(minContrast: Float): Boolean {
            return backgroundColor?.let { ColorUtils.calculateContrast(this.value, it) >= minContrast } ?: false
        }

        // calculateMinimumAlpha returns -1 when even full opacity cannot reach minContrast, and
        // that is mapped to null. For example, white over a white background has ratio 1 at full
        // alpha, so the result is null. The result is also null when backgroundColor is null.
        private fun Color.toContrastedColor(minContrast: Float): Color? =
                backgroundColor?.let { bgColor ->
                    val minAlpha = ColorUtils.calculateMinimumAlpha(this.value, bgColor, minContrast)
                            .takeIf { it != -1 }

                    minAlpha?.let { Color(this.value, it) }
                }

        /**
         * Tries the closest websafe color, then white, then black, each with the
         * minimum alpha giving enough contrast against the background color.
         * Falls back to the color itself if none of them qualifies.
         */
        private fun Color.toClosestContrastedColor(minContrast: Float): Int {
            // The candidates start from the websafe neighbour of the color rather than from the
            // color itself.
            val color = this.value.getClosestWebsafeColor()

            // A non-null result is the websafe color, white or black with its alpha lowered to the
            // minimum that still passes. Only when all three give null, as when backgroundColor is
            // null, is the original value returned unchanged.
            return (color.toContrastedColor(minContrast)
                    ?: Color(android.graphics.Color.WHITE).toContrastedColor(minContrast)
                    ?: Color(android.graphics.Color.BLACK).toContrastedColor(minContrast))
                    ?.value
                    ?: this.value
        }

        // Foreground and on colors must reach a ratio of 3, the off color only 2, and null fields
        // are skipped because only a non-null check can equal false. For example, a ratio of 2.5
        // replaces foregroundColor but keeps colorOff. With a null background every non-null color
        // fails the check yet keeps its value. Returns this for chaining.
        fun adjustContrast(): ThemingInfo {
            if (foregroundColor?.asColor()?.isContrastedEnough(3f) == false)
                foregroundColor = foregroundColor?.asColor()?.toClosestContrastedColor(3f)

            if (colorOn?.asColor()?.isContrastedEnough(3f) == false)
                colorOn = colorOn?.asColor()?.toClosestContrastedColor(3f)

            if (colorOff?.asColor()?.isContrastedEnough(2f) == false)
                colorOff = colorOff?.asColor()?.toClosestContrastedColor(2f)

            return this
        }

        /**
         * If you don't want to mutate the ThemingInfo object,
         * call [checkContrast]
         * with checkContrast.canFix=false.
         */
        fun checkContrast(canFix: Boolean): Boolean {
            // Snapshots the four colors, adjusts this object in place, and reports whether any of
            // them changed.
            if (canFix) {
                val oldThemingInfo = copy()
                adjustContrast()
                return this != oldThemingInfo
            }

            // Adjusts only a copy, so this object is untouched. True means adjustContrast would
            // change at least one color.
            return copy().adjustContrast() != this
        }

    }

    /**
     * Lets extra view types take part in theming: handlesView decides whether a handler applies to
     * a view, and applyTheming receives the same four default colors that Builder collects.
     */
    interface ThemingHandler {

        fun handlesView(view: View): Boolean

        fun applyTheming(
                activity: Activity?,
                view: View?,
                themingInfo: ThemingInfo?,
                @ColorInt colorOff: Int,
                @ColorInt colorOn: Int,
                @ColorInt foregroundColor: Int,
                @ColorInt backgroundColor: Int,
        )

    }

    /**
     * Forwards to the Context.colorDrawables extension with the ids spread back into varargs.
     */
    @JvmStatic
    public fun colorDrawables(context: Context, themingInfo: ThemingInfo?, @ColorInt iconColor: Int, @DrawableRes vararg drawableIds: Int): Unit =
            context.colorDrawables(themingInfo, iconColor, *drawableIds)

    @JvmStatic
    public fun colorDrawerLayout(drawerLayout: DrawerLayout?, themingInfo: ThemingInfo?, @ColorInt statusBarColor: Int) {
        // A null drawerLayout does nothing.
        drawerLayout?.color(themingInfo, statusBarColor)
    }

    @JvmStatic
    public fun colorDrawerToggle(toggle: ActionBarDrawerToggle?, themingInfo: ThemingInfo?, @ColorInt iconColor: Int) {
        // A null toggle does nothing.
        toggle?.color(themingInfo, iconColor)
    }

    /**
     * Change the navigation icon color.
     */
    @JvmStatic
    public fun colorNavigationIcon(toolbar: Toolbar?, themingInfo: ThemingInfo?, @ColorInt iconColor: Int) {
        if (toolbar != null) {
            toolbar.colorNavigationIcon(themingInfo, iconColor)
        }
    }

    @JvmStatic
    public fun colorSearchWidget(searchView: SearchView?, themingInfo: ThemingInfo?, @ColorInt iconColor: Int) {
        // A null searchView does nothing.
        searchView?.color(themingInfo, iconColor)
    }

    @JvmStatic
    public fun colorStatusBar(window: Window?, themingInfo: ThemingInfo?, @ColorInt statusBarColor: Int) {
        if (window != null) {
            window.colorStatusBar(themingInfo, statusBarColor)
        }
    }

    @JvmStatic
    public fun colorTabLayout(
        tabLayout: TabLayout?,
        themingInfo: ThemingInfo?,
        @ColorInt backgroundColor: Int,
        @ColorInt tabUnselectedIndicatorColor: Int,
        @ColorInt tabSelectedIndicatorColor: Int,
    ) {
        if (tabLayout != null) {
            // The indicator colors are passed as the off and on defaults: unselected as colorOff,
            // selected as colorOn.
            tabLayout.color(
                themingInfo,
                defaultColorOff = tabUnselectedIndicatorColor,
                defaultColorOn = tabSelectedIndicatorColor,
                defaultBackgroundColor = backgroundColor,
            )
        }
    }

    @JvmStatic
    public fun colorToolbar(
        toolbar: Toolbar?,
        themingInfo: ThemingInfo?,
        @ColorInt backgroundColor: Int,
        @ColorInt iconColor: Int,
        vararg intactMenuIds: Int,
    ) {
        if (toolbar != null) {
            toolbar.color(themingInfo, backgroundColor, iconColor, *intactMenuIds)
        }
    }

    /**
     * Give each [View] a [ColorDrawable] whose color is provided by [themingInfo]
     * if it is non-null, otherwise by [defaultBackgroundColor],
     * and as the text color, the [ThemingInfo.foregroundColor] is used
     * if non-null, otherwise [defaultTextColor].
     */
    @JvmStatic
    public fun colorViews(
        themingInfo: ThemingInfo?,
        defaultBackgroundColor: Int,
        defaultTextColor: Int,
        vararg views: View?,
    ) {
        // Each color is chosen separately, so a themingInfo with a background but no foreground
        // uses its own background together with defaultTextColor.
        val backgroundColor = themingInfo?.backgroundColor ?: defaultBackgroundColor
        val textColor = themingInfo?.foregroundColor ?: defaultTextColor

        views.forEach {
            // Null entries in views are skipped.
            it?.setBackgroundColor(backgroundColor)

            // Each TextView that findViews returns for this view gets the text color, and its
            // cursor color is then reset.
            it?.findViews(TextView::class.java)?.forEach { textView ->
                textView.setTextColor(textColor)
                textView.resetCursorColor()
            }
        }
    }

    @JvmStatic
    public fun registerThemingHandler(themingHandler: ThemingHandler) {
        themingHandlers.add(themingHandler)
    }

    @JvmStatic
    public fun resetCursorColor(textView: TextView) {
        // Static entry point for the TextView.resetCursorColor extension.
        textView.resetCursorColor()
    }

}
