/*
 * Writes Spanned text and its custom spans to a Parcel and reads them back. The writer stores a
 * presence flag and then the text through TextUtils. Then, for each CustomParcelableSpan, it
 * writes a type id, the span's own fields, its start, end and flags, and the array index of its
 * linked spoiler span, or -1. The reader rebuilds each span through readSpan's switch on the type
 * id. A second pass then links spans by index and attaches them at their recorded ranges to a new
 * SpannableString. Each span's writeToParcel and Parcel constructor must mirror each other, or
 * every later read shifts.
 */
package com.quabezo.ui.widget.span;

import android.os.Parcel;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.SparseIntArray;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.gardenor.util.collection.IterUtil;

public final class SpanUtils {
    private SpanUtils() {
    }

    public static void writeSpannedText(@NonNull Parcel dest, Spanned st, int parcelableFlags) {
        if (st == null) {
            dest.writeInt(0);
            return;
        }

        dest.writeInt(1);
        // TextUtils writes the characters and any spans it can parcel itself; the custom spans
        // follow in their own block.
        TextUtils.writeToParcel(st, dest, parcelableFlags);

        // The order of this array defines the indexes that the association entries below refer to.
        CustomParcelableSpan[] spans = st.getSpans(0, st.length(), CustomParcelableSpan.class);
        dest.writeInt(spans.length);

        for (CustomParcelableSpan span : spans) {
            // A null span gets only the NULL marker and no body; readSpan returns null on a
            // negative type.
            if (span == null) {
                dest.writeInt(NULL);
            } else {
                dest.writeInt(span.getSpanTypeId());
                span.writeToParcel(dest, parcelableFlags);
            }

            dest.writeInt(st.getSpanStart(span));
            dest.writeInt(st.getSpanEnd(span));
            dest.writeInt(st.getSpanFlags(span));

            CharacterStyle tempSpan = null;

            // A switch span links to its spoiler span, and a spoilable clickable span links to its
            // switch span. The link is stored as an index; for example, a switch at index 2 whose
            // spoiler is at index 0 writes 0.
            if (span instanceof SpoilerSpan.SwitchSpan) {
                tempSpan = ((SpoilerSpan.SwitchSpan) span).getSpoilerSpan();
            } else if (span instanceof SpoilableClickableSpan) {
                tempSpan = ((SpoilableClickableSpan) span).getSpoilerSwitchSpan();
            }

            if (tempSpan == null) {
                dest.writeInt(NULL);
            } else {
                dest.writeInt(IterUtil.indexOf(spans, tempSpan));
            }
        }
    }

    public static Spanned readSpannedText(@NonNull Parcel in) {
        Spanned st;

        // A 0 flag means the writer was given null.
        if (in.readInt() != 1) {
            return null;
        }

        st = (Spanned) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        // Copied into a SpannableString so the custom spans can be set on it.
        SpannableString res = new SpannableString(st);
        int size = in.readInt();

        CustomParcelableSpan[] spans = new CustomParcelableSpan[size];
        SparseIntArray switchAssociation = new SparseIntArray(size);
        SpanInfo[] spanInfos = new SpanInfo[size];

        // All spans are read before any are linked, because an association may point to a later
        // index.
        for (int i = 0; i < size; i++) {
            spans[i] = readSpan(in);
            spanInfos[i] = new SpanInfo(in.readInt(), in.readInt(), in.readInt());

            int association = in.readInt();

            // Negative values mean the span has no link, so nothing is stored for it.
            if (association >= 0) {
                switchAssociation.put(i, association);
            }
        }

        for (int i = 0; i < size; i++) {
            CustomParcelableSpan span = spans[i];

            // get returns NULL (-1) when index i has no entry, which skips the linking step.
            if (switchAssociation.get(i, NULL) >= 0) {
                CustomParcelableSpan toAssociate = spans[switchAssociation.get(i)];

                if (span instanceof SpoilerSpan.SwitchSpan) {
                    ((SpoilerSpan.SwitchSpan) span).setSpoilerSpan((SpoilerSpan) toAssociate);
                } else if (span instanceof SpoilableClickableSpan) {
                    ((SpoilableClickableSpan) span).setSpoilerSwitchSpan((SpoilerSpan.SwitchSpan) toAssociate);
                }
            }

            SpanInfo spanInfo = spanInfos[i];
            res.setSpan(span, spanInfo.start, spanInfo.end, spanInfo.flags);
        }

        return res;
    }

    private static CustomParcelableSpan readSpan(@NonNull Parcel in) {
        int type = in.readInt();

        if (type < 0) {
            return null;
        }

        // Each case calls that class's Parcel constructor, which reads the fields its
        // writeToParcel wrote right after the type id.
        switch (type) {
            case ORDERED_LIST:
                return new OrderedListSpan(in);

            case BULLET:
                return new BulletSpan(in);

            case SWITCH:
                return new SpoilerSpan.SwitchSpan(in);

            case OPEN_MODAL:
                return new OpenModalSpan(in);

            case SPOILER_BLOCK:
                return new BlockSpoilerSpan(in);

            case SPOILER_INLINE:
                return new InlineSpoilerSpan(in);

            case CODE_INLINE:
                return new InlineCodeSpan(in);

            case CODE_BLOCK:
                return new CodeBlockSpan(in);

            case VIDEO_LINK:
                return new VideoLinkSpan(in);

            case HEADER:
                return new HeaderSpan(in);

            case QUOTE:
                return new QuoteSpan(in);

            case PLACEHOLDER:
                return new PlaceholderSpan(in);

            case SIMPLE_URL:
                return new SimpleUrlSpan(in);

            case URI:
                return new UriSpan(in);

            default:
                return null;
        }
    }


    /**
     * Limits span type ids to these constants, so annotated returns are checked by lint.
     */
    @IntDef({
            NULL,
            ORDERED_LIST,
            BULLET,
            SWITCH,
            OPEN_MODAL,
            SPOILER_BLOCK,
            SPOILER_INLINE,
            CODE_INLINE,
            CODE_BLOCK,
            VIDEO_LINK,
            HEADER,
            QUOTE,
            PLACEHOLDER,
            SIMPLE_URL,
            URI
    })
    public @interface SpanType { }

    /**
     * NULL marks both a null span and a missing link. These ids are written into parcels, so
     * changing a value changes how previously written data decodes.
     */
    public static final int NULL = -1;
    public static final int ORDERED_LIST = 0;
    public static final int BULLET = 1;
    public static final int SWITCH = 2;
    public static final int OPEN_MODAL = 3;
    public static final int SPOILER_BLOCK = 4;
    public static final int SPOILER_INLINE = 5;
    public static final int CODE_INLINE = 6;
    public static final int CODE_BLOCK = 7;
    public static final int VIDEO_LINK = 8;
    public static final int HEADER = 9;
    public static final int QUOTE = 10;
    public static final int PLACEHOLDER = 11;
    public static final int SIMPLE_URL = 12;
    public static final int URI = 13;

    /**
     * Holds a span's range and flags from the first pass until the second pass sets the span.
     */
    private static class SpanInfo {
        private int start;
        private int end;
        private int flags;

        SpanInfo(int start, int end, int flags) {
            this.start = start;
            this.end = end;
            this.flags = flags;
        }
    }
}
