/*
 * Stand-in for co.mobiwise.materialintro.shape.Focus (MaterialIntroView), which no registry serves:
 * how much of the target the focus circle takes in. The callers only use MINIMUM, a small circle.
 */
package co.mobiwise.materialintro.shape;

public enum Focus {
    MINIMUM
}
