/*
 * Presents search cells that hold native ads, working through an OfflineAdViewHolder. The layout
 * is chosen from the view type, and ads use one fixed native layout. prepareAd loads the holder's
 * background image at a size read once from dimension resources. bindAdView registers the holder's
 * views with the NativeAdView that getNativeAdView takes from the holder. A null holder is
 * tolerated in binding and view lookup: the call simply does nothing or returns null.
 */
package app.ads.nativead

import android.graphics.Point
import android.view.LayoutInflater
import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.quabezo.R
import com.quabezo.models.ads.AdWrapper
import com.quabezo.models.api.common.JVBean
import app.cells.OfflineAdViewHolder
import card.presenter.CellPresenter

class NativeAdBlock<T : JVBean>(inflater: LayoutInflater) : CellPresenter<T, OfflineAdViewHolder>(inflater) {

    /**
     * Read once per presenter from resources: x holds the height dimension and y the width. The
     * same point is passed to every prepareAd call.
     */
    private val imageSize: Point = Point(inflater.context.resources.getDimensionPixelSize(R.dimen.search_cell_image_height), inflater.context.resources.getDimensionPixelSize(R.dimen.search_cell_image_width))

    override fun getLayoutRes(viewType: Int): Int {
        // The search_type view type gets the cell_search layout, and every other view type falls
        // back to cell_search_game.
        return if (viewType == R.id.search_type) {
            R.layout.cell_search
        } else {
            R.layout.cell_search_game
        }
    }

    override fun getAdLayoutRes(viewType: Int): Int = R.layout.cell_search_game_native

    override fun bindContent(activity: FragmentActivity, holder: OfflineAdViewHolder?, item: T, viewType: Int, labelPosition: Int) {
    }

    override fun bindAdWrapper(activity: FragmentActivity, holder: OfflineAdViewHolder?, wrapper: AdWrapper, viewType: Int, position: Int) {
        holder?.bindAd(activity, wrapper, position, viewType)
    }

    override fun getNativeAdView(holder: OfflineAdViewHolder?, viewType: Int): NativeAdView? {
        return holder?.admobContainer
    }

    /**
     * Overrides must call this so the media or icon, headline and call-to-action views stay
     * registered with the ad container.
     */
    @CallSuper
    override fun bindAdView(adContainer: NativeAdView, holder: OfflineAdViewHolder, ad: NativeAd, viewType: Int) {
        // When the holder has a media view, it becomes the ad's media view and no icon is set.
        // Only when it has none is the holder image registered as the icon.
        holder.media?.let {
            adContainer.mediaView = it
        } ?: run {
            adContainer.iconView = holder.image
        }

        adContainer.headlineView = holder.title
        adContainer.callToActionView = holder.callToAction
    }

    override fun prepareAd(activity: FragmentActivity, holder: OfflineAdViewHolder, insert: AdWrapper, viewType: Int, position: Int) {
        holder.loadBackgroundImage(activity, insert, imageSize)
    }

    override fun bindDetails(activity: FragmentActivity, holder: OfflineAdViewHolder?, item: T, viewType: Int, position: Int) {
    }
}
