package events;

import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

/** The colours taken from a header picture; titles take the swatch's colour. */
public class PaletteGeneratedEvent {
    @Nullable
    public final Palette.Swatch swatch;

    public PaletteGeneratedEvent(@Nullable Palette.Swatch swatch) {
        this.swatch = swatch;
    }
}
