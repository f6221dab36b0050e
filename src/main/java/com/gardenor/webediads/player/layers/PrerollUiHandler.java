/*
 * Applies a PrerollPlayerLayer's UiConfiguration to its texts through one static method, skipping
 * any view the layer lacks. applyConfiguration sets the same typeface on all four texts. It gives
 * the remaining-time color to both countdown texts and the title color to the call to action. Each
 * setting is applied only when the configuration has it.
 */
package com.gardenor.webediads.player.layers;

import com.gardenor.webediads.player.models.UiConfiguration;
import com.gardenor.webediads.player.views.TypeFacedTextView;

/**
 * Skins the preroll layer's texts from the UiConfiguration.
 */
final class PrerollUiHandler {

    private PrerollUiHandler() {
    }

    static void applyConfiguration(PrerollPlayerLayer layer) {
        UiConfiguration config = layer.getUiConfiguration();
        TypeFacedTextView[] texts = {layer.remainingPrerollTime, layer.remainingTimeToClosable, layer.callToAction, layer.endTrailer};
        for (TypeFacedTextView text : texts) {
            if (text == null) {
                continue;
            }
            // A typeface id is preferred over a Typeface object. The end trailer text gets the
            // typeface but no color here.
            if (config.hasMainTypefaceId()) {
                text.setTypeface(config.getMainTypefaceId());
            } else if (config.hasMainTypeFace()) {
                text.setTypeface(config.getMainTypeFace());
            }
        }
        if (config.hasRemainingTimeColor()) {
            if (layer.remainingPrerollTime != null) {
                layer.remainingPrerollTime.setTextColor(config.getRemainingTimeColor());
            }
            if (layer.remainingTimeToClosable != null) {
                layer.remainingTimeToClosable.setTextColor(config.getRemainingTimeColor());
            }
        }
        if (config.hasTitleColor() && layer.callToAction != null) {
            layer.callToAction.setTextColor(config.getTitleColor());
        }
    }
}
