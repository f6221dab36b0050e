/*
 * Applies one color theme to an activity's system bar, drawer, toolbar, drawer toggle, tabs,
 * search view, drawables and custom views. The central applyTheming takes a shared ThemingInfo
 * plus default colors, and each widget helper falls back to a default whenever a ThemingInfo field
 * is null. A SparseArray keyed by view id can give single views their own ThemingInfo. Views the
 * code does not know are passed to the first registered ThemingHandler that claims them. Toolbar
 * coloring is posted to the view's queue, so it lands after the other widgets have been colored.
 */
package com.gardenor.util.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.util.SparseArray
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.tabs.TabLayout
import com.gardenor.util.colors.Color
import com.gardenor.util.colors.adjustAlpha
import com.gardenor.util.colors.multiplyColor
import com.gardenor.util.compat.setColorFilterCompat
import com.gardenor.util.primitives.getCachedField
import com.gardenor.util.view.ThemingUtil.ThemingHandler
import com.gardenor.util.view.ThemingUtil.ThemingInfo

private const val MIN_CONTRAST_DEFAULT = 3F
private const val MIN_CONTRAST_OFF = 2F

// Factor used to darken a color for the status bar
private const val MATERIAL_DARKER_FACTOR = 0.81

/**
 * Handlers are tried in insertion order, which mutableSetOf keeps, and the first whose handlesView
 * returns true wins; a custom view no handler claims is left untouched.
 */
internal val themingHandlers: MutableSet<ThemingHandler> = mutableSetOf()

/**
 * Each widget argument is optional and skipped when null. The drawer toggle has no view id, so it
 * always gets the shared themingInfo, never a per-id override.
 */
internal fun applyTheming(
    activity: Activity?,
    window: Window?,
    themingInfo: ThemingInfo?,
    @ColorInt defaultColorOff: Int,
    @ColorInt defaultColorOn: Int,
    @ColorInt defaultForegroundColor: Int,
    @ColorInt defaultBackgroundColor: Int,
    withStatus: Boolean,
    drawerLayout: DrawerLayout?,
    toolbar: Toolbar?,
    intactMenuIds: IntArray,
    drawerArrowDrawableToggle: ActionBarDrawerToggle?,
    tabLayout: TabLayout?,
    searchView: SearchView?,
    drawableIds: IntArray,
    specificTheming: SparseArray<ThemingInfo>,
    customViews: List<View>
) {
    if (withStatus && window != null) {
        window.colorStatusBar(themingInfo, defaultBackgroundColor)
    }
    drawerLayout?.color(
        themingInfo = drawerLayout.getThemingInfo(themingInfo, specificTheming),
        defaultBackgroundColor = defaultBackgroundColor
    )
    toolbar?.color(
        themingInfo = toolbar.getThemingInfo(themingInfo, specificTheming),
        defaultBackgroundColor = defaultBackgroundColor,
        defaultForegroundColor = defaultForegroundColor,
        intactMenuIds = intactMenuIds
    )
    drawerArrowDrawableToggle?.color(themingInfo, defaultForegroundColor)
    tabLayout?.color(
        themingInfo = tabLayout.getThemingInfo(themingInfo, specificTheming),
        defaultColorOff = defaultColorOff,
        defaultColorOn = defaultColorOn,
        defaultBackgroundColor = defaultBackgroundColor
    )
    searchView?.color(
        themingInfo = searchView.getThemingInfo(themingInfo, specificTheming),
        defaultForegroundColor = defaultForegroundColor
    )
    // Without an activity, both the drawable ids and the custom views are skipped, even if they
    // were supplied.
    if (activity != null) {
        activity.colorDrawables(themingInfo, defaultForegroundColor, *drawableIds)
        customViews.forEach { view ->
            themingHandlers.firstOrNull { it.handlesView(view) }?.let { themingHandler ->
                themingHandler.applyTheming(
                    activity,
                    view,
                    view.getThemingInfo(themingInfo, specificTheming),
                    defaultColorOff,
                    defaultColorOn,
                    defaultForegroundColor,
                    defaultBackgroundColor
                )
            }
        }
    }
}

/**
 * Public entry point that supplies the activity's own window. If no foreground color is given, it
 * reuses defaultColorOn, so by default icons and text match the selected-tab color.
 */
fun Activity.applyTheming(
    themingInfo: ThemingInfo?,
    @ColorInt defaultColorOff: Int,
    @ColorInt defaultColorOn: Int,
    @ColorInt defaultForegroundColor: Int = defaultColorOn,
    @ColorInt defaultBackgroundColor: Int,
    withStatus: Boolean = false,
    drawerLayout: DrawerLayout? = null,
    toolbar: Toolbar? = null,
    intactMenuIds: IntArray = intArrayOf(),
    drawerArrowDrawableToggle: ActionBarDrawerToggle? = null,
    tabLayout: TabLayout? = null,
    searchView: SearchView? = null,
    drawableIds: IntArray = intArrayOf(),
    specificTheming: SparseArray<ThemingInfo> = SparseArray(),
    customViews: List<View> = emptyList()
) {
    applyTheming(
        activity = this,
        window = window,
        themingInfo = themingInfo,
        defaultColorOff = defaultColorOff,
        defaultColorOn = defaultColorOn,
        defaultForegroundColor = defaultForegroundColor,
        defaultBackgroundColor = defaultBackgroundColor,
        withStatus = withStatus,
        drawerLayout = drawerLayout,
        toolbar = toolbar,
        intactMenuIds = intactMenuIds,
        drawerArrowDrawableToggle = drawerArrowDrawableToggle,
        tabLayout = tabLayout,
        searchView = searchView,
        drawableIds = drawableIds,
        specificTheming = specificTheming,
        customViews = customViews
    )
}

fun SearchView.color(
    themingInfo: ThemingInfo?,
    defaultForegroundColor: Int
) {
    // Icons, query text, link text and the underline background all use this one color; only the
    // highlight (10% alpha) and the hint (66% alpha) are lighter.
    val foregroundColor = Color(themingInfo?.foregroundColor ?: defaultForegroundColor)

    findViews(ImageView::class.java).forEach { imageView ->
        imageView.setColorFilter(foregroundColor.value, PorterDuff.Mode.SRC_IN)
    }

    findViews(SearchView.SearchAutoComplete::class.java).forEach { searchAutoComplete ->
        searchAutoComplete.setTextColor(foregroundColor.value)
        searchAutoComplete.setHighlightColor(foregroundColor.value.adjustAlpha(0.1F).value)
        searchAutoComplete.setLinkTextColor(foregroundColor.value)
        (searchAutoComplete.parent as? View)?.background?.let { background ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android Q onward, the int/PorterDuff setColorFilter overload is deprecated,
                // so a BlendModeColorFilter with the same SRC_IN blend is used instead.
                background.colorFilter =
                    BlendModeColorFilter(foregroundColor.value, BlendMode.SRC_IN)
            } else {
                background.setColorFilter(foregroundColor.value, PorterDuff.Mode.SRC_IN)
            }
        }
        searchAutoComplete.setHintTextColor(foregroundColor.value.adjustAlpha(0.66F).value)
        searchAutoComplete.resetCursorColor()
    }
}

internal fun Context.colorDrawables(
    themingInfo: ThemingInfo?,
    @ColorInt defaultForegroundColor: Int,
    @DrawableRes vararg drawableIds: Int
) {
    // SRC_IN keeps each drawable's shape and alpha but replaces its color, so multi-colored icons
    // come out as flat silhouettes.
    val foregroundColor = themingInfo?.foregroundColor ?: defaultForegroundColor
    drawableIds.forEach { drawableId ->
        ContextCompat.getDrawable(this, drawableId)?.let { drawable ->
            drawable.setColorFilterCompat(foregroundColor, PorterDuff.Mode.SRC_IN)
        }
    }
}

internal fun Toolbar.colorNavigationIcon(
    themingInfo: ThemingInfo?,
    @ColorInt defaultForegroundColor: Int
) {
    navigationIcon?.let { navigationIcon ->
        val foregroundColor = themingInfo?.foregroundColor ?: defaultForegroundColor
        navigationIcon.setColorFilterCompat(foregroundColor, PorterDuff.Mode.SRC_IN)
    }
}

fun Window.colorStatusBar(themingInfo: ThemingInfo?, @ColorInt defaultBackgroundColor: Int) {
    // The window only paints statusBarColor when it draws the system bar backgrounds itself, so
    // the flag must be set before the color.
    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    val backgroundColor = themingInfo?.backgroundColor ?: defaultBackgroundColor
    statusBarColor =
        backgroundColor.multiplyColor(MATERIAL_DARKER_FACTOR).value
}

// Assumes foreground is text color AND background is background for any view child
// Careful, will override manually applied settings
fun colorViews(
    themingInfo: ThemingInfo?,
    defaultBackgroundColor: Int,
    defaultTextColor: Int,
    vararg views: View?
) {
    // One backgroundColor goes to every passed view, and one textColor goes to every TextView
    // found under each of them; null entries in views are skipped.
    val backgroundColor = themingInfo?.backgroundColor ?: defaultBackgroundColor
    val textColor = themingInfo?.foregroundColor ?: defaultTextColor
    views.forEach { view ->
        view?.setBackgroundColor(backgroundColor)
        view?.findViews(TextView::class.java)?.forEach { textView ->
            textView.setTextColor(textColor)
            textView.resetCursorColor()
        }
    }
}

/**
 * Example: a toolbar with id 7 and an entry under key 7 gets that entry; any other id, including
 * View.NO_ID when no such key exists, falls back to the shared themingInfo, which may itself be
 * null.
 */
private fun View.getThemingInfo(
    themingInfo: ThemingInfo?,
    specificTheming: SparseArray<ThemingInfo>
): ThemingInfo? {
    return if (specificTheming.get(id) != null) specificTheming.get(id)
    else themingInfo
}

/**
 * A null cursor drawable, or a cursor resource of 0 on older versions set through reflection on
 * the private field, makes TextView draw the cursor in its current text color. Call it after
 * setTextColor so the cursor follows the new color.
 */
fun TextView.resetCursorColor() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        textCursorDrawable = null
    } else {
        TextView::class.java.getCachedField("mCursorDrawableRes")?.set(this, 0)
    }
}

/**
 * Colors only the status bar area the drawer paints beneath itself, using the same darkening as
 * colorStatusBar, so both agree when both run.
 */
fun DrawerLayout.color(themingInfo: ThemingInfo?, @ColorInt defaultBackgroundColor: Int) {
    val backgroundColor = themingInfo?.backgroundColor ?: defaultBackgroundColor
    setStatusBarBackgroundColor(
        backgroundColor.multiplyColor(MATERIAL_DARKER_FACTOR).value
    )
}

@SuppressLint("RestrictedApi")
fun Toolbar.color(
    themingInfo: ThemingInfo?,
    @ColorInt defaultBackgroundColor: Int,
    @ColorInt defaultForegroundColor: Int,
    vararg intactMenuIds: Int
) {
    // Themed colors win field by field; for example, a ThemingInfo with only backgroundColor set
    // still uses defaultForegroundColor for text and icons.
    val foregroundColor = themingInfo?.foregroundColor ?: defaultForegroundColor
    val backgroundColor = themingInfo?.backgroundColor ?: defaultBackgroundColor
    setBackgroundColor(backgroundColor)
    colorNavigationIcon(themingInfo, defaultForegroundColor)
    // Posting defers the work until the toolbar's queued layout has run, so title views and action
    // menu item views created by then are found and recolored.
    post {
        findViews(TextView::class.java).forEach { textView ->
            textView.setTextColor(foregroundColor)
        }
        findViews(ActionMenuView::class.java).forEach { actionMenuView ->
            actionMenuView.findViews(ActionMenuItemView::class.java).forEach { actionMenuItemView ->
                val menuItemImpl = actionMenuItemView.itemData
                // Items whose ids are listed in intactMenuIds keep their original icons.
                if (intactMenuIds.contains(menuItemImpl.itemId)) return@forEach
                // mutate gives this drawable its own state, so the filter does not spill into
                // other users of the same icon resource; items without an icon are skipped.
                val drawable = menuItemImpl.icon?.mutate() ?: return@forEach
                drawable.setColorFilterCompat(foregroundColor, PorterDuff.Mode.SRC_IN)
                // Setting the icon again makes the item view pick up the filtered drawable.
                actionMenuItemView.setIcon(drawable)
            }
            // Remaining image views of the menu, such as the overflow icon.
            actionMenuView.findViews(ImageView::class.java).forEach { imageView ->
                imageView.colorFilter =
                    PorterDuffColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN)
            }
        }
    }
}

internal fun ActionBarDrawerToggle.color(
    themingInfo: ThemingInfo?,
    @ColorInt defaultForegroundColor: Int
) {
    // Tints the hamburger/arrow drawable of the toggle directly; no view id lookup applies here.
    drawerArrowDrawable.color = themingInfo?.foregroundColor ?: defaultForegroundColor
}

internal fun TabLayout.color(
    themingInfo: ThemingInfo?,
    @ColorInt defaultColorOff: Int,
    @ColorInt defaultColorOn: Int,
    @ColorInt defaultBackgroundColor: Int
) {
    val backgroundColor = themingInfo?.backgroundColor ?: defaultBackgroundColor
    setBackgroundColor(backgroundColor)
    // colorOff is used for unselected tab text, and colorOn for selected tab text and the
    // indicator line, so the indicator always matches the selected label.
    val colorOff = themingInfo?.colorOff ?: defaultColorOff
    val colorOn = themingInfo?.colorOn ?: defaultColorOn
    setTabTextColors(colorOff, colorOn)
    setSelectedTabIndicatorColor(colorOn)
}
