/*
 * Checks BBString's two outputs for the same input. getEvaluatedText drops the tags but keeps the
 * escape backslashes; getStyledText also drops the backslashes and carries spans over the tagged
 * ranges. The cases cover nesting, escaped brackets, colour, unclosed, stray and unknown tags, and
 * null input.
 */
package ir.sybevio.inside.sharedlibs;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import ir.sybevio.inside.sharedlibs.widgets.BBString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class TextBBStringTest {

    @Test
    public void nestedTagsAndEscapedBrackets() {
        BBString bb = new BBString("[b]a[i]b[/i][/b]\\[x\\] [color=#ff0000]r[/color]");
        // The evaluated form keeps the backslashes. The styled form "ab[x] r" places a at 0, b at
        // 1, [x] at 2 to 4, the space at 5 and r at 6, which gives bold 0 to 2, italic 1 to 2 and
        // red 6 to 7.
        assertEquals("ab\\[x\\] r", bb.getEvaluatedText());
        Spanned s = bb.getStyledText();
        assertEquals("ab[x] r", s.toString());
        assertSpan(s, StyleSpan.class, 0, 2, Typeface.BOLD);
        assertSpan(s, StyleSpan.class, 1, 2, Typeface.ITALIC);
        ForegroundColorSpan red = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xffff0000, red.getForegroundColor());
        assertEquals(6, s.getSpanStart(red));
        assertEquals(7, s.getSpanEnd(red));
        // an escaped tag is text, not markup
        assertEquals(0, new BBString("\\[b\\]x").getStyledText().getSpans(0, 1, StyleSpan.class).length);
    }

    @Test
    public void unclosedStrayAndUnknownTags() {
        // an unclosed tag runs to the end, a stray closing tag is dropped, an unknown one stays
        BBString bb = new BBString("x[/i][u]y[q]z");
        assertEquals("xy[q]z", bb.getEvaluatedText());
        UnderlineSpan[] u = bb.getStyledText().getSpans(0, 6, UnderlineSpan.class);
        assertEquals(1, u.length);
        assertEquals(1, bb.getStyledText().getSpanStart(u[0]));
        assertEquals(6, bb.getStyledText().getSpanEnd(u[0]));
        // Null input gives an empty string rather than an exception.
        assertEquals("", new BBString(null).getEvaluatedText());
    }

    /**
     * Finds the first StyleSpan whose style matches and checks its range; spans of other styles
     * are skipped, so the overlapping bold and italic spans can each be checked, and the test
     * fails if no span has the style.
     */
    private static void assertSpan(Spanned s, Class<StyleSpan> type, int start, int end, int style) {
        for (StyleSpan span : s.getSpans(0, s.length(), type)) {
            if (span.getStyle() == style) {
                assertEquals(start, s.getSpanStart(span));
                assertEquals(end, s.getSpanEnd(span));
                return;
            }
        }
        fail("no span of style " + style);
    }
}
