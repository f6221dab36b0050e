package layout;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import tv.melsadex.utils.MelsadexError;

/**
 * An ad view laid out in a publisher's layout; it tells its container what happens to it.
 */
public interface AdLayoutView {

    void setLayoutListener(AdEventListener listener, boolean isWebViewAlreadyAttached);

    /** What an ad view tells the container that holds it. */
    interface AdEventListener {

        void onAttached(View view);

        /** @param savedState what the view saved of its state */
        void onDetached(@Nullable Bundle savedState);

        /** The view is about to save its state. */
        void onSaveState();

        /** The view's layout changed (its heights were set). */
        void onLayoutUpdated();

        void onViewWidthChanged();

        /** The placeholder holding the ad reached the screen. */
        void onPlaceholderReady();

        void onError(MelsadexError error);

        /** The ad is over; the error when it ended on one. */
        void onAdFinished(@Nullable MelsadexError error);
    }
}
