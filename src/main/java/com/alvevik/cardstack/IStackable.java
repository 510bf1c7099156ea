/*
 * Hooks for ending a drag and assigning a scroll view.
 */
package com.alvevik.cardstack;

import android.widget.ScrollView;

public interface IStackable {

    public void onDragEnd();

    public void setScrollView(ScrollView scrollView);
}
