package ir.sybevio.inside.sharedlibs.widgets;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A card text with BB markup: [b], [i], [u] and [color=...] with their closing tags. Brackets
 * escaped as \[ and \] (BBHelper) are literal brackets. Tags nest; a closing tag closes the
 * latest open tag of its name, a closing tag with no open tag is dropped and a tag left open runs
 * to the end of the text. An unsupported bracket text such as [x] stays as it is.
 */
public class BBString {

    private static final Pattern TAG_PATTERN = Pattern.compile(
            "\\[(?:(b|i|u)|color=([^\\]]+)|/(b|i|u|color))\\]", Pattern.CASE_INSENSITIVE);

    private final String evaluatedText;
    private final SpannableStringBuilder styledText = new SpannableStringBuilder();

    public BBString(String text) {
        if (text == null) text = "";
        StringBuilder evaluated = new StringBuilder(text.length());
        List<OpenTag> openTags = new ArrayList<>();
        Matcher m = TAG_PATTERN.matcher(text);
        int n = text.length();
        int i = 0;
        while (i < n) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < n && (text.charAt(i + 1) == '[' || text.charAt(i + 1) == ']')) {
                // escaped bracket: stays escaped in the evaluated text, shown as a bracket
                evaluated.append(c).append(text.charAt(i + 1));
                styledText.append(text.charAt(i + 1));
                i += 2;
                continue;
            }
            if (c == '[') {
                m.region(i, n);
                if (m.lookingAt()) {
                    if (m.group(3) != null) {
                        closeTag(openTags, m.group(3).toLowerCase(Locale.US));
                    } else if (m.group(1) != null) {
                        openTags.add(new OpenTag(m.group(1).toLowerCase(Locale.US), null, styledText.length()));
                    } else {
                        openTags.add(new OpenTag("color", m.group(2).trim(), styledText.length()));
                    }
                    i = m.end();
                    continue;
                }
            }
            evaluated.append(c);
            styledText.append(c);
            i++;
        }
        // unclosed tags run to the end
        for (int t = openTags.size() - 1; t >= 0; t--) {
            applySpan(openTags.get(t));
        }
        evaluatedText = evaluated.toString();
    }

    private void closeTag(List<OpenTag> openTags, String name) {
        for (int t = openTags.size() - 1; t >= 0; t--) {
            if (openTags.get(t).name.equals(name)) {
                applySpan(openTags.remove(t));
                return;
            }
        }
    }

    /**
     * A colour that Color.parseColor does not know gives no span.
     */
    private void applySpan(OpenTag tag) {
        int end = styledText.length();
        if (tag.start >= end) return;
        Object span;
        switch (tag.name) {
            case "b":
                span = new StyleSpan(Typeface.BOLD);
                break;
            case "i":
                span = new StyleSpan(Typeface.ITALIC);
                break;
            case "u":
                span = new UnderlineSpan();
                break;
            default:
                try {
                    span = new ForegroundColorSpan(Color.parseColor(tag.value));
                } catch (IllegalArgumentException e) {
                    return;
                }
        }
        styledText.setSpan(span, tag.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The text without tags; escaped brackets stay escaped.
     */
    public String getEvaluatedText() {
        return evaluatedText;
    }

    /**
     * The text styled by its tags, with literal brackets.
     */
    public Spanned getStyledText() {
        return styledText;
    }

    private static class OpenTag {
        final String name;
        final String value;
        final int start;

        OpenTag(String name, String value, int start) {
            this.name = name;
            this.value = value;
            this.start = start;
        }
    }
}
