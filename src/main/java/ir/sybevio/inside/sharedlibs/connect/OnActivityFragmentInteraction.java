package ir.sybevio.inside.sharedlibs.connect;

/**
 * Implemented by the activity that hosts RedirectFragment, which asks it to finish after opening
 * the login page. Activity.finish() already satisfies it.
 */
public interface OnActivityFragmentInteraction {
    void finish();
}
