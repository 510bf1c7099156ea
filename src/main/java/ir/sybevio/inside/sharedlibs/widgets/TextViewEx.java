/*
 * A text view that shows a BBString in its styled form, with spans from the BB tags and escaped
 * brackets drawn as plain brackets. The three constructors only pass their arguments to
 * AppCompatTextView.
 */
package ir.sybevio.inside.sharedlibs.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView that shows a BB-coded card text styled.
 */
public class TextViewEx extends AppCompatTextView {

    public TextViewEx(Context context) {
        super(context);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContent(BBString content) {
        // The evaluated text, which still holds the escape backslashes, is not shown.
        setText(content.getStyledText());
    }
}
