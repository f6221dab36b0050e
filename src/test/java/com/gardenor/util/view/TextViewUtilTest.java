/*
 * Checks TextViewUtil.setBoldText and setColoredText, which style an occurrence of a subtext
 * inside a full text. When the subtext is found, the view shows a Spanned text with a single bold
 * span over it. When it is absent, the text is shown unchanged and setColoredText returns a
 * Spannable without any span.
 */
package com.gardenor.util.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextViewUtilTest {

    @Test
    public void boldHelperWithoutSpannableShowsTheBoldPartOnTheView() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());

        // No Spannable is passed in, so the helper has to build the styled text itself and set it
        // on the view.
        TextViewUtil.setBoldText(view, "Genre: Action", "Genre:");

        CharSequence shown = view.getText();
        assertEquals("Genre: Action", shown.toString());
        assertTrue(shown instanceof Spanned);
        StyleSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), StyleSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertEquals(0, ((Spanned) shown).getSpanStart(spans[0]));
        // "Genre:" is six characters long, so the span runs from index 0 to 6, with the end
        // exclusive.
        assertEquals(6, ((Spanned) shown).getSpanEnd(spans[0]));
    }

    @Test
    public void helpersLeaveTheTextUnstyledWhenTheSubtextIsMissing() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());

        TextViewUtil.setBoldText(view, "Genre: Action", "Date:");
        assertEquals("Genre: Action", view.getText().toString());

        // "Date :" does not occur in "Sortie : 2024", so no span may be attached; asking for spans
        // of type Object counts every kind.
        Spannable colored = TextViewUtil.setColoredText(view, "Sortie : 2024", "Date :", Color.GRAY);
        assertEquals("Sortie : 2024", colored.toString());
        assertEquals(0, colored.getSpans(0, colored.length(), Object.class).length);
    }
}
