/*
 * Stand-in for co.mobiwise.materialintro.animation.MaterialIntroListener (MaterialIntroView), which
 * no registry serves: told with its usage id when the user has tapped an intro away.
 */
package co.mobiwise.materialintro.animation;

public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}
