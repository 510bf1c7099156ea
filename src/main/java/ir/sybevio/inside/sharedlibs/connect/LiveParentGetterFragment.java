package ir.sybevio.inside.sharedlibs.connect;

import android.app.Activity;

/**
 * Gives fragments and helpers the activity that is alive now.
 */
public interface LiveParentGetterFragment {
    Activity getCurrentActivity();
}
