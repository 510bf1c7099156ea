package com.alvevik.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * The ScrollView inside a card. A StackableFrameLayout asks it whether it can scroll, so that a
 * press inside a scrollable card leaves vertical moves to the scroll view.
 */
public class ScrollViewEx extends ScrollView {

    public ScrollViewEx(Context context) {
        super(context);
    }

    public ScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * True when the content is taller than the space the scroll view gives it.
     */
    public boolean canScroll() {
        if (getChildCount() == 0) return false;
        View child = getChildAt(0);
        return child.getHeight() > getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Shows the scroll bars once the pending layout pass has run, when the content has changed.
     */
    public void postAwakenScrolls() {
        post(new Runnable() {
            @Override
            public void run() {
                awakenScrollBars();
            }
        });
    }
}
