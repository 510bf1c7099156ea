/*
 * Stand-in for xyz.hanks.library.bang.SmallBangListener (SmallBang library), which no registry
 * serves: told when a SmallBang burst starts and when it ends.
 */
package xyz.hanks.library.bang;

public interface SmallBangListener {
    void onAnimationStart();

    void onAnimationEnd();
}
