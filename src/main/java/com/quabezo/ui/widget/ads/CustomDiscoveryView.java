/*
 * Discovery ad view that, when given a smart ad config, fetches its discovery through the smart
 * queries manager instead of the base query, then loads the returned image into itself. setConfig
 * must be called before launchQuery for the smart path to be taken. setOriginScreen must be called
 * before the response arrives for the origin screen to be stamped onto it. The nested response
 * type sends clicks to an in-app screen, the in-app web view or Navigator.handleUri, and parcels
 * only the origin screen.
 */
package com.quabezo.ui.widget.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.quabezo.R;
import com.quabezo.api.web.ImageLoadCallback;
import com.squareup.picasso.Picasso;
import com.gardenor.core.ads.discovery.models.EasyDiscoveryConfig;
import com.gardenor.core.ads.smart.interfaces.EasyOnSmartNativeResult;
import com.gardenor.core.ads.smart.managers.EasySmartQueriesManager;
import com.gardenor.core.discovery.models.EasyDiscoverySmartAdConfig;
import com.gardenor.core.discovery.models.EasyDiscoveryView;
import com.gardenor.core.discovery.models.EasySmartDiscovery;

import app.support.ImageLoader;
import deeplink.Navigator;

/**
 * Discovery view
 */
public class CustomDiscoveryView extends EasyDiscoveryView {


    /**
     * Non-null only while the latest config given to setConfig was a smart ad config. launchQuery
     * branches on it.
     */
    private EasyDiscoverySmartAdConfig smartAdConfig;
    private String originScreen;

    public CustomDiscoveryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void launchQuery() {
        if (smartAdConfig == null) {
            super.launchQuery();
        } else {
            // The callback is typed with SmartDiscoveryResponse.class, so a success hands back
            // that subclass, which carries the click routing defined below.
            EasySmartQueriesManager.get().request(smartAdConfig.getSmartArgs(), new EasyOnSmartNativeResult<SmartDiscoveryResponse>(SmartDiscoveryResponse.class) {
                @Override
                public void onSmartNativeSuccess(SmartDiscoveryResponse serializable) {
                    // originScreen is read when the response arrives, not when the query starts,
                    // so a value set in between is the one used.
                    serializable.setOriginScreen(originScreen);
                    setDiscovery(serializable);
                    ImageLoadCallback imageCallback = new ImageLoadCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Stores an immutable copy of the loaded bitmap rather than the loaded
                            // instance itself.
                            setBitmap(bitmap.copy(bitmap.getConfig(), false));
                        }
                    };
                    // Keeping the callback as a view tag keeps it referenced by the view while the
                    // image request is running.
                    setTag(R.id.target_tag, imageCallback);
                    ImageLoader.ImageRequestBuilder requestBuilder = ImageLoader.with(getContext());
                    requestBuilder.loadString(serializable.getImageURL());
                    // With no placeholder and no fade, the view shows nothing until the bitmap
                    // arrives and then switches to it at once.
                    requestBuilder.disablePlaceholder();
                    requestBuilder.enableNoFade();
                    requestBuilder.intoTarget(imageCallback);

                }

                @Override
                public void onSmartNativeError(Exception e) {
                    // Errors are only logged. setDiscovery is not called, so the view keeps
                    // whatever discovery it already had.
                    Log.w("CustomDiscoveryView", "Unable to get discovery ad", e);
                }
            });
        }
    }

    @Override
    public void setConfig(EasyDiscoveryConfig config) {
        // smartAdConfig is only ever assigned here. A later config of another type still reaches
        // super and clears the earlier smart config, so launchQuery runs the base query.
        if (config instanceof EasyDiscoverySmartAdConfig) {
            smartAdConfig = (EasyDiscoverySmartAdConfig) config;
        } else {
            smartAdConfig = null;
        }
        super.setConfig(config);
    }

    /**
     * Only affects smart responses that arrive after this call.
     */
    public void setOriginScreen(String originScreen) {
        this.originScreen = originScreen;
    }

    public CustomDiscoveryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static class SmartDiscoveryResponse extends EasySmartDiscovery {
        public SmartDiscoveryResponse() {

        }

        /**
         * Stamped on by the view when the response arrives, and passed to Navigator.handleUri on
         * click.
         */
        private String originScreen;

        public void setOriginScreen(String originScreen) {
            this.originScreen = originScreen;
        }

        @Override
        public void onClick(Context context) {
            // The counter is hit before the URL check, so a click counts even when there is no
            // click URL.
            hitUrlCounter();
            if (!TextUtils.isEmpty(getClickUrl())) {
                Uri sanitizedUri = Uri.parse(getClickUrl());

                Intent intent = null;

                // App links win first. Internal web links go to the web view only when opening
                // inside is allowed and the app handles the link's path. Everything else goes
                // through handleUri.
                if (Navigator.isQuabezoUri(sanitizedUri)) {
                    intent = Navigator.buildIntentFromUriSafe(context, sanitizedUri);
                } else if (isOpenInside() && Navigator.isSiteUri(sanitizedUri) && Navigator.isHandledUri(sanitizedUri)) {
                    intent = Navigator.buildIntentForPath(context, sanitizedUri);
                }

                // If no intent was built and the context is not an Activity, the click does
                // nothing beyond hitting the counter.
                if (intent == null) {
                    if (context instanceof Activity) {
                        // The third argument is the inverse of isOpenInside.
                        Navigator.handleUri((Activity) context, sanitizedUri, !isOpenInside(), originScreen);
                    }
                } else {
                    context.startActivity(intent);
                }

            }
        }

        /**
         * writeToParcel writes only originScreen, and the Parcel constructor reads only that one
         * string, so the two must stay in step.
         */
        public static final Parcelable.Creator<SmartDiscoveryResponse> CREATOR = new Parcelable.Creator<SmartDiscoveryResponse>() {
            @Override
            public SmartDiscoveryResponse createFromParcel(Parcel source) {
                return new SmartDiscoveryResponse(source);
            }

            @Override
            public SmartDiscoveryResponse[] newArray(int size) {
                return new SmartDiscoveryResponse[size];
            }
        };


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.originScreen);
        }

        protected SmartDiscoveryResponse(Parcel in) {
            this.originScreen = in.readString();
        }
    }

}
