/*
 * Creates the in-read top view's ad through the builder. The ad is tagged with the in-read top
 * container type, and the view itself is used as its container.
 */
package tv.melsadex.sdk.publisher;

import android.content.Context;
import android.util.AttributeSet;

import tv.melsadex.sdk.adContent.views.BaseInReadTopAdView;

public class InReadTopAdView extends BaseInReadTopAdView {

	public InReadTopAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

  @Override protected MelsadexAdView createMelsadexAd (Context context, String url, BaseInReadTopAdView adv) {
    MelsadexConfiguration config =  new MelsadexConfiguration();
	// Only a positive layout resource id is copied. Zero or below leaves the configuration's
	// layoutResId at null.
	if (layoutResId > 0) {
	  config.layoutResId = layoutResId;
	}

    return new MelsadexAdView.Builder(context, url)
        .setContainer(adv)
        .setContainerType(ContainerType.inReadTop)
        .setConfiguration(config)
        .build();
  }
}
