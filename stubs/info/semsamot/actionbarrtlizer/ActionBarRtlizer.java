/*
 * Stand-in for info.semsamot.actionbarrtlizer.ActionBarRtlizer (ActionBarRtlizer), which no
 * registry serves. It finds the views of an activity's support action bar: the bar itself
 * (getActionBarView) and the group that holds its home / up button (getHomeView), and mirrors the
 * up arrow for right-to-left. A screen without an action bar gets null from both, and null is
 * passed over everywhere (see RtlizeEverything too).
 */
package info.semsamot.actionbarrtlizer;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class ActionBarRtlizer {
    private final ViewGroup actionBarView;

    public ActionBarRtlizer(Activity activity) {
        View bar = activity.getWindow().getDecorView().findViewById(android.support.v7.appcompat.R.id.action_bar);
        actionBarView = bar instanceof ViewGroup ? (ViewGroup) bar : null;
    }

    public ViewGroup getActionBarView() {
        return actionBarView;
    }

    /** The bar holds its up button itself; without one there is no home view. */
    public View getHomeView() {
        if (actionBarView instanceof Toolbar && ((Toolbar) actionBarView).getNavigationIcon() != null) {
            return actionBarView;
        }
        return null;
    }

    /** Turns the up arrow to point right, unless its drawable already mirrors itself in RTL. */
    public void flipActionBarUpIconIfAvailable(View homeView) {
        if (!(homeView instanceof Toolbar)) {
            return;
        }
        Toolbar toolbar = (Toolbar) homeView;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton
                    && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()
                    && !toolbar.getNavigationIcon().isAutoMirrored()) {
                child.setScaleX(-1);
            }
        }
    }
}
