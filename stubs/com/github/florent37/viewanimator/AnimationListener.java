/*
 * Stand-in for com.github.florent37.viewanimator.AnimationListener (ViewAnimator library), which
 * no registry serves. The callers only use its nested Stop, called when one step of a
 * ViewAnimator chain has ended.
 */
package com.github.florent37.viewanimator;

public interface AnimationListener {

    interface Stop {
        void onStop();
    }
}
