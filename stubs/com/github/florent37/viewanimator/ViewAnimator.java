/*
 * Stand-in for com.github.florent37.viewanimator.ViewAnimator (ViewAnimator library), which no
 * registry serves. A chain of steps: animate(view) begins the first, thenAnimate(view) the next,
 * start() runs them one after another. Each step is an AnimatorSet of ObjectAnimators on its view;
 * when it ends, its onStop listener runs and then the next step starts.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    private final List<AnimationBuilder> steps = new ArrayList<>();

    public static AnimationBuilder animate(View view) {
        return new ViewAnimator().addStep(view);
    }

    AnimationBuilder addStep(View view) {
        AnimationBuilder step = new AnimationBuilder(this, view);
        steps.add(step);
        return step;
    }

    void start() {
        startStep(0);
    }

    private void startStep(final int index) {
        if (index >= steps.size()) {
            return;
        }
        final AnimationBuilder step = steps.get(index);
        AnimatorSet set = step.createAnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (step.stopListener != null) {
                    step.stopListener.onStop();
                }
                startStep(index + 1);
            }
        });
        set.start();
    }

    /** One step of the chain: the properties to animate on one view, with its timing. */
    public static class AnimationBuilder {
        private final ViewAnimator viewAnimator;
        private final View view;
        private final List<ObjectAnimator> animators = new ArrayList<>();
        private long duration = 300;
        private TimeInterpolator interpolator;
        private AnimationListener.Stop stopListener;

        AnimationBuilder(ViewAnimator viewAnimator, View view) {
            this.viewAnimator = viewAnimator;
            this.view = view;
        }

        /** One value animates from the current value; more values are the path to follow. */
        private AnimationBuilder property(String name, float... values) {
            animators.add(ObjectAnimator.ofFloat(view, name, values));
            return this;
        }

        public AnimationBuilder scaleX(float... values) {
            return property("scaleX", values);
        }

        public AnimationBuilder translationY(float... values) {
            return property("translationY", values);
        }

        public AnimationBuilder alpha(float... values) {
            return property("alpha", values);
        }

        public AnimationBuilder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationBuilder accelerate() {
            this.interpolator = new AccelerateInterpolator();
            return this;
        }

        public AnimationBuilder decelerate() {
            this.interpolator = new DecelerateInterpolator();
            return this;
        }

        public AnimationBuilder onStop(AnimationListener.Stop stopListener) {
            this.stopListener = stopListener;
            return this;
        }

        public AnimationBuilder thenAnimate(View view) {
            return viewAnimator.addStep(view);
        }

        public ViewAnimator start() {
            viewAnimator.start();
            return viewAnimator;
        }

        AnimatorSet createAnimatorSet() {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(new ArrayList<Animator>(animators));
            set.setDuration(duration);
            if (interpolator != null) {
                set.setInterpolator(interpolator);
            }
            return set;
        }
    }
}
