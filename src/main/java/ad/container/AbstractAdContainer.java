package ad.container;

import android.content.Context;

import androidx.annotation.NonNull;

import tv.melsadex.sdk.publisher.MelsadexConfiguration;

/**
 * Adds nothing to AdContainer and passes all constructor arguments through.
 */
public abstract class AbstractAdContainer extends AdContainer {

    protected AbstractAdContainer(
        @NonNull Context context,
        @NonNull AdContainerListener listener,
        @NonNull MelsadexConfiguration configuration
    ) {
        super(context, listener, configuration);
    }
}
