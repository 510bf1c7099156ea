/*
 * Stand-in for info.semsamot.actionbarrtlizer.RtlizeEverything (ActionBarRtlizer), which no
 * registry serves. rtlize(group) lays the group and everything in it out right to left, texts
 * included; a null group (no action bar on the screen) is passed over.
 */
package info.semsamot.actionbarrtlizer;

import android.view.View;
import android.view.ViewGroup;

public class RtlizeEverything {

    public static void rtlize(ViewGroup group) {
        if (group == null) {
            return;
        }
        rtlizeView(group);
    }

    private static void rtlizeView(View view) {
        view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        view.setTextDirection(View.TEXT_DIRECTION_RTL);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                rtlizeView(group.getChildAt(i));
            }
        }
    }
}
