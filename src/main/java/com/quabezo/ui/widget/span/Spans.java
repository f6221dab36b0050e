package com.quabezo.ui.widget.span;

import android.os.Parcel;
import android.text.Spanned;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.common.base.Function;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Enumeration of all span which can be persisted using writeToParcel and restored using
 * {@link #fromParcel(Parcel)}
 */
public enum Spans {

	/**
	 * Every listed class must declare a constructor taking a Parcel. Otherwise its constructor
	 * stays null and fromParcel returns null for that entry.
	 */
	BULLET(BulletSpan.class),
	CODE_BLOCK(CodeBlockSpan.class),
	CODE_INLINE(InlineCodeSpan.class),
	HEADER(HeaderSpan.class),
	OPEN_MODAL(OpenModalSpan.class),
	ORDERED_LIST(OrderedListSpan.class),
	PLACEHOLDER(PlaceholderSpan.class),
	QUOTE(QuoteSpan.class),
	SIMPLE_URL(SimpleUrlSpan.class),
	SPOILER_BLOCK(BlockSpoilerSpan.class),
	SPOILER_INLINE(InlineSpoilerSpan.class),
	SWITCH(SpoilerSpan.SwitchSpan.class),
	URI(UriSpan.class),
	VIDEO_LINK(VideoLinkSpan.class);

    private static final String TAG = "Spans";

    /**
     * Find the corresponding span of an instance
     * @param span The instance of span to resolve
     * @return The corresponding {@link Spans} or null if span is null or not found
     */
    public static Spans fromSpan(CustomParcelableSpan span) {
        if (span != null) {
            for (Spans spans : Spans.values()) {
                // Check class is exactly the same not an extends of enum class
                if (spans.mClass == span.getClass()) {
                    return spans;
                }
            }
        }
        // Also reached for a subclass of a listed class, because the match above is on the exact
        // class.
        return null;
    }

    /**
     * Find all span and span position of a specific class. This method is useful when the span is a subclass of a
     * specific class
     *
     * @param cs The text source
     * @param types types of span to retrieve
     * @return A list with all existing span info of the given type(included subtype)
     */
    @NonNull
    public static SpanInfo[] getSpanInfos(Spanned cs, Class<?>... types) {
        // Null input gives an empty array rather than null, which keeps the @NonNull contract.
        if (cs == null || types == null) {
            return new SpanInfo[0];
        }

        int spanLength = cs.length();
        List<SpanInfo> list = new ArrayList<>();
        // A span matching several of the given types, for example a class and its supertype, is
        // added once per matching type.
        for (Class<?> type : types) {
            // getSpans over the whole text returns spans of this type and of its subtypes.
            for (Object span : cs.getSpans(0, spanLength, type)) {
                list.add(new SpanInfo(span, cs.getSpanStart(span), cs.getSpanEnd(span), cs.getSpanFlags(span)));
            }
        }

        return list.toArray(new SpanInfo[list.size()]);
    }

    /**
     * Maps a SpanInfo to its span object and passes a null SpanInfo through as null.
     */
    public static final Function<SpanInfo, Object> TO_SPAN = new Function<SpanInfo, Object>() {
        @Override
        public Object apply(SpanInfo spanInfo) {
            return spanInfo == null ? null : spanInfo.span;
        }
    };

    private Class<? extends CustomParcelableSpan> mClass;
    private Constructor<? extends CustomParcelableSpan> mConstructor;

    /**
     * Runs once per constant when the enum is initialized. A missing Parcel constructor is only
     * logged and leaves mConstructor null.
     */
    Spans(Class<? extends CustomParcelableSpan> cls) {
        try {
            mClass = cls;
            mConstructor = cls.getDeclaredConstructor(Parcel.class);
            // Lets newInstance succeed even when the Parcel constructor is not public.
            mConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "Unable to find constructor", e);
        }
    }

    /**
     * Restore the span using it's constructor
     */
    public <T extends CustomParcelableSpan> T fromParcel(Parcel parcel) {
        // Returns null when there is no constructor or it throws. The cast is unchecked, so a
        // wrong T fails only where the caller uses the result.
        if (mConstructor != null) {
            try {
                return (T) mConstructor.newInstance(parcel);
            } catch (InstantiationException e) {
                Log.w(TAG, "Unable to restore span", e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, "Unable to restore span", e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, "Unable to restore span", e);
            }
        }
        return null;
    }

    /**
     * Hold one span information.
     */
    public static class SpanInfo {
        public Object span;
        public int spanStart;
        public int spanEnd;
        public int spanFlags;

        // Hide constructor
        protected SpanInfo() {
        }

        public SpanInfo(Object span, int spanStart, int spanEnd, int spanFlags) {
            this.span = span;
            this.spanStart = spanStart;
            this.spanEnd = spanEnd;
            this.spanFlags = spanFlags;
        }

        /**
         * Length in characters, for example start 4 and end 10 gives 6.
         */
        public int length() {
            return spanEnd - spanStart;
        }
    }
}
