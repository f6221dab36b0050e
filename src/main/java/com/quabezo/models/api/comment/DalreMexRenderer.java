/*
 * Renders a DalreMexContent by walking its tree depth first into one SpannableStringBuilder. Each
 * element appends its own text, then its children's, and then sets one span over everything it
 * appended, so nested styles stack: a STRONG inside an EMPH comes out bold italic. Line breaks and
 * rules only add newlines, and a null content gives empty text.
 */
package com.quabezo.models.api.comment;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.quabezo.models.api.common.DalreMexContent;
import com.quabezo.models.comment.DalreMexType;

import java.util.List;

/**
 * Turns the markup tree of a user text into styled text: emphasis, strong, strike, underline,
 * line breaks, paragraphs and links. A text without a tree shows its raw form.
 */
public final class DalreMexRenderer {

    private DalreMexRenderer() {
    }

    public static Spanned render(Context context, DalreMexContent content, String originScreen) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        if (content == null) {
            return out;
        }
        List<DalreMexTreeElement> tree = content.getTree();
        if (tree == null || tree.isEmpty()) {
            // An empty or missing tree falls back to the raw text; with neither, the result is
            // empty.
            if (content.getRaw() != null) out.append(content.getRaw());
            return out;
        }
        for (DalreMexTreeElement element : tree) {
            append(context, out, element, originScreen);
        }
        return out;
    }

    private static void append(Context context, SpannableStringBuilder out, DalreMexTreeElement element, String originScreen) {
        // start is taken before anything is appended, so the span below covers the element's own
        // text and all of its descendants.
        final int start = out.length();
        final DalreMexType type = element.getType();
        // LINEBREAK and HRULE return before text and children are read, so any text or children
        // they carry are dropped.
        if (type == DalreMexType.LINEBREAK) {
            out.append('\n');
            return;
        }
        if (type == DalreMexType.HRULE) {
            out.append("\n\n");
            return;
        }
        if (element.getText() != null) {
            out.append(element.getText());
        }
        if (element.getChildren() != null) {
            for (DalreMexTreeElement child : element.getChildren()) {
                append(context, out, child, originScreen);
            }
        }
        final int end = out.length();
        // An element with no type still adds its text and children, just without a style.
        if (type == null) {
            return;
        }
        switch (type) {
            case EMPH:
                out.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case STRONG:
            // Headings of every level render as plain bold, with no change of size.
            case H1:
            case H2:
            case H3:
            case H4:
            case H5:
            case H6:
                out.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case EMPHSTRONG:
                out.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case STRIKE:
                out.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case UNDERLINE:
                out.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case LINK:
                // A link without a URL gets no span but keeps its text.
                if (element.getUrl() != null) {
                    // A link with no text shows its URL instead; end is then out of date, so the
                    // span runs to out.length(), e.g. a 20-character URL gets a span over those 20
                    // characters.
                    if (end == start) {
                        out.append(element.getUrl());
                    }
                    out.setSpan(new URLSpan(Uri.parse(element.getUrl()).toString()), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            case PARA:
                // A paragraph adds no style, only two newlines after its content, so the next
                // element starts on a new paragraph.
                out.append("\n\n");
                break;
            default:
                break;
        }
    }
}
