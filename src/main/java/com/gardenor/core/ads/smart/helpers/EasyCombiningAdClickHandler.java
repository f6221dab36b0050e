/*
 * Combines several click handlers into one. shouldOverrideLink asks each handler in the order it
 * was added and returns true as soon as one overrides the link, so the handlers after it are not
 * consulted. The constructor that takes a list copies it, so later changes to the caller's list
 * have no effect. addClickHandler appends to the end of the list.
 */
package com.gardenor.core.ads.smart.helpers;

import com.smartadserver.android.library.ui.SASAdView;
import com.gardenor.core.ads.smart.interfaces.EasySASAdClickHandler;
import com.gardenor.core.ads.smart.interfaces.IEasyCustomSASAdView;

import java.util.ArrayList;
import java.util.List;

public class EasyCombiningAdClickHandler<T extends SASAdView & IEasyCustomSASAdView> implements EasySASAdClickHandler<T> {

    private List<EasySASAdClickHandler<T>> mClickHandlers;

    public EasyCombiningAdClickHandler() {
        mClickHandlers = new ArrayList<>();
    }

    public EasyCombiningAdClickHandler(List<EasySASAdClickHandler<T>> clickHandlers) {
        mClickHandlers = new ArrayList<>(clickHandlers);
    }

    public void addClickHandler(EasySASAdClickHandler<T> clickHandler) {
        mClickHandlers.add(clickHandler);
    }

    @Override
    public boolean shouldOverrideLink(T adView, String url, boolean isMRAID) {
        for (EasySASAdClickHandler<T> handler : mClickHandlers) {
            if (handler.shouldOverrideLink(adView, url, isMRAID)) {
                return true;
            }
        }
        return false;
    }

}
